/*
 * Turns download task callbacks into progress notifications through one shared listener instance.
 * Each callback works out a percentage and a status text and passes them, with the upload and
 * total counters, to updateDownloadNotification. The final downloadTaskDone call goes to
 * downloadDown instead. lastTime limits how often progress updates are sent, and currentSize keeps
 * the last byte count so that a failure can still report a percentage.
 */
package com.nornevik.wp.listener;

import android.content.Context;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.downloadtask.DownloadTasklistener;
import com.nornevik.android.library.legacy.exception.DownloadException;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.NornevikNotificationManager;
import com.nornevik.wp.R;

public class DownloadListener implements DownloadTasklistener {
    private static final String TAG = "DownloadListener";
    private static DownloadListener mInstance = null;

    private final Context mContext;

    /**
     * Time of the last progress refresh in milliseconds, checked against the clock so the
     * notification is refreshed about once per second at most.
     */
    private long lastTime;

    /**
     * Byte count from the latest downloadProgress call. It is stored before the throttle check, so
     * it stays current even when no notification is sent.
     */
    private long currentSize;
    private NornevikNotificationManager mNornevikNotificationManager;
    private UserInfoPreference mUserPre;

    /**
     * Builds the single instance from the application context on the first call.
     */
    public static DownloadListener getInstance() {
        if (mInstance == null) {
            mInstance = new DownloadListener(Nornevik.getInstance().getApplicationContext());
        }
        return mInstance;
    }

    private DownloadListener(Context ctx) {
        mContext = ctx;
        mUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mNornevikNotificationManager = NornevikNotificationManager.getInstance();
        lastTime = System.currentTimeMillis();
    }

    private void showToast(String msg) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msg);
    }

    @Override
    public void startConnecting(NornevikContent.Task task, int upload, int total) {
        // Resetting the clock here means a task's first progress refresh comes only after more
        // than 1000 ms.
        lastTime = System.currentTimeMillis();
        long progress = 0;
        String msg = mContext.getString(R.string.progress_download_prepare);
        mNornevikNotificationManager.updateDownloadNotification(upload, total, progress, msg);
    }

    @Override
    public void downloadStarted(NornevikContent.Task task, int upload, int total, long len) {

    }

    @Override
    public void downloadProgress(NornevikContent.Task doTask, int upload, int total, long len) {
        long progress = 0;
        if (doTask == null)
            return;
        currentSize = len;

        if (System.currentTimeMillis() - lastTime > 1000) {
            lastTime = System.currentTimeMillis();

            // A zero file length leaves progress at 0 instead of dividing by zero. Integer
            // division truncates, so 512000 of 2048000 bytes gives 51200000 / 2048000 = 25.
            if (doTask.fileLength != 0) {
                progress = len * 100 / doTask.fileLength;
            }
            String msg = progress + "%";
            msg += "  " + Common.parseFileSizeWithDecimal(len);
            msg += "/" + Common.parseFileSizeWithDecimal(doTask.fileLength);
            mNornevikNotificationManager.updateDownloadNotification(upload, total, progress, msg);
        }
    }

    @Override
    public void downloadEnded(NornevikContent.Task doTask, int upload, int total) {
        long progress = 100;
        String msg = mContext.getString(R.string.progress_download_end);
        mNornevikNotificationManager.updateDownloadNotification(upload, total, progress, msg);
    }

    @Override
    public void endConnecting(NornevikContent.Task task, int upload, int total, DownloadException e) {
        long progress = 0;
        String msg;
        // A null exception means success and shows 100 percent. On failure, the percentage comes
        // from the last stored byte count.
        if (e == null) {
            progress = 100;
            msg = mContext.getString(R.string.progress_download_ok);
        } else {
            if (task == null)
                progress = 0;
            else if (task.fileLength != 0)
                progress = currentSize * 100 / task.fileLength;
            msg = mContext.getString(R.string.progress_download_fail);
        }
        mNornevikNotificationManager.updateDownloadNotification(upload, total, progress, msg);
    }

    @Override
    public void downloadTaskDone(int upload, int total, boolean result) {
        mNornevikNotificationManager.downloadDown(total, result, false);
    }

    @Override
    public void refreshUI() {

    }

    /**
     * Clearing the shared instance makes the next getInstance call build a new listener with a
     * fresh notification manager.
     */
    public void onDestroy() {
        mInstance = null;
        mNornevikNotificationManager = null;
    }
}
