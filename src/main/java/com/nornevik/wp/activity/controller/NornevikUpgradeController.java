/*
 * Runs an in-app upgrade. A prompt dialog offers the new version, a progress dialog tracks an
 * AsyncTask that downloads the package to Const.UPDATE_PATH, and a successful download is opened
 * for install. Static fields (the singleton, the current Activity, the running task and the
 * show-dialog flag) tie the callbacks together. The download thread reports through
 * sendDownloadMessage to mHandler, which runs on the main thread and updates the dialog and a
 * status notification. getInstance must be called with the current Activity first, since mActivity
 * is read almost everywhere. When BisonVersionPreference reports a forced update, declining or
 * cancelling ends in ActivityMonitor.finishActivity.
 */
package com.nornevik.wp.activity.controller;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.download.DownloadListener;
import com.nornevik.android.library.legacy.download.HttpDownloader;
import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.ActivityMonitor;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.PrintAndShareGuide;
import com.nornevik.wp.activity.preference.SettingPreference;
import com.nornevik.wp.util.Common;
import com.nornevik.wp.view.dialog.NornevikAlertDialogBuilder;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Single controller that is also the click and cancel listener for both of its dialogs, telling
 * them apart by object identity.
 */
@SuppressWarnings("deprecation")
public class NornevikUpgradeController implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * New-version prompt; onClick compares against it to route button presses.
     */
    private Dialog mDialogNewUpgrade;
    /**
     * Download progress dialog; stays null until onCreateDialog(DIALOG_UPGRADE) runs, and every
     * view update is skipped while it is null.
     */
    private Dialog mDialogUpgrade;
    /**
     * Kept after create() so the progress dialog's button label and clickability can be changed
     * while it is showing.
     */
    private NornevikAlertDialogBuilder mNornevikAlertDialogBuilder;
    /**
     * Static, so a task started before onDestory is still seen by a later instance; it is set to
     * null once the task finishes or is cancelled.
     */
    private static DownloadUpgradePackage mDownloadUpgradePackage;
    private UpgradeDownloadlistener mUpgradeDownloadlistener;
    private View upgradeView;
    private ProgressBar progressUpgrade;
    private TextView tvUpgradeSpeed;
    private NotificationManager mNotificationManager;
    private NotificationCompat.Builder mNotificationBuilder;
    /**
     * One id for every upgrade notification, so each notify replaces the previous one.
     */
    private final int NOTIFICATION_ID = 4097;
    private final String INTENT_ACTION = "com.nornevik.wp.activity.MainActivity";
    /**
     * Last state the handler processed (one of the HANDLER_* values, 0 before any); onClick uses
     * it to decide whether the negative button retries, cancels or leaves.
     */
    private int mDialogType;
    /**
     * False when the prompt was raised from SettingPreference; startUpgrade then shows no progress
     * dialog, leaving the notification as the only progress display.
     */
    private static boolean mIsShowDialog = true;
    private static final int HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK = 1;
    private static final int HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL = 2;
    private static final int HANDLER_DOWNLOAD_PROGRESS = 3;
    /**
     * Runs on the main thread, so the worker's results and progress reach the dialog views only
     * through this handler.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK:
                    // sendUpgradeNotification maps the PROGRESS value to the notification_ok
                    // title.
                    sendUpgradeNotification(NornevikUpgradeController.this.HANDLER_DOWNLOAD_PROGRESS);
                    // Clearing the reference makes isUpgradeRunning return false and keeps
                    // startUpgrade from cancelling a finished task.
                    mDownloadUpgradePackage = null;
                    mDialogType = HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK;
                    if (mDialogUpgrade != null) {
                        tvUpgradeSpeed.setText(R.string.confirm_update);
                        progressUpgrade.setProgress(100);
                        // The button is disabled during the one-second pause before the installer
                        // opens.
                        mNornevikAlertDialogBuilder.setOnlyNeutralButton(R.string.btn_cancel);
                        mNornevikAlertDialogBuilder.setClickableNeutralButton(false);
                    }
                    // The 1000 ms delay leaves the completed state visible before the package is
                    // opened, the dialog dismissed and, for a forced update, the Activity
                    // finished.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            installUpgradePackage();
                            if (mDialogUpgrade != null) {
                                mDialogUpgrade.dismiss();
                            }
                            cancelUpgradePrompt();
                        }
                    }, 1000l);
                    break;
                case HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL:
                    sendUpgradeNotification(NornevikUpgradeController.this.HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL);
                    mDialogType = HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL;
                    if (mDialogUpgrade != null) {
                        tvUpgradeSpeed.setText(R.string.update_fail);
                        progressUpgrade.setProgress(0);
                        // With mDialogType at FAIL, a negative-button click in onClick restarts
                        // the download.
                        mNornevikAlertDialogBuilder.setOnlyNeutralButton(R.string.btn_next_retry);
                        mNornevikAlertDialogBuilder.setClickableNeutralButton(true);
                    }
                    break;
                case HANDLER_DOWNLOAD_PROGRESS:
                    mDialogType = HANDLER_DOWNLOAD_PROGRESS;
                    if (mDialogUpgrade != null) {
                        // Values arrive in the Bundle that sendDownloadMessage fills under these
                        // keys.
                        String downloadHint = msg.getData().getString("downloadHint");
                        int progress = msg.getData().getInt("progress");
                        tvUpgradeSpeed.setText(downloadHint);
                        progressUpgrade.setProgress(progress);
                    }
                    break;
            }
        };
    };
    private boolean isFirstRun;
    private static Activity mActivity;

    /**
     * Inflates fresh views each time the progress dialog is created, so the handler writes into
     * the layout of the current dialog.
     */
    private void initNornevikUpgradeController() {
        upgradeView = LayoutInflater.from(mActivity).inflate(R.layout.kb_upgrade, null);
        progressUpgrade = (ProgressBar) upgradeView.findViewById(R.id.upgrade_progress);
        tvUpgradeSpeed = (TextView) upgradeView.findViewById(R.id.upgrade_progress_text);
    }

    /**
     * Ids for Activity.showDialog; onCreateDialog builds only the first two and returns null for
     * the others.
     */
    public static final int DIALOG_HAVE_NEW_VERSION = 30001;
    public static final int DIALOG_UPGRADE = 30002;
    public static final int DIALOG_DOWNLOAD_PACKAGE_OK = 30003;
    public static final int DIALOG_UPGRADE_FAIL = 30004;
    private static NornevikUpgradeController mInstance;

    /**
     * Creates the instance lazily but always replaces the stored Activity, so the latest caller's
     * Activity supplies dialogs, resources and intents.
     */
    public static NornevikUpgradeController getInstance(Activity activity) {
        if (mInstance == null) {
            mInstance = new NornevikUpgradeController();
        }
        mActivity = activity;
        return mInstance;
    }

    /**
     * True only while a task exists and AsyncTask reports RUNNING.
     */
    public boolean isUpgradeRunning() {
        if (mDownloadUpgradePackage != null
                && mDownloadUpgradePackage.getStatus() == AsyncTask.Status.RUNNING) {
            return true;
        }
        return false;
    };

    /**
     * Clears only the instance; the static task, Activity and flag stay, so a new instance still
     * sees a download in flight.
     */
    public void onDestory() {
        mInstance = null;
    }

    /**
     * Used for the first start and for every retry: stops any running task, resets the button,
     * dismisses both dialogs, shows progress unless opened from settings, starts a new task and
     * posts the first notification.
     */
    public void startUpgrade() {
        if (mDownloadUpgradePackage != null
                && mDownloadUpgradePackage.getStatus() == AsyncTask.Status.RUNNING) {
            // AsyncTask.cancel(true) interrupts the worker, but unlike cancelTask it neither sets
            // mCancel nor cancels the HttpDownloader.
            mDownloadUpgradePackage.cancel(true);
            mDownloadUpgradePackage = null;
        }
        if (mNornevikAlertDialogBuilder != null) {
            mNornevikAlertDialogBuilder.setOnlyNeutralButton(R.string.btn_cancel);
            mNornevikAlertDialogBuilder.setClickableNeutralButton(true);
        }
        if (mDialogNewUpgrade != null && mDialogNewUpgrade.isShowing()) {
            mDialogNewUpgrade.dismiss();
        }
        if (mDialogUpgrade != null && mDialogUpgrade.isShowing()) {
            mDialogUpgrade.dismiss();
        }
        // Created once and shared by every download task.
        if (mUpgradeDownloadlistener == null) {
            mUpgradeDownloadlistener = new UpgradeDownloadlistener();

        }
        // mDialogType is not reset here; it keeps its old value until the worker's first progress
        // message arrives.
        if (mIsShowDialog) {
            mActivity.showDialog(DIALOG_UPGRADE);
        }
        mDownloadUpgradePackage = new DownloadUpgradePackage();
        mDownloadUpgradePackage.execute();
        // The OK status builds the progress title at 0% with an empty bar, and it creates the
        // builder that updateUpgradeNotification needs.
        sendUpgradeNotification(HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK);
    }

    public Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DIALOG_HAVE_NEW_VERSION:
                dialog = createUpgradePromptDialog();
                break;
            case DIALOG_UPGRADE:
                initNornevikUpgradeController();
                mNornevikAlertDialogBuilder = new NornevikAlertDialogBuilder(mActivity)
                        .setTitle(R.string.title_download_package).setView(upgradeView)
                        .setOnCancelListener(this)
                        .setNegativeButton(R.string.btn_cancel, this);
                dialog = mNornevikAlertDialogBuilder.create();
                mDialogUpgrade = dialog;
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * A forced update (type 0) gives the negative button the cancel label; an optional one (type
     * 1) gets the next-again label.
     */
    private Dialog createUpgradePromptDialog() {
        int btnStr, type;
        // type 0: forced update, type 1: optional update
        if (BisonVersionPreference.getInstance().isForceUpdate()) {
            btnStr = R.string.btn_cancel;
            type = 0;
        } else {
            btnStr = R.string.btn_next_again;
            type = 1;
        }

        // A prompt shown from the settings screen turns off the progress dialog for the download
        // that follows.
        if (mActivity instanceof SettingPreference) {
            mIsShowDialog = false;
        } else {
            mIsShowDialog = true;
        }

        mDialogNewUpgrade = new NornevikAlertDialogBuilder(mActivity)
                .setTitle(R.string.title_bison_veision_upgrade).setUpdateVersion(type)
                .setPositiveButton(R.string.btn_update, this)
                .setNegativeButton(btnStr, this).setOnCancelListener(this).create();
        return mDialogNewUpgrade;
    }

    /**
     * Shows PrintAndShareGuide once: "isFirstRun" in the "guide" preferences defaults to true and
     * is committed as false before launch, so later calls do nothing. MainActivity starts it for a
     * result with request code 1.
     */
    public void printAndShareGuide() {
        NorneVikApp NorneVikApp = com.nornevik.android.library.legacy.NorneVikApp.getInstance();
        SharedPreferences sharedPreferences = NorneVikApp.getSharedPreferences(
                "guide", Context.MODE_PRIVATE);
        isFirstRun = sharedPreferences.getBoolean("isFirstRun", true);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (isFirstRun) {
            editor.putBoolean("isFirstRun", false);
            editor.commit();
            Intent intent = new Intent();
            intent.setClass(mActivity, PrintAndShareGuide.class);
            if (mActivity instanceof MainActivity) {
                mActivity.startActivityForResult(intent, 1);
            } else {
                mActivity.startActivity(intent);
            }
        }
    }

    public void onClick(DialogInterface dialog, int which) {
        if (dialog == mDialogNewUpgrade) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    // The package is written to external storage, so without an SD card only a
                    // toast is shown.
                    if (Common.isSDCardAvailable()) {
                        startUpgrade();
                    } else {
                        NorneVikApp.getInstance().getNornevikHandler().sendToastMsg(R.string.sdcard_err);
                    }
                    break;
                case Dialog.BUTTON_NEGATIVE:
                    // Declining a forced update finishes the Activity; declining an optional one
                    // just closes the prompt.
                    if (BisonVersionPreference.getInstance().isForceUpdate()) {
                        cancelUpgradePrompt();
                    }
                    break;
                default:
                    break;
            }
        } else if (dialog == mDialogUpgrade) {
            switch (which) {
                // FAIL means retry. PROGRESS removes the notification, stops the download and, if
                // the update is forced, finishes the Activity. Any other state only applies the
                // forced-update check.
                case Dialog.BUTTON_NEGATIVE:
                    if (mDialogType == HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL) {
                        startUpgrade();
                    } else if (mDialogType == HANDLER_DOWNLOAD_PROGRESS) {
                        if (mNotificationManager != null) {
                            mNotificationManager.cancel(NOTIFICATION_ID);
                        }
                        cancelUpgrade();
                        if (BisonVersionPreference.getInstance().isForceUpdate()) {
                            cancelUpgradePrompt();
                        }
                    } else {
                        cancelUpgradePrompt();
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Back or outside touch: a running download is stopped only when the progress dialog was
     * cancelled; the forced-update check applies to both dialogs.
     */
    public void onCancel(DialogInterface dialog) {
        if (dialog == mDialogUpgrade) {
            cancelUpgrade();
        }
        cancelUpgradePrompt();
    }

    /**
     * Does nothing for optional updates.
     */
    private void cancelUpgradePrompt() {
        if (BisonVersionPreference.getInstance().isForceUpdate()) {
            ActivityMonitor.getInstance().finishActivity();
        }
    }

    /**
     * Acts only on a running task. It posts the failure notification first, then cancelTask sets
     * mCancel so onPostExecute sends nothing.
     */
    public void cancelUpgrade() {
        if (mDownloadUpgradePackage != null
                && mDownloadUpgradePackage.getStatus() == AsyncTask.Status.RUNNING) {
            sendUpgradeNotification(HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL);
            mDownloadUpgradePackage.cancelTask();
            mDownloadUpgradePackage = null;
        }
    }

    /**
     * Checks the SD card again because the install runs one second after the download succeeds.
     */
    public void installUpgradePackage() {
        if (!Common.isSDCardAvailable()) {
            showToast(R.string.sdcard_err);
            return;
        }
        String nornevikUpgradeFile = Const.UPDATE_PATH;
        File file = new File(nornevikUpgradeFile);
        if (!file.exists()) {
            // Shows the failure state in the open progress dialog, or shows the new-version prompt
            // again when there is none.
            if (mDialogUpgrade != null) {
                tvUpgradeSpeed.setText(R.string.update_fail);
                progressUpgrade.setProgress(0);
                mNornevikAlertDialogBuilder.setOnlyNeutralButton(R.string.btn_next_retry);
                mDialogType = HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL;
                mNornevikAlertDialogBuilder.setClickableNeutralButton(true);
                return;
            }
            mActivity.showDialog(DIALOG_HAVE_NEW_VERSION);
        }
        Common.openFile(nornevikUpgradeFile, mActivity);
        cancelUpgradePrompt();
    }

    /**
     * Downloads the package off the main thread and returns "ok" or "err" to onPostExecute.
     */
    class DownloadUpgradePackage extends AsyncTask<String, Integer, String> {
        private HttpDownloader mHttpDownloader;
        /**
         * Set by cancelTask and checked before each attempt and in onPostExecute, so a cancelled
         * task reports no result.
         */
        private boolean mCancel = false;

        @Override
        protected String doInBackground(String... arg0) {
            try {
                File path = new File(Const.UPDATE_DIR);
                if (!path.exists()) {
                    path.mkdirs();
                }
                File file = new File(Const.UPDATE_PATH);
                if (mDialogUpgrade != null) {
                    progressUpgrade.setMax(100);
                }
                // The connecting hint at 0% is the first progress message, which moves mDialogType
                // to PROGRESS.
                sendDownloadMessage(
                        mActivity.getResources().getString(R.string.status_connecting), 0);
                BisonVersionPreference bv_pref = BisonVersionPreference.getInstance();
                // up to three attempts until the downloaded size matches the expected length
                for (int i = 0; i < 3; i++) {
                    // Checked once per attempt, not during a transfer; a cancel mid-transfer
                    // reaches the download through mHttpDownloader.cancel instead.
                    if (mCancel) {
                        return "err";
                    }
                    // A new downloader for each attempt, stored so cancelTask can stop the current
                    // one.
                    mHttpDownloader = NornevikClientHttpApi.getInstance().downloadFile(
                            bv_pref.getFileUrl(), mUpgradeDownloadlistener);

                    // FileOutputStream truncates the file, so each attempt starts from an empty
                    // file.
                    FileOutputStream fos = new FileOutputStream(file);
                    mHttpDownloader.download(fos);
                    if (file.exists()) {
                        // Success requires an exact size match. For example, 4,999,000 bytes
                        // against an expected 5,000,000 deletes the file, waits one second and
                        // retries; after three mismatches the method returns "err".
                        if (bv_pref.getFileLength() == file.length()) {
                            return "ok";
                        }
                        file.delete();
                        Thread.sleep(1000);
                    }
                }
            } catch (Exception e) {
                // Any exception, including an interruption from cancel(true) during the sleep,
                // ends the task with "err".
                e.printStackTrace();
                return "err";
            }
            return "err";
        }

        /**
         * A task stopped through cancelTask posts nothing here.
         */
        protected void onPostExecute(String v) {
            if (!mCancel) {
                if (v.equals("ok")) {
                    mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK);
                } else {
                    mHandler.sendEmptyMessage(HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL);
                }
            }
        };

        /**
         * Sets the flag before stopping the transfer, then cancels the AsyncTask with
         * interruption.
         */
        protected void cancelTask() {
            mCancel = true;
            if (mHttpDownloader != null) {
                mHttpDownloader.cancel();
            }
            super.cancel(true);
        };
    }

    /**
     * One listener serves every attempt; downloadStarted resets the byte count each time.
     */
    class UpgradeDownloadlistener implements DownloadListener {
        long downloadCount = 0l;

        @Override
        public void downloadStarted(long fileSize) {
            downloadCount = 0l;
            sendDownloadMessage(mActivity.getResources().getString(R.string.status_transport), 0);
        }

        @Override
        public void downloadProgress(long size, int progress) {
            downloadCount = size;
            long file_length = BisonVersionPreference.getInstance().getFileLength();
            int progressResult = 0;
            if (file_length != 0) {
                // Computed in long arithmetic, so large files do not overflow. 2,500,000 of
                // 10,000,000 gives 25; an expected length of 0 leaves the value at 0.
                progressResult = (int) (size * 100 / file_length);
            }
            sendDownloadMessage("已经完成" + progressResult + "%", progressResult);
        }

        @Override
        public void downloadEnded() {
            sendDownloadMessage(mActivity.getResources().getString(R.string.status_mapping), 100);
        }
    }

    /**
     * Updates the notification on the calling thread and removes any pending progress message, so
     * the handler draws only the newest value.
     */
    private void sendDownloadMessage(String downloadHint, int progress) {
        updateUpgradeNotification(progress);
        mHandler.removeMessages(HANDLER_DOWNLOAD_PROGRESS);
        Message msg = Message.obtain();
        msg.what = HANDLER_DOWNLOAD_PROGRESS;
        Bundle sdata = new Bundle();
        sdata.putInt("progress", progress);
        sdata.putString("downloadHint", downloadHint);
        msg.setData(sdata);
        mHandler.sendMessage(msg);
    };

    private void showToast(final int msgResId) {
        Nornevik.getInstance().getNornevikHandler().sendToastMsg(msgResId);
    }

    /**
     * Cancels the old notification and builds a new one with a new builder each time. OK gives the
     * progress title at 0%, FAIL the fail title and PROGRESS the ok title.
     */
    public void sendUpgradeNotification(int upgradeStatus) {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) (Nornevik.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE));
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
        mNotificationBuilder = new NotificationCompat.Builder(Nornevik.getInstance());
        mNotificationBuilder.setSmallIcon(com.nornevik.wp.R.drawable.icon);
        Intent intent = new Intent();
        // Tapping sends INTENT_ACTION with "update_notificaton" set to true and
        // "notification_type" set to the status passed in.
        intent.setAction(INTENT_ACTION);
        intent.putExtra("update_notificaton", true);
        intent.putExtra("notification_type", upgradeStatus);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and swaps in the latest
        // extras.
        PendingIntent contentIntent = PendingIntent.getActivity(Nornevik
                .getInstance(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mNotificationBuilder.setContentIntent(contentIntent);
        switch (upgradeStatus) {
            case HANDLER_DOWNLOAD_UPDATE_PACKAGE_OK:
                mNotificationBuilder.setContentTitle(String.format(
                        mActivity.getResources().getString(
                                R.string.bison_veision_upgrade_notification_progress), 0));
                mNotificationBuilder.setProgress(100, 0, false);
                break;
            case HANDLER_DOWNLOAD_UPDATE_PACKAGE_FAIL:
                mNotificationBuilder.setContentTitle(mActivity.getResources().getString(
                        R.string.bison_veision_upgrade_notification_fail));
                break;
            case HANDLER_DOWNLOAD_PROGRESS:
                mNotificationBuilder.setContentTitle(mActivity.getResources().getString(
                        R.string.bison_veision_upgrade_notification_ok));
                break;
        }
        mNotificationManager.notify(NOTIFICATION_ID, mNotificationBuilder.build());
    }

    /**
     * Reuses the builder from the last sendUpgradeNotification and does nothing before the first
     * call. Assigning FLAG_AUTO_CANCEL replaces any other flags, so tapping dismisses the
     * notification.
     */
    private void updateUpgradeNotification(int progress) {
        if (mNotificationManager != null && mNotificationBuilder != null) {
            mNotificationBuilder.setContentTitle(String.format(
                    mActivity.getResources().getString(
                            R.string.bison_veision_upgrade_notification_progress), progress));
            mNotificationBuilder.setProgress(100, progress, false);
            Notification notification = mNotificationBuilder.build();
            notification.flags = Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }

    /**
     * Creates the manager if needed, so this works even if no notification was ever posted.
     */
    public void cancelUpgradeNotification() {
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) (Nornevik.getInstance()
                    .getSystemService(Context.NOTIFICATION_SERVICE));
        }
        mNotificationManager.cancel(NOTIFICATION_ID);
    }
}
