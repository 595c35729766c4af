/*
 * Turns upload task callbacks into progress notifications through one shared listener instance.
 * Each stage works out a percentage and a status text for updateUploadNotification: prepare,
 * throttled progress, ended, commit, and the final success or failure. The final uploadTaskDone
 * call goes to uploadDone instead. lastTime is reset in startConnecting and limits progress
 * refreshes. currentSize carries the last byte count into endConnecting, so a failed upload still
 * shows how far it got. The first endConnecting call also shows an invite notification once, and
 * the user setting that records this is saved.
 */
package com.nornevik.wp.listener;

import android.content.Context;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.exception.UploadException;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.UploadTasklistener;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.NornevikNotificationManager;
import com.nornevik.wp.R;

public class UploadListener implements UploadTasklistener {

    private static final String TAG = UploadListener.class.getName();
    private static UploadListener mInstance = null;
    public static UploadListener getInstance() {
        if (mInstance == null)
            mInstance = new UploadListener(Nornevik.getInstance().getApplicationContext());
        return mInstance;
    }

    private Context mContext;
    private UserInfoPreference mUserPre;

    private NornevikNotificationManager mNornevikNotificationManager;

    /**
     * Time of the last progress refresh in milliseconds, so the notification is refreshed about
     * once per second at most.
     */
    private long lastTime;

    private UploadListener(Context ctx) {
        mContext = ctx;
        mUserPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mNornevikNotificationManager = NornevikNotificationManager.getInstance();
        lastTime = System.currentTimeMillis();
    }

    private void showToast(String msg) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msg);
    }

    /**
     * Byte count from the latest uploadProgress call. It is stored even when that call's refresh
     * was throttled.
     */
    private long currentSize;

    @Override
    public void startConnecting(NornevikContent.Task task, int upload, int total) {
        // Restarting the throttle clock delays a task's first progress refresh until more than
        // 1000 ms have passed.
        lastTime = System.currentTimeMillis();
        long progress = 0;
        String msg = mContext.getString(R.string.progress_upload_prepare);
        mNornevikNotificationManager.updateUploadNotification(upload, total, progress, msg);
    }

    @Override
    public void uploadStarted(NornevikContent.Task task, int upload, int total, long len) {

    }

    @Override
    public void uploadProgress(NornevikContent.Task doTask, int upload, int total, long len) {

        long progress = 0;
        if (doTask == null) {
            return;
        }
        currentSize = len;

        if (System.currentTimeMillis() - lastTime > 1000) {
            lastTime = System.currentTimeMillis();

            // A zero length keeps progress at 0 and avoids dividing by zero. Integer division
            // truncates, so 300 of 1000 bytes gives 30000 / 1000 = 30.
            if (doTask.fileLength != 0) {
                progress = len * 100 / doTask.fileLength;
            }
            String msg = progress + "%";
            Log.info(TAG, "filelength=" + doTask.fileLength + "  size=" + len + " progress=" + progress);
            msg += "  " + Common.parseFileSizeWithDecimal(len);
            msg += "/" + Common.parseFileSizeWithDecimal(doTask.fileLength);
            mNornevikNotificationManager.updateUploadNotification(upload, total, progress, msg);
        }
    }

    @Override
    public void uploadEnded(NornevikContent.Task doTask, int upload, int total) {
        long progress = 100;
        String msg = mContext.getString(R.string.progress_upload_end);
        mNornevikNotificationManager.updateUploadNotification(upload, total, progress, msg);
    }

    /**
     * The commit stage follows the byte transfer, so it also reports 100 percent, only with a
     * different status text.
     */
    @Override
    public void uploadCommit(NornevikContent.Task task, int upload, int total) {
        long progress = 100;
        String msg = mContext.getString(R.string.progress_commit);
        mNornevikNotificationManager.updateUploadNotification(upload, total, progress, msg);
    }

    @Override
    public void endConnecting(NornevikContent.Task task, int upload, int total, UploadException e) {
        long progress = 0;
        String msg;
        // A null exception means success at 100 percent. Otherwise the percentage uses the last
        // stored byte count, or 0 when there is no task.
        if (e == null) {
            progress = 100;
            msg = mContext.getString(R.string.progress_upload_ok);
        } else {
            if (task == null)
                progress = 0;
            else if (task.fileLength != 0)
                progress = currentSize * 100 / task.fileLength;
            msg = mContext.getString(R.string.progress_upload_fail);
        }
        mNornevikNotificationManager.updateUploadNotification(upload, total, progress, msg);
        // This runs after both success and failure. Because the invited flag is set and saved, the
        // invite notification appears only once for these user settings.
        if (!mUserPre.getUserSettingInfo().isInvited()) {
            mNornevikNotificationManager.notifyInvite();
            mUserPre.getUserSettingInfo().setInvited(true);
            mUserPre.save();
        }
    }

    @Override
    public void uploadTaskDone(int upload, int total, boolean result) {
        mNornevikNotificationManager.uploadDone(total, result, false);
    }

    @Override
    public void refreshUI() {

    }

    /**
     * Clearing the shared instance makes the next getInstance call build a new listener.
     */
    public void onDestroy() {
        mInstance = null;
        mNornevikNotificationManager = null;
    }
}
