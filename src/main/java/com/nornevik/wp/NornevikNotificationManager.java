/*
 * Posts, updates and cancels the app's status-bar notifications through the system
 * NotificationManager, using a fixed integer id per kind so that a later post with the same id
 * replaces the earlier one. Transfers go through two steps: the update methods lazily build an
 * ongoing progress notification and re-post it with fresh RemoteViews on each call, then
 * downloadDown or uploadDone cancels it, drops the cached object and posts an auto-cancel result
 * notice under the same id. Auto-upload status is a separate ongoing notification whose layout is
 * picked from a state code. The other notify methods post one-shot notices, while exitApp and
 * logout cancel groups of ids.
 */
package com.nornevik.wp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.activity.AutoBackupStatus;
import com.nornevik.wp.activity.SharedFolderAccept;
import com.nornevik.wp.backup.Backup;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.MessageBox;
import com.nornevik.wp.activity.preference.InvitePreference;

public class NornevikNotificationManager {

    /**
     * Tag for the Log calls in autoUploadNotification.
     */
    private static final String TAG = NornevikNotificationManager.class.getName();
    /**
     * Each id is one slot in the tray: notify with an id replaces what is shown there, and cancel
     * removes it. Download and upload use their ids for both the progress notice and the result
     * notice. No method here cancels the two backup ids as a group.
     */
    public static final int NOTIFICATION_ID_UPLOAD = 1;
    public static final int NOTIFICATION_ID_DOWNLOAD = 2;
    public static final int NOTIFICATION_ID_INVITE = 3;
    public static final int NOTIFICATION_ID_MESSAEG = 4;
    public static final int NOTIFICATION_ID_SHAREDFOLDER = 5;
    public static final int NOTIFICATION_ID_BACKUP_FILE = 6;
    public static final int NOTIFICATION_ID_BACKUP_CONTACT = 7;
    public static final int NOTIFICATION_ID_BATTERYLOW_PAUSEALLTASK = 8;
    public static final int NOTIFICATION_ID_PCLOGIN = 9;
    public static final int NOTIFICATION_ID_SHAREDFILE = 10;
    public static final int NOTIFICATION_ID_AUTOUPLOAD = 11;
    

    /**
     * Created on the first getInstance call and kept afterwards, so every caller shares the cached
     * notification fields below.
     */
    private static NornevikNotificationManager mNornevikNotificationManager;

    /**
     * Application context, used for strings, the package name and PendingIntents; keeping it in a
     * static does not hold an activity alive.
     */
    private Context mContext;
    private NotificationManager mNotificationManager;

    /**
     * Cached progress notifications. Null means one must be built by createNotification;
     * closeNotification sets the matching field back to null.
     */
    private Notification notificationDownload;
    private Notification notificationUpload;
    /**
     * Built once by createAutoBackup and reused for every auto-upload update. Each state helper
     * overwrites its icon, and contentView is replaced on every call.
     */
    private Notification notificationAutoBackup;

    /**
     * whether exit the application
     */
    private boolean mExit;

    /**
     * Lazily creates one shared instance. The constructor requires Nornevik.getInstance() to already
     * return an application context.
     */
    public static NornevikNotificationManager getInstance() {
        // There is no locking, so the cached notification fields are meant to be reached through
        // this one instance.
        if (mNornevikNotificationManager == null) {
            mNornevikNotificationManager = new NornevikNotificationManager();
        }
        return mNornevikNotificationManager;
    }

