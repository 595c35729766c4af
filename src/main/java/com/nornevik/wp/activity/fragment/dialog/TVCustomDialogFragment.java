/*
 * Shows the album names linked to a device, in one of two modes chosen by the "mark" argument:
 * viewing, with only OK, or unbinding, with a confirm and a cancel button. onCreate keeps the
 * arguments, or the saved state, in args, and onSaveInstanceState writes them back. onCreateDialog
 * sizes the view from the album count, picks the title and summary texts for the mode, and joins
 * the names into one text. onClick passes the button and the mark to a callback found under the
 * tag, or else to the activity.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nornevik.android.library.legacy.entity.albums.DevcAlbum;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.util.ArrayList;

public class TVCustomDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener
{

    /**
     * The two "mark" values that onCreateDialog recognises; the same value is handed back to the
     * callback.
     */
    public static final String VIEW_DEV_ALBUM = "viewDevAlbum";
    public static final String UNBIND_DEV = "unbindDev";

    /**
     * putParcelableArrayList requires the albums to be Parcelable; title and mark are always
     * stored, the tag only when not null.
     */
    public static TVCustomDialogFragment newInstance(final String title,
                                                     final ArrayList<DevcAlbum> albumsName,
                                                     final String tag,
                                                     final String mark)
    {
        TVCustomDialogFragment dialog = new TVCustomDialogFragment();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putParcelableArrayList("albumsName", albumsName);
        sBundle.putString("mark", mark);
        if (tag != null)
            sBundle.putString("tag", tag);
        dialog.setArguments(sBundle);
        return dialog;
    }

    @Override
    public void onAttach(final Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState)
    {
        if (savedInstanceState == null)
            args = getArguments();
        else
            args = savedInstanceState;
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState)
    {
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        mShowTVAlbumsView = LayoutInflater.from(getActivity()).inflate(R.layout.kb_dialog_display_tv_album, null);
        TextView ablumSummaryText = (TextView) UiUtilities.getView(mShowTVAlbumsView, R.id.tv_ablum_summary);
        TextView ablumsNameText = (TextView) UiUtilities.getView(mShowTVAlbumsView, R.id.tv_ablums_name);
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        /** 根据相册数量动态设置显示高度 */
        ArrayList<DevcAlbum> devcAlbumList = args.getParcelableArrayList("albumsName");
        // With more than 10 albums the height is fixed at 260; otherwise it is 18 per album plus
        // 80, so 0 gives 80, 5 gives 170 and 10 gives 260, which meets the cap exactly.
        int height;
        if (devcAlbumList.size() > 10)
        {
            height = 260;
        }
        else
        {
            height = devcAlbumList.size() * 18 + 80;
        }
        // The value is passed through Common.dipTopx before it becomes the layout height.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, Common.dipTopx(getActivity(), height));
        mShowTVAlbumsView.setLayoutParams(params);
        /**根据用途显示对话框*/
        if (VIEW_DEV_ALBUM.equals(args.getString("mark")))
        {
            if (devcAlbumList.size() == 0)
                ablumSummaryText.setText(getString(R.string.binded_tv_text_summary));
            else
                ablumSummaryText.setText(getString(R.string.kb_binded_tv_albums_summary));
            // The device title is formatted into the dialog title string.
            sBuilder.setTitle(getString(R.string.kb_binded_tv_albums_title, args.getString("title")));
            sBuilder.setPositiveButton(R.string.btn_ok, this);
        }
        else if (UNBIND_DEV.equals(args.getString("mark")))
        {
            // An empty album list gets a separate summary in both modes.
            if (devcAlbumList.size() == 0)
                ablumSummaryText.setText(getString(R.string.binded_tv_text_delete_empty));
            else
                ablumSummaryText.setText(getString(R.string.kb_unbinded_tv_albums_summary));
            sBuilder.setTitle(getString(R.string.kb_unbinded_tv_albums_title, args.getString("title")));
            sBuilder.setPositiveButton(R.string.kb_unbinded_tv_albums_btn_ok, this);
            sBuilder.setNegativeButton(R.string.btn_cancel, this);
        }

        // Each name is followed by a newline, so ["A", "B"] becomes "A\nB\n".
        String albumsNameString = "";
        for (int i = 0; i < devcAlbumList.size(); i++)
        {
            albumsNameString += devcAlbumList.get(i).getName() + "\n";
        }
        ablumsNameText.setText(albumsNameString);

        sBuilder.setView(mShowTVAlbumsView);
        mDialog = sBuilder.create();
        return mDialog;
    }

    public interface Callback
    {
        /**
         * The mark is passed back so one handler can tell the view mode from the unbind mode.
         */
        public void onTVCustomDialogClick(final DialogInterface dialog, final int which, String ablumFlag);
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // The callback is looked up again on every click, for every button.
        Callback sCallback = getCallBack();
        if (sCallback != null)
            sCallback.onTVCustomDialogClick(dialog, which, args.getString("mark"));
    }

    private Callback getCallBack()
    {
        Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
        try
        {
            // With no fragment under the tag the activity is used; a failed cast returns null and
            // the click is dropped.
            if (sFragment == null)
                mCallback = (Callback) getActivity();
            else
                mCallback = (Callback) sFragment;
            return mCallback;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private Bundle args;
    private Callback mCallback;
    private Dialog mDialog;
    private View mShowTVAlbumsView;
}
