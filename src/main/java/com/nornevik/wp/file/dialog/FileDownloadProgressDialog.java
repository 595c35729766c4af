/*
 * Shows the progress of one file download and closes when the download finishes, optionally
 * opening the downloaded file. newInstance puts the file's name, id, path, length and the open
 * flag into the fragment arguments, so onCreate can rebuild the FileModel after a recreation.
 * While resumed, the fragment is registered on the EventBus, and each DownloadStateChangeEvent for
 * its task either moves the progress bar or, on completion, marks the file as done and dismisses.
 * Closing the dialog before completion cancels the task through DownloadManager, except while the
 * activity is changing configuration.
 */
package com.nornevik.wp.file.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.transfer.download.DownloadManager;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.transfer.download.event.DownloadStateChangeEvent;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.file.FileOpener;
import com.nornevik.wp.util.FileType;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;
import com.squareup.otto.Subscribe;

/**
 * 下载进度对话框
 *
 */
public class FileDownloadProgressDialog extends DialogFragment {

    private static final String TAG = "FileDownloadProgressDialog";

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);

    private static final String KEY_FILE_NAME = "file_name";
    /**
     * Its value is read into mFileId, which gates progress and completion handling, and is also
     * written into the rebuilt model's djangoid.
     */
    private static final String KEY_FILE_Id = "file_id";
    private static final String KEY_NEED_OPEN = "need_open";
    private static final String KEY_FILE_PATH = "file_path";
    private static final String KEY_FILE_LENGTH = "file_length";
    private String mFileName;
    /**
     * Events change this dialog only when task.mFileId equals this id.
     */
    private String mFileId;

    /**
     * Set in initComponents; it holds whole percents from setProgress, starting at 0.
     */
    private ProgressBar mPbProgress;
    private ImageView mIvFileIcon;

    /**
     * Set through setFileModel; after the fragment is recreated it is rebuilt from the arguments.
     */
    private FileModel mModel;
    /**
     * When true, the completed file is passed to FileOpener before the dialog closes.
     */
    private boolean mNeedOpen;

    /**
     * Set only when the finish event for this file arrives; until then, closing the dialog cancels
     * the download, except when the dialog is torn down for a configuration change.
     */
    private boolean mFileDone;

    /**
     * Read in onDestroyView: the dialog's onDismiss comes later, when the activity is already gone.
     */
    private boolean mChangingConfigurations;

    public static void showDialog(FragmentManager manager, FileModel model, boolean pNeedOpen) {
        FileDownloadProgressDialog dialog = newInstance(model, pNeedOpen);
        dialog.show(manager, TAG);
    }

    /**
     * The model is set directly and also saved field by field in the arguments; the arguments are
     * what remain after the system recreates the fragment.
     */
    public static FileDownloadProgressDialog newInstance(FileModel model, boolean pNeedOpen) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_FILE_NAME, model.fileName);
        bundle.putString(KEY_FILE_Id, model.getFileId());
        bundle.putBoolean(KEY_NEED_OPEN, pNeedOpen);
        bundle.putString(KEY_FILE_PATH, model.filePath);
        bundle.putLong(KEY_FILE_LENGTH, model.fileLength);

        FileDownloadProgressDialog dialog = new FileDownloadProgressDialog();
        dialog.setArguments(bundle);
        dialog.setFileModel(model);
        return dialog;
    }

    public void setFileModel(FileModel pModel) {
        mModel = pModel;
    }

    /**
     * Called at the start of onCreateDialog, so these fields are set before initComponents reads
     * mFileName.
     */
    private void initParams() {
        Bundle bundle = getArguments();
        mFileName = bundle.getString(KEY_FILE_NAME);
        mFileId = bundle.getString(KEY_FILE_Id);
        mNeedOpen = bundle.getBoolean(KEY_NEED_OPEN);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a recreated fragment reaches this branch, because newInstance already set mModel;
        // the rebuilt model carries only the four saved fields.
        if (mModel == null) {
            Bundle bundle = getArguments();
            mModel = new FileModel();
            mModel.fileName = bundle.getString(KEY_FILE_NAME);
            mModel.djangoid = bundle.getString(KEY_FILE_Id);
            mModel.filePath = bundle.getString(KEY_FILE_PATH);
            mModel.fileLength = bundle.getLong(KEY_FILE_LENGTH);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each rebuild of the dialog reloads the name, id and open flag from the arguments.
        initParams();

        LayoutInflater inflater = getActivity().getLayoutInflater();
        NornevikAlertDialogBuilder builder = new NornevikAlertDialogBuilder(getActivity());

        ViewGroup content = (ViewGroup) inflater.inflate(R.layout.kb_file_download_progress_dialog, null);
        initComponents(content);
        builder.setTitle(R.string.download_dialog_title)
                .setView(content)
                .setNegativeButton(R.string.kb_view_but_cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // Closing through the cancel button goes through onDismiss, which cancels
                        // the download unless it already finished.
                        FileDownloadProgressDialog.this.dismiss();
                    }
                });
        Dialog dialog = builder.create();
        dialog.setCancelable(false);
        // Touching outside the dialog does not cancel it.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    @Override
    public void onCancel(DialogInterface pDialog) {
        // A finished file is not cancelled; mFileDone is set by the completion event before
        // dismiss runs.
        if (!mFileDone) {
            DownloadManager.getInstance().cancelTaskByFileModel(mModel);
        }
        super.onCancel(pDialog);
    }

    @Override
    public void onDismiss(DialogInterface pDialog) {
        // When the activity is being recreated, the download goes on so the recreated dialog can
        // keep tracking it.
        if (!mFileDone && !mChangingConfigurations) {
            DownloadManager.getInstance().cancelTaskByFileModel(mModel);
        }
        super.onDismiss(pDialog);
    }

    @Override
    public void onDestroyView() {
        // Recorded before super so the value is ready when onDismiss checks it.
        mChangingConfigurations = getActivity().isChangingConfigurations();
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        // Registered only between onResume and onPause, so events posted while paused never reach
        // this dialog.
        EventBus.getInstance().unregister(this);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getInstance().register(this);
    }

    private void initComponents(View pRoot) {
        TextView tvName = (TextView) UiUtil.getView (pRoot, R.id.tv_file_name);
        tvName.setText(mFileName);

        mPbProgress = (ProgressBar) UiUtil.getView (pRoot, R.id.pb_download_progress);
        mPbProgress.setProgress(0);

        mIvFileIcon = (ImageView) UiUtil.getView(pRoot, R.id.iv_file_icon);
        mIvFileIcon.setImageResource(FileType.getIconFromFileName(mFileName));
    }

    /**
     * progress is a fraction: 0.37 becomes 37; negative values are clamped to 0.
     */
    private void setProgress(double progress) {
        int myProgress = (int)(100 * progress);
        if (myProgress < 0) {
            myProgress = 0;
        }
        mPbProgress.setProgress(myProgress);
    }

    @Subscribe
    public void onDownlaodStateChange(DownloadStateChangeEvent pEvent) {
        DownloadTaskModel task = pEvent.task;
        // isSameTask matches the event to this dialog's model; the file id checks below are a
        // second filter.
        if (task.isSameTask(mModel)) {
            KbLog.debug(LOG_ID, "downlaod state: " + task);

            if (task != null) {
                switch (task.mStatus) {
                // download finished
                case DownloadTaskModel.STATUS_COMPLETED:
                    if (TextUtils.equals(task.mFileId, mFileId)) {
                        // mFileDone is set before dismiss so that onDismiss does not cancel a
                        // download that has already finished.
                        mFileDone = true;
                        if (mNeedOpen) {
                            // The file opens from the task's full target path, which is known only
                            // once the download completes.
                            FileOpener.openFile(task.getTargetFullPath());
                        }
                    }
                    dismiss();
                    break;
                default:
                    if (TextUtils.equals(task.mFileId, mFileId)) {
                        // Any status other than completed only updates the bar, using the task's
                        // progress fraction.
                        setProgress(task.mProgress);
                    }
                    break;
                }
            }
        }
    }
}