    private NornevikNotificationManager() {
        mContext = Nornevik.getInstance().getApplicationContext();
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * progress is treated as a percentage of a bar whose maximum is 100, and speed is shown as
     * plain text. For example currentFileProgress 3, totalFiles 10, progress 45 draws the bar at
     * 45 and the text "3/10".
     */
    public void updateDownloadNotification(int totalFiles, int currentFileProgress, long progress,
            String speed) {
        if (mExit) {
            return;
        }
        // The notification is built on the first call, or on the first call after downloadDown, so
        // its ticker, icon and click intent are fixed once per run.
        if (notificationDownload == null) {
            String download_info = mContext.getString(R.string.notification_download_info);
            notificationDownload = createNotification(download_info, mContext.getString(R.string.notification_title_download),
                    R.drawable.notification_download, 0);
        }

        // Re-posting under the same id refreshes the existing tray entry in place rather than
        // adding a new one.
        updateNotification(notificationDownload, NOTIFICATION_ID_DOWNLOAD, progress, speed, currentFileProgress, totalFiles);
    }

    /**
     * Ends a download run. If destory is true, only the progress entry is removed and
     * notificationDownload stays cached, so the next update reuses it. Otherwise closeNotification
     * replaces it with a success or failure notice.
     */
    public void downloadDown(int downloadedCount, boolean success, boolean destory) {
        if (mExit) {
            return;
        }
        if (destory) {
            mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
            return;
        }

        String done = mContext.getString(R.string.notification_download_done);
        // The count is placed into the format string, e.g. 5 for five finished files.
        String text = String.format(done, downloadedCount);

        String title = null;
        if (success) {
            title = mContext.getString(R.string.notification_download_ok);
        } else {
            title = mContext.getString(R.string.notification_download_fail);
        }
        // The same string is used as both ticker and body of the result notice.
        closeNotification(NOTIFICATION_ID_DOWNLOAD, text, title, text, success);
    }

    /**
     * Upload counterpart of updateDownloadNotification. Its createNotification call passes 1,
     * keeping its click intent apart from the download one.
     */
    public void updateUploadNotification(int totalFiles, int currentUploadFiles, long progress,
            String speed) {
        if (mExit) {
            return;
        }

        // Built on the first call and after uploadDone, as with downloads.
        if (notificationUpload == null) {
            String uplodaInfo = mContext.getString(R.string.notification_upload_info);
            notificationUpload = createNotification(uplodaInfo, mContext.getString(R.string.notification_title_upload),
                    R.drawable.notification_upload, 1);
        }

        updateNotification(notificationUpload, NOTIFICATION_ID_UPLOAD, progress, speed, currentUploadFiles, totalFiles);
    }

    /**
     * Ends an upload run the same way downloadDown ends a download run, using
     * NOTIFICATION_ID_UPLOAD and notificationUpload.
     */
    public void uploadDone(int uploadedCount, boolean success, boolean destory) {
        if (mExit) {
            return;
        }
        if (destory) {
            mNotificationManager.cancel(NOTIFICATION_ID_UPLOAD);
            return;
        }

        String done = mContext.getString(R.string.notification_upload_done);
        String text = String.format(done, uploadedCount);

        String title = null;
        if (success) {
            title = mContext.getString(R.string.notification_upload_ok);
        } else {
            title = mContext.getString(R.string.notification_upload_fail);
        }
        closeNotification(NOTIFICATION_ID_UPLOAD, text, title, text, success);
    }

    /**
     * Builds the ongoing progress notification for downloads or uploads. N is both the
     * "nornevik.tab" extra and the PendingIntent request code. Download passes 0 and upload passes
     * 1, so the two click intents stay separate PendingIntents. With the same request code,
     * FLAG_UPDATE_CURRENT would let the later one overwrite the other's tab extra.
     */
    private Notification createNotification(String info, String title,int icon, int N) {
        final Notification notification = new Notification(icon,
                info, System.currentTimeMillis());
        // FLAG_ONGOING_EVENT keeps the user from clearing the entry while the transfer runs.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        final RemoteViews remoteView = new RemoteViews(mContext
                .getPackageName(), R.layout.sync_progress);

        remoteView.setImageViewResource(R.id.sync_icon, icon);
        // The bar is determinate (false), starting at 0 of 100, and the speed text stays blank
        // until the first update.
        remoteView.setProgressBar(R.id.sync_progress_bar, 100,
                0, false);
        remoteView.setTextViewText(R.id.sync_progress_text, "");
        remoteView.setTextViewText(R.id.sync_title, title);
        notification.contentView = remoteView;
        
        Intent intent = new Intent(mContext, TaskCategories.class);
        intent.putExtra("nornevik.tab", N);
        // NEW_TASK is needed to start an activity from outside an activity context. CLEAR_TOP
        // brings an existing TaskCategories forward and finishes the activities above it.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // This uses the same component, flags and request code 0 as the battery-low notification's
        // intent. The system therefore treats them as one PendingIntent, and each call refreshes
        // the "nornevik.tab" extra, which is 0 in both.
        notification.contentIntent=  PendingIntent.getActivity(mContext, N, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        return notification;
    }

    /**
     * A new RemoteViews replaces the one from createNotification on every call, so the icon and
     * title must be set again; that is why the method branches on id. Any id other than the
     * download id gets the upload icon and title.
     */
    private void updateNotification(Notification notification, int id, long progress, String speed, int currentFileProgress,
            int totalFiles) {
        // Guards against posting when nothing was built; both callers build the notification
        // first.
        if (notification == null) {
            return;
        }
        final RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
                R.layout.sync_progress);
        remoteView.setProgressBar(R.id.sync_progress_bar, 100, (int) progress,
                false);
        remoteView.setTextViewText(R.id.sync_progress_text, speed);

        remoteView.setTextViewText(R.id.sync_text, currentFileProgress + "/"
                + totalFiles);

        if (id == NOTIFICATION_ID_DOWNLOAD) {
            remoteView.setImageViewResource(R.id.sync_icon, R.drawable.notification_download);
            remoteView.setTextViewText(R.id.sync_title, 
                    mContext.getString(R.string.notification_title_download));
        } else {
            remoteView.setImageViewResource(R.id.sync_icon, R.drawable.notification_upload);
            remoteView.setTextViewText(R.id.sync_title,
                    mContext.getString(R.string.notification_title_upload));
        }
        notification.contentView = remoteView;
        // Same id as the earlier post, so the tray entry updates instead of stacking.
        mNotificationManager.notify(id, notification);
    }

