/*
 * Shows a dialog grid of six fixed upload categories and passes the tapped one to a listener. The
 * entries live in a static list that the static initializer fills once. Both the adapter and
 * onClick index that same list, so a click's which value maps straight to the entry drawn at that
 * position. On each click the listener is looked up again: the fragment whose tag was given to
 * newInstance if the fragment manager finds it, otherwise the host activity. The arguments bundle
 * holding that tag is copied into the saved state, so the tag survives recreation.
 */
package com.nornevik.wp.activity.fragment;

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
import com.nornevik.wp.activity.fragment.dialog.DialogFragmentBase;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.util.ArrayList;

public class UploadDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener{

    private static final String KEY_UPLOADCATEGORY = "uploadcategory";
    /**
     * Shared by every instance; the order set in the static block is both the display order and
     * the index onClick reads.
     */
    private static ArrayList<UploadItemInfo> mListInfo = new ArrayList<UploadItemInfo>();
    private UploadAdapter mAdapter;
    private Bundle args;
    private Callback mCallback;
    private Dialog mDialog;

    public static UploadDialogFragment newInstance(String tag) {

        UploadDialogFragment dialog = new UploadDialogFragment();
        Bundle sBundle = new Bundle();
        if (tag != null)
            sBundle.putString("tag", tag);
        dialog.setArguments(sBundle);
        return dialog;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        // After recreation the saved state, which onSaveInstanceState filled from args, stands in
        // for the arguments.
        if (savedInstanceState == null) {
            args = getArguments();
        } else {
            args = savedInstanceState;
        }
        mAdapter = new UploadAdapter(getActivity());
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Copies the tag across so that getCallBack can still find its listener after the fragment
        // is recreated.
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        // This fragment is the click listener for the grid items.
        sBuilder.setGridViewItems(this.mAdapter, this);
        mDialog = sBuilder.create();
        return mDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the grid position, used directly as an index into mListInfo.
        UploadItemInfo uploadItemInfo = mListInfo.get(which);
        Callback sCallback = getCallBack();
        if (sCallback != null)
            sCallback.uploadDialogClick(dialog, uploadItemInfo);
    }

    private Callback getCallBack() {
        // A target that does not implement Callback makes the cast throw; the exception is caught
        // and null is returned, so the click is dropped.
        Fragment sFragment = getFragmentManager().findFragmentByTag(args.getString("tag"));
        Callback callback = null;
        try {
            if (sFragment == null) {
                this.mCallback = (Callback) getActivity();
            } else {
                this.mCallback = (Callback) sFragment;
            }
            callback = mCallback;
        } catch (Exception e) {

        }
        return callback;
    }

    public class UploadAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        private Context mContext;

        public UploadAdapter(Context context) {
            this.mInflater = LayoutInflater.from(context);
            this.mContext = context;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses convertView when given; the name is a string resource id resolved through the
            // context, and the icon is set only if the layout has the image view.
            UploadItemInfo sUploadItemInfo = (UploadItemInfo) getItem(position);
            View view = null;
            if (convertView != null) {
                view = convertView;
            } else {
                view = mInflater.inflate(R.layout.kb_uploadchildcategory_item, parent, false);
            }
            UiUtilities.setText(view, R.id.category_name, mContext.getString(sUploadItemInfo.mName));
            ImageView scategory_image = (ImageView) UiUtilities.getView(view, R.id.category_image);
            if (scategory_image != null) {
                scategory_image.setImageResource(sUploadItemInfo.mIcon);
            }
            return view;
        }

        @Override
        public int getCount() {
            return mListInfo.size();
        }

        @Override
        public Object getItem(int position) {
            return mListInfo.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every entry reports id 0.
            return 0;
        }
    }

    public enum UploadCategory {
        Photo, Video, Music, Document, Apk, SdCard
    }

    static {
        // Runs once when the class loads, so the list holds exactly these six entries in this
        // order.
        mListInfo.add(getUploadItemInfo(R.string.kb_category_photo, R.drawable.kb_upload_item_photo_bg,
                UploadCategory.Photo));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_video, R.drawable.kb_upload_item_video_bg,
                UploadCategory.Video));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_music, R.drawable.kb_upload_item_music_bg,
                UploadCategory.Music));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_document, R.drawable.kb_upload_item_doc_bg,
                UploadCategory.Document));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_apk, R.drawable.kb_upload_item_apk_bg,
                UploadCategory.Apk));
        mListInfo.add(getUploadItemInfo(R.string.kb_category_child_from_sdcard, R.drawable.kb_upload_item_sdcard_bg,
                UploadCategory.SdCard));
    }

    private static UploadItemInfo getUploadItemInfo(int name, int icon, UploadCategory type) {
        UploadItemInfo mItem = new UploadItemInfo();
        mItem.mIcon = icon;
        mItem.mName = name;
        mItem.mType = type;
        return mItem;
    }

    /**
     * Resource ids for the label and icon, plus the category handed to the listener.
     */
    static class UploadItemInfo {
        public int mName;
        public int mIcon;
        public UploadCategory mType;
    }

    public interface Callback {
        public void uploadDialogClick(DialogInterface dialog, UploadItemInfo uploadItemInfo);
    }
}
