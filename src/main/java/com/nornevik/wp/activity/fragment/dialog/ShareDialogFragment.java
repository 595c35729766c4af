package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nornevik.android.library.legacy.util.FileType;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;

/**
 * "Share to" list: the app's own entries (copy link, e-mail, QQ friend, Qzone) as MyResolveInfo,
 * then the installed apps that take an ACTION_SEND of the shared type. A tap hands the chosen entry,
 * its index in the shown list and the shared file's index to the Callback: the one given, else the
 * fragment registered under the tag, else the activity.
 */
public class ShareDialogFragment extends DialogFragmentBase implements DialogInterface.OnClickListener {

    private Bundle args;
    private Callback mCallback;
    private final List<ResolveInfo> mAfterFilter = new ArrayList<ResolveInfo>();

    public static ShareDialogFragment newInstance(String title, String tag, int selectedFileIndex, String type) {
        ShareDialogFragment sDialog = new ShareDialogFragment();
        Bundle sBundle = new Bundle();
        sBundle.putString("title", title);
        sBundle.putString("tag", tag);
        sBundle.putInt("selectedFileIndex", selectedFileIndex);
        sBundle.putString("type", type);
        sDialog.setArguments(sBundle);
        return sDialog;
    }

    public static ShareDialogFragment newInstance(String title, String tag, int selectedFileIndex, String type,
            Callback callback) {
        ShareDialogFragment sDialog = newInstance(title, tag, selectedFileIndex, type);
        sDialog.mCallback = callback;
        return sDialog;
    }

    /** Shares a link: the first entry is copyLinkTitle, then the apps that take text. */
    public static ShareDialogFragment newInstance(String title, String copyLinkTitle, String tag, int selectedFileIndex) {
        ShareDialogFragment sDialog = newInstance(title, tag, selectedFileIndex, null);
        sDialog.getArguments().putString("copyLinkTitle", copyLinkTitle);
        sDialog.getArguments().putBoolean("isShareLink", true);
        return sDialog;
    }

    public void setIsShareLink(boolean isShareLink) {
        getArguments().putBoolean("isShareLink", isShareLink);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        args = savedInstanceState == null ? getArguments() : savedInstanceState;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putAll(args);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getActivity();
        mAfterFilter.clear();
        String copyLink = args.getString("copyLinkTitle");
        mAfterFilter.add(new MyResolveInfo(copyLink != null ? copyLink : context.getString(R.string.operation_copy_link),
                R.drawable.kb_ic_share_imageview));
        mAfterFilter.add(new MyResolveInfo(context.getString(R.string.operation_emailshare), R.drawable.kb_ic_share_imageview));
        mAfterFilter.add(new MyResolveInfo(context.getString(R.string.operation_share_qq_friend), R.drawable.kb_ic_share_imageview));
        mAfterFilter.add(new MyResolveInfo(context.getString(R.string.operation_share_qzone), R.drawable.kb_ic_share_imageview));
        boolean image = FileType.MIMETYPE_IMAGE.equals(args.getString("type")) && !args.getBoolean("isShareLink");
        Intent sIntent = new Intent(Intent.ACTION_SEND);
        sIntent.setType(image ? "image/*" : "text/plain");
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(sIntent, 0);
        if (apps != null) {
            mAfterFilter.addAll(apps);
        }

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(context);
        sBuilder.setSingleChoiceItems(args.getString("title"), new ShareAdapter(context), this);
        return sBuilder.create();
    }

    private Callback getCallBack() {
        if (mCallback != null) {
            return mCallback;
        }
        String tag = args.getString("tag");
        if (tag != null && getFragmentManager() != null) {
            Fragment sFragment = getFragmentManager().findFragmentByTag(tag);
            if (sFragment instanceof Callback) {
                return (Callback) sFragment;
            }
        }
        return getActivity() instanceof Callback ? (Callback) getActivity() : null;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Callback sCallback = getCallBack();
        if (sCallback != null) {
            sCallback.onShareDialogClick(dialog, which, args.getInt("selectedFileIndex"), mAfterFilter,
                    args.getBoolean("isShareLink"));
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        Callback sCallback = getCallBack();
        if (sCallback != null) {
            sCallback.onShareDialogCancel(dialog);
        }
    }

    public interface Callback {
        void onShareDialogClick(DialogInterface dialog, int which, int selectedFileIndex, List<ResolveInfo> afterFilter,
                boolean isShareLink);

        void onShareDialogCancel(DialogInterface dialog);
    }

    /** An entry of the app's own (not an installed activity), told apart by its title. */
    public static class MyResolveInfo extends ResolveInfo {
        private final String mTitle;
        private final int mIconId;

        public MyResolveInfo(String title, int iconId) {
            mTitle = title;
            mIconId = iconId;
        }

        public String getTitle() {
            return mTitle;
        }
    }

    private class ShareAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        private final PackageManager mPm;

        ShareAdapter(Context context) {
            mInflater = LayoutInflater.from(context);
            mPm = context.getPackageManager();
        }

        @Override
        public int getCount() {
            return mAfterFilter.size();
        }

        @Override
        public Object getItem(int position) {
            return mAfterFilter.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView != null ? convertView : mInflater.inflate(R.layout.kb_share_dialog_item, parent, false);
            ResolveInfo info = mAfterFilter.get(position);
            ImageView icon = (ImageView) UiUtilities.getView(view, R.id.kb_iv_category_image);
            if (info instanceof MyResolveInfo) {
                UiUtilities.setText(view, R.id.kb_tv_category_name, ((MyResolveInfo) info).getTitle());
                icon.setImageResource(((MyResolveInfo) info).mIconId);
            } else {
                UiUtilities.setText(view, R.id.kb_tv_category_name, info.loadLabel(mPm));
                icon.setImageDrawable(info.loadIcon(mPm));
            }
            return view;
        }
    }
}