    /**
     * The ongoing entry is cancelled first, then a fresh auto-cancel notice goes out under the
     * same id. The cached field is cleared so the next transfer rebuilds a progress notification
     * with a new timestamp. Any id other than the download id clears notificationUpload.
     */
    private Notification closeNotification(int id, String info, String title, String text, boolean success) {
        mNotificationManager.cancel(id);
        if (id == NOTIFICATION_ID_DOWNLOAD) {
            notificationDownload = null;
        }
        else {
            notificationUpload = null;
        }

        // The icon shows the outcome: the done drawable on success, the failure drawable
        // otherwise.
        final Notification notification = new Notification(success ? R.drawable.notification_done
                : R.drawable.notification_failure, info, System.currentTimeMillis());
        // FLAG_AUTO_CANCEL removes the notice once the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        final PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, MainActivity.newInstanceWithTab(mContext, "nornevikTAB_FILE_MAIN", 0),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Uses the standard title-and-text layout instead of the custom sync_progress view, so the
        // result notice has no progress bar.
        notification.setLatestEventInfo(mContext, title, info, contentIntent);
        mNotificationManager.notify(id, notification);
        return notification;
    }

    /**
     * Cancels any id; unknown or already-removed ids cause no error in the system service.
     */
    public void cancel(int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
        }
    }
    
    /**
     * Removes only the two transfer entries. The cached transfer notifications stay set, and the
     * auto-upload entry is left in place.
     */
    public void exitApp() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID_DOWNLOAD);
            mNotificationManager.cancel(NOTIFICATION_ID_UPLOAD);
        }
    }

    /**
     * Clears the notices tied to the signed-in account, including the ongoing auto-upload entry.
     * Transfer and backup entries are not touched.
     */
    public void logout() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID_INVITE);
            mNotificationManager.cancel(NOTIFICATION_ID_MESSAEG);
            mNotificationManager.cancel(NOTIFICATION_ID_SHAREDFOLDER);
            mNotificationManager.cancel(NOTIFICATION_ID_BATTERYLOW_PAUSEALLTASK);
            mNotificationManager.cancel(NOTIFICATION_ID_PCLOGIN);
            mNotificationManager.cancel(NOTIFICATION_ID_SHAREDFILE);
            mNotificationManager.cancel(NOTIFICATION_ID_AUTOUPLOAD);
            
        }
    }

    /**
     * One-shot notice; tapping it opens InvitePreference in a new task, and the flag removes it
     * from the tray.
     */
    public void notifyInvite() {
        final Notification notification = new Notification(R.drawable.notification_message,
                mContext.getString(R.string.invited_title), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, new Intent(mContext, InvitePreference.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.setLatestEventInfo(mContext,
                mContext.getString(R.string.invited_title),
                mContext.getString(R.string.invited_promote_message),
                contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_INVITE, notification);
    }

    /**
     * A null message is ignored. The ticker is the generic push title, while the message's title
     * and twotitle become the visible title and body. A newer message replaces the older one
     * because both use one id.
     */
    public void notifyMessage(NornevikContent.Message message) {
        if (message == null) {
            return;
        }
        String text = mContext.getString(R.string.push_message_title);
        Notification sNotification = new Notification(R.drawable.notification_message,
                text, System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, MessageBox.actionMessageBox(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT);
        sNotification.setLatestEventInfo(mContext, message.title, message.twotitle, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_MESSAEG, sNotification);
    }

    public void notifySharedFolderMessage(SharedInfo sharedInfo) {
        // Nothing is posted when the shared-folder list is missing or empty, so the count below is
        // at least 1.
        if (sharedInfo == null || sharedInfo.getSharedInfo() == null ||
                sharedInfo.getSharedInfo().size() == 0) {
            return;
        }
        String notify_share_folder = mContext.getString(R.string.notify_share_folder_message);
        // The number of shared folders goes into the string, e.g. 3 pending folders formats with
        // 3.
        String notify_message = String.format(notify_share_folder, sharedInfo.getSharedInfo().size());
        Notification sNotification = new Notification(R.drawable.notification_message,
                notify_message, System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, SharedFolderAccept.actionSharedFolderAccept(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT);
        sNotification.setLatestEventInfo(mContext, mContext.getString(R.string.notification_share_folder),
                notify_message, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_SHAREDFOLDER, sNotification);
    }
    
    /**
     * Same pattern as notifySharedFolderMessage, but it counts the shared-file list and opens the
     * file-accept screen.
     */
    public void notifySharedFileMessage(SharedInfo sharedInfo) {
        if (sharedInfo == null || sharedInfo.getSharedFileInfo() == null ||
                sharedInfo.getSharedFileInfo().size() == 0) {
            return;
        }
        String notify_shared_file = mContext.getString(R.string.notify_shared_file_message);
        String notify_message = String.format(notify_shared_file, sharedInfo.getSharedFileInfo().size());
        Notification sNotification = new Notification(R.drawable.notification_message,
                notify_message, System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, SharedFolderAccept.actionSharedFileAccept(mContext),
                PendingIntent.FLAG_UPDATE_CURRENT);
        sNotification.setLatestEventInfo(mContext, mContext.getString(R.string.notification_share_file),
                notify_message, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_SHAREDFILE, sNotification);
    }
    /**
     * Battery-low notice whose body is null, so only the title line carries text.
     */
    public void notifyBatterylowPauseAllTaskMessage() {
        Notification sNotification = new Notification(R.drawable.notification_message,
                mContext.getString(R.string.notify_batterylow_pausealltask_message), System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        
        Intent intent = new Intent(mContext, TaskCategories.class);
        intent.putExtra("nornevik.tab", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // Because FLAG_UPDATE_CURRENT rewrites the extras of the matching PendingIntent, a
        // different tab value here would also change where a tap on the ongoing download
        // notification leads.
        PendingIntent contentIntent=  PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        sNotification.setLatestEventInfo(mContext, mContext.getString(R.string.notify_batterylow_pausealltask_message),
                null, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_BATTERYLOW_PAUSEALLTASK, sNotification);
    }
    
    /**
     * 备份文件通知栏提示
     */
    public void notifyBackupFileMessage() {
        // Auto-cancel notice that opens the screen built by Backup.actionBackup with the arguments
        // shown.
        Notification sNotification = new Notification(R.drawable.notification_message,
                mContext.getString(R.string.notification_backup), System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, Backup.actionBackup(mContext, 2, 0),
                PendingIntent.FLAG_UPDATE_CURRENT);

        String notify_message = mContext.getString(R.string.backup_notify_info);
        sNotification.setLatestEventInfo(mContext, mContext.getString(R.string.notification_backup),
                notify_message, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_BACKUP_FILE, sNotification);
    }

    public void notifyBackupContactMessage() {
    }

    /**
     * PC端登录事件通知
     */
    public void notifyPcloginMessage() {
        // The push title serves as both ticker and title, and the PC-login text is the body;
        // tapping it opens MainActivity on the file tab.
        String text = mContext.getString(R.string.push_message_title);
        Notification sNotification = new Notification(R.drawable.notification_message,
                text, System.currentTimeMillis());
        sNotification.flags |= Notification.FLAG_AUTO_CANCEL;
        PendingIntent contentIntent = PendingIntent.getActivity(
                mContext, 0, MainActivity.newInstanceWithTab(mContext, "nornevikTAB_FILE_MAIN", 0),
                PendingIntent.FLAG_UPDATE_CURRENT);
        String notify_message = mContext.getString(R.string.push_pclogin_message);
        sNotification.setLatestEventInfo(mContext, mContext.getString(R.string.push_message_title),
                notify_message, contentIntent);

        mNotificationManager.notify(NOTIFICATION_ID_PCLOGIN, sNotification);
    }
    
    /**
     * Every call is logged with its arguments before any check, including calls that return early
     * because of mExit or the user setting.
     */
    public void autoUploadNotification(int state, long progressSize, long totalSize,
            int uploadCount, int needUploadCount) {
        Log.info(TAG, "autoUploadNotification status=" + state + ", progressSize=" + progressSize
                + ", totalSize=" + totalSize + ", uploadCount=" + uploadCount
                + ", unUploadCount=" + needUploadCount);
        if (mExit) {
            return;
        }
        /** is open notify auto backup */
        if (!AutoBackupUtil.getInstance().isOpenNotifyAutoBackup()) {
            return;
        }
        // Logs the current call stack on every update that passes the checks.
        Log.stackTrace(TAG);
        Log.info(TAG, "autoUploadNotification == 1");
        // Built lazily and kept, so the timestamp and click intent stay those of the first call.
        if (notificationAutoBackup == null) {
            notificationAutoBackup = createAutoBackup();
        }

        // A new RemoteViews is made for each update, and each state helper must set every text and
        // visibility it relies on, because nothing carries over from the previous view.
        final RemoteViews remoteView = new RemoteViews(mContext.getPackageName(),
                R.layout.autobackup_notification);
        // 1: scanning, 2: uploading, 3: space full, otherwise waiting
        switch (state) {
        case 1: {
            autoUploadScanning(remoteView);
            break;
        }
        case 2: {
            refreshAutoUploadProgress(remoteView, totalSize, progressSize, needUploadCount);
            break;
        }
        case 3: {
            userSpaceFull(remoteView, uploadCount, needUploadCount);
            break;
        }
        default: {
            autoUploadWait(remoteView, uploadCount, needUploadCount);
            break;
        }
        }
        // Posting under the same id refreshes the ongoing entry in place.
        notificationAutoBackup.contentView = remoteView;
        mNotificationManager.notify(NOTIFICATION_ID_AUTOUPLOAD, notificationAutoBackup);
        Log.info(TAG, "autoUploadNotification == 2");
    }

    /**
     * FLAG_NO_CLEAR together with FLAG_ONGOING_EVENT keeps the entry up until code cancels its id,
     * as logout or cancel do. The click opens AutoBackupStatus with argument 1.
     */
    private Notification createAutoBackup() {
        Notification notification = new Notification(R.drawable.notification_message,
                mContext.getString(R.string.setting_autobackup_photo), System.currentTimeMillis());
        notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0,
                AutoBackupStatus.actionAutoBackupStatus(mContext, 1),
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        return notification;
    }

    /**
     * Scanning state shows the message line and hides the progress group. Every helper sets both
     * visibilities so that only one of the two is shown at a time.
     */
    private void autoUploadScanning(RemoteViews remoteView) {
        remoteView.setTextViewText(R.id.autobackup_notification_title,
                mContext.getString(R.string.autobackup_status_local_status_scan));
        remoteView.setTextViewText(R.id.autobackup_notification_message,
                mContext.getString(R.string.autobackup_status_local_status_uploading_3));
        remoteView.setViewVisibility(R.id.autobackup_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autobackup_progress_view, View.GONE);
        notificationAutoBackup.icon = R.drawable.notification_autoupload;
    }

    private void refreshAutoUploadProgress(RemoteViews remoteView, long totalSize,
            long progressSize, int needUploadCount) {
        int progress = 0;
        if (totalSize != 0) {
            // The multiplication is done in long before the division. For example progressSize 30
            // and totalSize 120 give 3000 / 120 = 25. A totalSize of 0 leaves progress at 0 and
            // avoids dividing by zero.
            progress = (int) ((progressSize * 100) / totalSize);
        }
        
        String format = mContext.getString(R.string.autobackup_notification_title_uploading);
        String title = mContext.getString(R.string.autobackup_notification_title_unupload);
        remoteView.setTextViewText(R.id.autobackup_notification_title, format);
        // The count of files still waiting is placed into the unupload format string beside the
        // bar.
        remoteView.setTextViewText(R.id.autobackup_notification_progress_message,
                String.format(title, needUploadCount));
        remoteView.setProgressBar(R.id.autobackup_notification_progress, 100, progress, false);
        remoteView.setViewVisibility(R.id.autobackup_notification_message, View.GONE);
        remoteView.setViewVisibility(R.id.autobackup_progress_view, View.VISIBLE);

        // The upload icon marks active transfer; the other states use the auto-upload icon.
        notificationAutoBackup.icon = R.drawable.notification_upload;
    }

    private void userSpaceFull(RemoteViews remoteView, int uploadCount, int needUploadCount) {
        // With nothing uploaded yet, the title uses the one-argument unupload format with the
        // pending count. Otherwise it uses the two-argument needupload format, e.g. 4 uploaded and
        // 6 pending.
        if (uploadCount == 0) {
            String title = mContext.getString(R.string.autobackup_notification_title_unupload);
            remoteView.setTextViewText(R.id.autobackup_notification_title,
                    String.format(title, needUploadCount));
        } else {
            String needUpload = mContext
                    .getString(R.string.autobackup_notification_title_needupload);
            remoteView.setTextViewText(R.id.autobackup_notification_title,
                    String.format(needUpload, uploadCount, needUploadCount));
        }
        String spaceFull = mContext.getString(R.string.autobackup_status_space_full);
        remoteView.setTextViewText(R.id.autobackup_notification_message, spaceFull);
        remoteView.setViewVisibility(R.id.autobackup_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autobackup_progress_view, View.GONE);
        notificationAutoBackup.icon = R.drawable.notification_autoupload;
    }

    /**
     * Three outcomes: no pending and none uploaded shows the no-media text; no pending but some
     * uploaded shows the uploaded title; any pending count shows uploaded and pending numbers with
     * a prompt.
     */
    private void autoUploadWait(RemoteViews remoteView, int uploadCount, int needUploadCount) {
        if (needUploadCount == 0) {
            if (uploadCount == 0) {
                remoteView.setTextViewText(R.id.autobackup_notification_title,
                        mContext.getString(R.string.autobackup_notification_title_nomedia));
                remoteView.setTextViewText(R.id.autobackup_notification_message,
                        mContext.getString(R.string.autobackup_notification_message_noneedupload));
            } else {
                remoteView.setTextViewText(R.id.autobackup_notification_title,
                        mContext.getString(R.string.autobackup_notification_title_uploaded));
                remoteView.setTextViewText(R.id.autobackup_notification_message,
                        mContext.getString(R.string.autobackup_notification_message));
            }
        } else {
            String needUpload = mContext
                    .getString(R.string.autobackup_notification_title_needupload);
            remoteView.setTextViewText(R.id.autobackup_notification_title,
                    String.format(needUpload, uploadCount, needUploadCount));
            remoteView.setTextViewText(R.id.autobackup_notification_message,
                    mContext.getString(R.string.autobackup_notification_message_prompt));
        }
        // The message line is always shown and the progress group hidden, undoing what a previous
        // uploading state displayed.
        remoteView.setViewVisibility(R.id.autobackup_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autobackup_progress_view, View.GONE);

        notificationAutoBackup.icon = R.drawable.notification_autoupload;
    }
}
