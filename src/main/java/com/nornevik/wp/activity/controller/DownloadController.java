/*
 * Queues background download tasks for a batch of remote files and asks before a large batch goes
 * over a mobile connection. downloadFile starts a worker thread that shows a progress dialog
 * through MyHandler, turns each usable FileInfo into a Task in mdownloadTasks, and then either
 * calls startDownloadTask or posts a request for the confirmation dialog. That dialog is built by
 * onCreateDialog and answered through onClick or onCancel, which start or drop the same shared
 * task list. The mCancel flag is read by the worker between steps, so cancel(), a cancelled
 * progress dialog or dispose() stop work that has not yet been queued.
 */
package com.nornevik.wp.activity.controller;

import android.text.TextUtils;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.entity.FileInfo;
import com.nornevik.android.library.legacy.provider.NornevikContent.Task;
import com.nornevik.android.library.legacy.service.NornevikService;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.handler.BaseHandler;

import java.util.ArrayList;

public class DownloadController implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {

    /**
     * mCancel is only cleared in the constructor, so once set, every later downloadFile call on
     * this controller does nothing.
     */
    private boolean mCancel, mBusy;
    /**
     * Written by the worker thread and later read on the UI side by startDownloadTask or dispose,
     * so it is the hand-off between the two.
     */
    private ArrayList<Task> mdownloadTasks;
    private Activity mcurrActivity;
    private AlertDialog dialog_gprs_prompt;
    public static final int DIALOG_DOWNLOAD_GPRS = 1001;
    /**
     * Created in the constructor with the default Handler constructor, so the controller must be
     * built on a thread with a Looper, and the progress dialog is shown on that thread.
     */
    private MyHandler mHandler;

    // Total size above which downloading over a mobile network asks for confirmation
    public static final int GPRS_SIZE = 1024 * 1024 * 1;

    class MyHandler extends BaseHandler {

        public MyHandler(Activity a) {
            super(a);
        }

        @Override
        public void cancelProgressDialog(int dialogAction) {
            // Runs after BaseHandler has already dismissed the cancelled dialog, so the worker may
            // simply return without sending a dismiss.
            mCancel = true;
            dispose();
        }
    }

    public boolean isBusy() {
        return mBusy;
    }

    public void cancel() {
        mCancel = true;
        // Sets the flag before queuing the dismiss, so the worker's next check stops it even if it
        // is between steps.
        mHandler.sendDismissProgressDialog();
    }

    public DownloadController(Activity act) {
        mcurrActivity = act;
        mBusy = true;
        mCancel = false;
        mHandler = new MyHandler(mcurrActivity);
    }

    public void downloadFile(FileInfo info, String fromPath, String toPath, boolean replace) {
        // Wraps the single entry in a one-element array so both public entry points share the
        // batch path.
        downloadFiles(new FileInfo[] { info }, fromPath, toPath, replace);
    }

    public void downloadFiles(FileInfo[] infos, String fromPath, String toPath, boolean replace) {
        downloadFile(infos, fromPath, toPath, replace);
    }

