/*
 * Shows a dialog for one download with the file name, a file-type icon and a percentage progress
 * bar. newInstance stores the path and a tag in the arguments and optionally sets a target
 * fragment. onCreateDialog builds the view from the path and keeps the ProgressBar so that later
 * refreshProgress calls can move it. The cancel button and a cancel of the dialog both end in
 * Callback.onDownlaodDialogCancel, which goes to the target fragment if one was set and to the
 * hosting activity otherwise.
 */
package com.nornevik.wp.activity.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.util.FileType;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

/**
 * 显示状态进度条的Dialog。
 */
public class DownloadProgressDialog extends DialogFragmentBase implements DialogInterface.OnClickListener {

    // 文件开始下载
    public static final int STATE_DOWNLOAD_START = 1;
    // 文件下载中
    public static final int STATE_DOWNLOAD_PROGRESS = 2;
    // 文件下载成功
    public static final int STATE_DOWNLOAD_SUCCESS = 3;
    // 文件下载失败
    public static final int STATE_DOWNLOAD_FAIL = 4;

    private Bundle args;

    private ProgressBar mProgress;

    private Dialog mDialog;
    private LayoutInflater mLayoutInflater;

    /**
     * A null callbackFragment leaves no target fragment, so the cancel callback goes to the
     * activity instead.
     */
    public static DownloadProgressDialog newInstance(Fragment callbackFragment, String path, String tag) {
        DownloadProgressDialog downloadProgressDialog = new DownloadProgressDialog();

        if (callbackFragment != null) {
            downloadProgressDialog.setTargetFragment(callbackFragment, 0);
        }

        Bundle bundle = new Bundle();
        bundle.putString("path", path);
        bundle.putString("tag", tag);
        downloadProgressDialog.setArguments(bundle);
        return downloadProgressDialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutInflater = LayoutInflater.from(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * 根据文件下载获取的信息刷新UI
     *
     * @param total 文件总的大小
     * @param have  已经下载的大小
     * @param state 下载的状态
     */
    public void refreshProgress(long total, long have, int state) {
        // Updates that arrive while the fragment is not attached to an activity are dropped.
        if (!isAdded()) {
            return;
        }
        // mProgress stays null until onCreateDialog has run, so updates sent before that are
        // ignored.
        if (mProgress != null) {
            // Multiplying before dividing keeps integer precision: with total 2048 and have 512
            // this gives 51200 / 2048 = 25, while dividing first would give 0. total must be
            // non-zero, because a zero divisor makes the long division throw.
            int progress = (int) (have * 100 / total);
            mProgress.setProgress(progress);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        args = getArguments();
        String path = args.getString("path");

        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        View sView = layoutInflater.inflate(R.layout.kb_dialog_download, null);

        mProgress = (ProgressBar) UiUtilities.getView(sView, R.id.kb_progress);
        UiUtilities.setText(sView, R.id.kb_filename, path);
        ImageView ivIcon = (ImageView) UiUtilities.getView(sView, R.id.kb_iv_type);
        // The same path string serves as the shown name and as the input for choosing the icon.
        ivIcon.setImageResource(FileType.getIconFromFileName(path));

        NornevikAlertDialogBuilder sBuilder = new NornevikAlertDialogBuilder(getActivity());
        sBuilder.setTitle(R.string.notification_download_info);
        sBuilder.setView(sView);
        // The negative button and the cancel listener are both this fragment, so pressing cancel
        // and cancelling with the back key lead to the same callback.
        sBuilder.setNegativeButton(R.string.btn_cancel, this);
        sBuilder.setOnCancelListener(this);

        mDialog = sBuilder.create();
        // Touching outside does not cancel, so the dialog reports through the callback only by its
        // button or by a back-key cancel.
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Callback sCallback = getCallback();
        sCallback.onDownlaodDialogCancel();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        Callback sCallback = getCallback();
        sCallback.onDownlaodDialogCancel();
    }

    /**
     * The target fragment takes priority, and the activity is used only without one. Whichever is
     * chosen must implement Callback, or the cast throws ClassCastException.
     */
    private Callback getCallback() {
        Callback sCallback;

        Fragment sTargetFragment = getTargetFragment();

        if (sTargetFragment == null) {
            sCallback = (Callback) getActivity();
        } else {
            sCallback = (Callback) sTargetFragment;
        }

        return sCallback;
    }

    public interface Callback {
        void onDownlaodDialogCancel();
    }
}
