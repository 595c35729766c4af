/*
 * Shows a grid of six upload sources, from photos to the SD card, built from a static list, and
 * hands the clicked entry to a callback. onCreate keeps the arguments, or the saved state, in args
 * and builds the adapter, and onSaveInstanceState copies args back. onCreateDialog gives the
 * adapter and this fragment, as click listener, to the builder's setGridViewItems. onClick uses
 * which as an index into the static list, then calls a callback given to setCallback and one
 * resolved by getCallBack.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.util.ArrayList;

public class UploadDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener
{
    /**
     * Only the tag is stored, and only when not null; getCallBack uses it to find the receiving
     * fragment.
     */
    public static UploadDialogFragment newInstance(final String tag)
    {
        UploadDialogFragment dialog = new UploadDialogFragment();
        Bundle sBundle = new Bundle();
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
        // Built here so the adapter exists before onCreateDialog hands it to the builder.
        mAdapter = new UploadAdapter(getActivity());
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
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setGridViewItems(mAdapter, this);

        mDialog = sBuilder.create();
        return mDialog;

    }

    /**
     * Receives the whole entry, so a handler can switch on its mType.
     */
    public interface Callback
    {
        public void uploadDialogClick(final DialogInterface dialog,
                                      final UploadItemInfo uploadItemInfo);
    }


    /**
     * 上传的入口
     */
    public enum UploadCategory
    {
        /**
         * Each constant tags exactly one entry of mListInfo through mType.
         */
        Photo,
        Video,
        Music,
        Document,
        Apk,
        SdCard
    }


    /**
     * 上传入口的实体
     */
    public static class UploadItemInfo
    {
        /**
         * Drawable resource id shown in the row image.
         */
        public int mIcon;
        /**
         * String resource id, resolved with getString for the row label.
         */
        public int mName;
        public UploadCategory mType;
    }


    /**
     * 上传界面的适配器
     */
    public class UploadAdapter extends BaseAdapter
    {

        public UploadAdapter(final Context context)
        {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            UploadItemInfo sUploadItemInfo = (UploadItemInfo) getItem(position);
            // Reuses convertView when given and inflates otherwise; the image view may be missing
            // from the layout, hence the null check.
            View view = convertView != null ? convertView :
                    mInflater.inflate(R.layout.kb_uploadchildcategory_item, parent, false);

            UiUtilities.setText(view, R.id.category_name, mContext.getString(sUploadItemInfo.mName));
            ImageView scategory_image = (ImageView) UiUtilities.getView(view, R.id.category_image);
            if (scategory_image != null)
                scategory_image.setImageResource(sUploadItemInfo.mIcon);
            return view;
        }

        @Override
        public int getCount()
        {
            // Always six, the size of the static list.
            return mListInfo.size();
        }

        @Override
        public Object getItem(final int position)
        {
            return mListInfo.get(position);
        }

        @Override
        public long getItemId(final int position)
        {
            // Every id is 0, so items are told apart only by position.
            return 0;
        }

        private LayoutInflater mInflater;
        private Context mContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // which must be a position from 0 to 5; anything else makes ArrayList.get throw.
        UploadItemInfo uploadItemInfo = mListInfo.get(which);

        // A callback from setCallback runs first, and then the resolved one runs as well, so a
        // listener reachable both ways is called twice.
        if (mCallback != null)
        {
            mCallback.uploadDialogClick(dialog, uploadItemInfo);
        }

        Callback sCallback = getCallBack();
        if (sCallback != null)
            sCallback.uploadDialogClick(dialog, uploadItemInfo);

    }


    public void setCallback(Callback callback)
    {
        mCallback = callback;
    }

    /**
     * 获取回调
     *
     * @return Callback
     */
    private Callback getCallBack()
    {
        Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
        try
        {
            // Writing mCallback here overwrites any callback set by setCallback; on a failed cast
            // the field is left unchanged and null is returned.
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

    /**
     * Builds one list entry from its label, icon and category.
     */
    private static UploadItemInfo getUploadItemInfo(int name, int icon, UploadCategory category)
    {
        UploadItemInfo mItem = new UploadItemInfo();
        mItem.mIcon = icon;
        mItem.mName = name;
        mItem.mType = category;
        return mItem;
    }


    /**
     * Static and filled once, so every instance and adapter shares it.
     */
    private static ArrayList<UploadItemInfo> mListInfo;
    private Bundle args;
    private Callback mCallback;
    private Dialog mDialog;
    private UploadAdapter mAdapter;

    /**
     * The order of the adds sets the grid positions, so which 0 is Photo and which 5 is SdCard.
     */
    static
    {
        mListInfo = new ArrayList<UploadItemInfo>();

        mListInfo.add(getUploadItemInfo(R.string.kb_category_photo, R.drawable.kb_upload_item_photo_bg, UploadCategory.Photo));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_video, R.drawable.kb_upload_item_video_bg, UploadCategory.Video));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_music, R.drawable.kb_upload_item_music_bg, UploadCategory.Music));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_document, R.drawable.kb_upload_item_doc_bg, UploadCategory.Document));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_apk, R.drawable.kb_upload_item_apk_bg, UploadCategory.Apk));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_from_sdcard, R.drawable.kb_upload_item_sdcard_bg, UploadCategory.SdCard));
    }

    private final static String KEY_UPLOADCATEGORY = "uploadcategory";

}
