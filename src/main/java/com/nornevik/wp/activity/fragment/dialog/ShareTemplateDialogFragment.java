/*
 * Shows a dialog listing share templates from a static two-entry list and reports the clicked
 * choice to a callback. onCreate takes the arguments or the saved state into mBundle and builds
 * the adapter, and onSaveInstanceState copies mBundle back. onCreateDialog gives the adapter and
 * this fragment, as click listener, to the builder's setShareTemplateItems. onClick first calls a
 * callback given to setCallback, then one found by getCallBack through the tag or the activity.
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

public class ShareTemplateDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener
{
    /**
     * Only the tag is stored, and only when not null; it names the fragment that getCallBack looks
     * for.
     */
    public static ShareTemplateDialogFragment newInstance(final String tag)
    {
        ShareTemplateDialogFragment dialog = new ShareTemplateDialogFragment();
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
            mBundle = getArguments();
        else
            mBundle = savedInstanceState;
        // The adapter is created here so it exists before onCreateDialog passes it to the builder.
        mAdapter = new ShareTemplateAdapter(getActivity());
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
        outState.putAll(mBundle);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState)
    {
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setShareTemplateItems(mAdapter, this);
        return sBuilder.create();

    }

    public interface Callback
    {
        public void ShareTemplateDialogClick(final DialogInterface dialog,
                                             final int which);
    }


    /**
     * 分享模板的实体类
     */
    private static class ShareTemplateItemInfo
    {
        /**
         * Drawable resource id, passed to setImageResource in getView.
         */
        public int mIcon;
        /**
         * String resource id, turned into text by getString in getView.
         */
        public int mName;
    }


    /**
     * 分享模板的适配器
     */
    public class ShareTemplateAdapter extends BaseAdapter
    {

        public ShareTemplateAdapter(final Context context)
        {
            mInflater = LayoutInflater.from(context);
            mContext = context;
        }

        @Override
        public View getView(final int position, final View convertView, final ViewGroup parent)
        {
            // Reuses convertView when one is given and inflates a row otherwise; the image view is
            // optional in the layout, hence the null check.
            ShareTemplateItemInfo sUploadItemInfo = (ShareTemplateItemInfo) getItem(position);
            View view = convertView != null ? convertView :
                    mInflater.inflate(R.layout.kb_share_template_item, parent, false);

            UiUtilities.setText(view, R.id.kb_tv_category_name, mContext.getString(sUploadItemInfo.mName));
            ImageView scategory_image = (ImageView) UiUtilities.getView(view, R.id.kb_iv_category_image);
            if (scategory_image != null)
                scategory_image.setImageResource(sUploadItemInfo.mIcon);
            return view;
        }

        @Override
        public int getCount()
        {
            // Reads the shared static list, so every adapter shows the same two rows.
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
            // Every row has id 0, so rows can be told apart only by position.
            return 0;
        }

        private LayoutInflater mInflater;
        private Context mContext;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Both calls can run: first the callback from setCallback, then the one getCallBack
        // resolves, so a listener found both ways is notified twice.
        if (mCallback != null)
        {
            mCallback.ShareTemplateDialogClick(dialog, which);
        }

        Callback sCallback = getCallBack();
        if (sCallback != null)
            sCallback.ShareTemplateDialogClick(dialog, which);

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
        Fragment sFragment = getFragmentManager().findFragmentByTag(mBundle.getString("tag"));
        try
        {
            // Assigning mCallback here replaces any callback given to setCallback; when the cast
            // fails the field keeps its old value and null is returned.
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
     * The arguments are ordered name then icon, the reverse of the field order.
     */
    private static ShareTemplateItemInfo getShareTemplateItemInfo(int name, int icon)
    {
        ShareTemplateItemInfo mItem = new ShareTemplateItemInfo();
        mItem.mIcon = icon;
        mItem.mName = name;
        return mItem;
    }


    /**
     * Static and filled once by the static block, so all instances share one list.
     */
    private static ArrayList<ShareTemplateItemInfo> mListInfo;
    private Bundle mBundle;
    private Callback mCallback;
    private ShareTemplateAdapter mAdapter;

    /**
     * The order of the adds sets the row order: the default template is row 0.
     */
    static
    {
        mListInfo = new ArrayList<ShareTemplateItemInfo>();

        mListInfo.add(getShareTemplateItemInfo(R.string.share_template_dialog_category_0, R.drawable.share_template_default));
        mListInfo.add(getShareTemplateItemInfo(R.string.share_template_dialog_category_1, R.drawable.share_template_eat));
    }
}