    /**
     * A null array starts no thread and has no effect.
     */
    void downloadFile(final FileInfo[] infos, final String fromPath, final String toPath, final boolean replace) {
        if (infos != null) {
            new Thread() {

                @Override
                public void run() {
                    if (!mCancel) {
                        mHandler.sendShowProgressDialog(R.string.progress_download_prepare);
                        mdownloadTasks = new ArrayList<Task>();
                        Task sTask = null;
                        String pnid = "";
                        if (toPath == null) {
                            pnid = "";
                        } else {
                            // The parent id for tasks with a target path is the fingerprint of
                            // toPath alone, shared by every file in the batch.
                            pnid = Common.computeFingerprint(toPath);
                        }
                        boolean is3G = false;
                        // A network state above 1 sets is3G, which is the only thing that enables
                        // the size check below.
                        if (NornevikAppRuntime.getInstance().getNetworkStatus().getNetWorkState() > 1) {
                            is3G = true;
                        }
                        int i = 0;
                        int infolength = infos.length;
                        long totalSize = 0;
                        for (FileInfo fileInfo : infos) {
                            if (mCancel) {
                                return;
                            }
                            // i counts every array entry, null ones included, so i == infolength
                            // means the current entry is the last one.
                            i++;
                            if (fileInfo != null) {
                                // Entries with file type 1, no node id or zero length are skipped,
                                // and a zero length also raises a toast.
                                if (fileInfo.getFileType() == 1)
                                    continue;
                                if (fileInfo.getNodeID() == null) {
                                    continue;
                                }
                                if (fileInfo.getFileLength() == 0) {
                                    Nornevik.getInstance().getNornevikHandler()
                                            .sendToastMsg(R.string.message_download_file_size_error);
                                    continue;
                                }
                                if (Task.taskExist(mcurrActivity, fileInfo.getNodeID(),
                                        false)) {
                                    // The "already in queue" toast is shown only when the last
                                    // entry is the duplicate, so a batch shows that toast at most
                                    // once.
                                    if (i == infolength) {
                                        Nornevik.getInstance().getNornevikHandler()
                                                .sendToastMsg(R.string.downloadfile_have_in_queue);
                                    }
                                    continue;
                                }
                                sTask = new Task();
                                sTask.taskType = 0;
                                sTask.fileName = fileInfo.getFileName();
                                sTask.gcid = fileInfo.getGcid();
                                sTask.fileLength = fileInfo.getFileLength();
                                sTask.lastModifyDate = fileInfo.getLastModifyDate();
                                // isDigitsOnly returns true for an empty string, hence the length
                                // check: "12" gives 12, while "" or "a1" gives 0.
                                sTask.shareId = (TextUtils.isDigitsOnly(fileInfo.getShareId()) && fileInfo.getShareId().length() > 0 ? Integer.parseInt(fileInfo.getShareId()) : 0);
                                sTask.lanShareId = fileInfo.getLanShareId();
                                sTask.hostId = fileInfo.getHostId();
                                sTask.dateTime = System.currentTimeMillis();
                                sTask.state = 1;
                                sTask.modifyFile = replace;
                                // With no target path, the task keeps the node ids from the
                                // FileInfo and appends the file's own path to fromPath.
                                if (toPath == null) {
                                    sTask.nodeID = fileInfo.getNodeID();
                                    sTask.parentNodeID = fileInfo.getParentNodeID();
                                    sTask.filePath = fromPath + (fileInfo.getFilePath());
                                    sTask.serverPath = fileInfo.getFullPath();
                                } else {
                                    // With fromPath "/a", toPath "/b" and name "x.txt", filePath
                                    // is "/a/b", serverPath is "/a/b/x.txt", and nodeID is the
                                    // fingerprint of "/a/b/x.txt".
                                    sTask.filePath = fromPath + toPath;
                                    sTask.serverPath = fromPath + toPath + "/" + fileInfo.getFileName();
                                    sTask.nodeID = Common.computeFingerprint(sTask.serverPath);
                                    sTask.parentNodeID = pnid;
                                }
                                if (mCancel) {
                                    return;
                                }
                                mdownloadTasks.add(sTask);
                                // Only files that were actually queued count toward the size that
                                // is compared with GPRS_SIZE.
                                totalSize = totalSize + fileInfo.getFileLength();
                            }
                        }
                        // Returning here leaves the progress dialog to the cancel path, which has
                        // already dismissed it.
                        if (mCancel) {
                            return;
                        }
                        mHandler.sendDismissProgressDialog();

                        if (is3G && mdownloadTasks.size() > 0) {
                            // GPRS_SIZE is 1048576, so lengths of 600000 and 500000 sum to 1100000
                            // and trigger the prompt, while a single 900000 file starts at once.
                            if (totalSize > GPRS_SIZE) {
                                // showDialog must run on the UI thread, so it is posted rather
                                // than called from the worker, and mCancel is checked again when
                                // it runs.
                                Nornevik.getInstance().getNornevikHandler().post(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (!mCancel) {
                                            mcurrActivity.showDialog(DIALOG_DOWNLOAD_GPRS);
                                        }
                                    }
                                });

                                // The tasks stay in mdownloadTasks until the prompt is answered in
                                // onClick or onCancel.
                                return;
                            }
                            startDownloadTask();
                        } else {
                            startDownloadTask();
                        }
                    }
                }
            }.start();
        }

    }

    void startDownloadTask() {
        NornevikService sService = NornevikServiceManager.getInstance().getNornevikService();
        // Does nothing after dispose() has nulled the list, or when the service is not available.
        if (mdownloadTasks != null && mdownloadTasks.size() > 0 && sService != null) {
            sService.addDownloadTask(mdownloadTasks);
            Nornevik.getInstance()
                    .getNornevikHandler()
                    .sendToastMsg(
                            String.format(
                                    mcurrActivity.getString(R.string.downloadfile_add_queue_ok),
                                    mdownloadTasks.size()));
        }
    }

    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_DOWNLOAD_GPRS:

                dialog = new AlertDialog.Builder(mcurrActivity)
                        .setTitle(R.string.app_name)
                        .setMessage(R.string.net_prompt)
                        .setPositiveButton(R.string.dialog_btn_continue, this)
                        .setNegativeButton(R.string.dialog_btn_cancel, this)
                        .setOnCancelListener(this)
                        .create();

                dialog_gprs_prompt = (AlertDialog) dialog;
                break;
        }
        return dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (dialog == dialog_gprs_prompt) {
            // Removing the dialog makes the next showDialog build a fresh one, which also
            // reassigns dialog_gprs_prompt.
            mcurrActivity.removeDialog(DIALOG_DOWNLOAD_GPRS);
            if (which == Dialog.BUTTON_POSITIVE) {
                startDownloadTask();
            } else {
                dispose();
            }
        }
    }

    public void dispose() {
        if (mdownloadTasks != null) {
            mdownloadTasks.clear();
            mdownloadTasks = null;
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mcurrActivity.removeDialog(DIALOG_DOWNLOAD_GPRS);
        dispose();
    }

}
