/*
 * Turns the automatic backup switch and its notification switch on or off in the user preference,
 * saves each change, and redraws the backup progress notification. Opening backup posts an "E22"
 * tracking event, saves the flags, asks the service to run its upload command if the service
 * exists, and then refreshes the notification. Closing backup stops the upload manager and cancels
 * notification 11. notifyAutoBackup reads the status, counts and progress from the upload manager
 * and entity singletons, and draws only when the inherited notify check passes.
 */
package com.nornevik.wp.util;

import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadEntity;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.statistics.lib.Statistics;
import com.nornevik.wp.notification.NornevikNotificationManager;

public class AutoUploadUtil extends AutoBackupUtil {

    public static void openAutoBackup(boolean openNotification) {
        Statistics.getInstance().setEvent("E22");
        Statistics.getInstance().setHappened_at(System.currentTimeMillis());
        Statistics.getInstance().asyncPostTrackData();
        UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
                .getUserInfoPreference();
        mUserInfoPref.getAutoBackupSettingInfo().setOpenAutoBackup(true);
        // When openNotification is false, the notify flag is left at whatever value it had before.
        if (openNotification)
            mUserInfoPref.getAutoBackupSettingInfo().setNotifyBackup(true);
        // A single save writes both flags set above.
        mUserInfoPref.save();
        // With no service instance, no upload command is sent, but the flag is still saved and the
        // notification is still refreshed.
        if (NornevikServiceManager.getInstance().getNornevikService() != null)
            NornevikServiceManager.getInstance().getNornevikService()
                    .autoUploadCommand(false);
        notifyAutoBackup();
    }

    public static void closeAutoBackup() {
        UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
                .getUserInfoPreference();
        mUserInfoPref.getAutoBackupSettingInfo().setOpenAutoBackup(false);
        mUserInfoPref.save();
        AutoUploadManager.getInstance().stopUpload();
        // This is the same notification id that closeAutoBackupNotification cancels.
        NornevikNotificationManager.getInstance().cancel(11);
    }

    public static void openAutoBackupNotification() {
        UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
                .getUserInfoPreference();
        mUserInfoPref.getAutoBackupSettingInfo().setNotifyBackup(true);
        mUserInfoPref.save();
        notifyAutoBackup();
    }

    public static void closeAutoBackupNotification() {
        UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
                .getUserInfoPreference();
        // Only the notification is removed here; auto backup itself stays on and the upload goes
        // on.
        mUserInfoPref.getAutoBackupSettingInfo().setNotifyBackup(false);
        mUserInfoPref.save();
        NornevikNotificationManager.getInstance().cancel(11);
    }

    public static void notifyAutoBackup() {
        if (getInstance().isOpenNotifyAutoBackup()) {
            int status = AutoUploadManager.getInstance()
                    .getAutoUploadStatus();
            int uploadCount = AutoUploadEntity.getInstance()
                    .getTatolUploadNumber();
            int unUploadCount = AutoUploadEntity.getInstance()
                    .getUnUploadNumber();
            long progressSize = AutoUploadEntity.getInstance()
                    .getCurrentUploadTaskProgress();
            // For any status other than 2, totalSize stays 0 when it is passed to the
            // notification.
            long totalSize = 0;
            // status 2: a task is currently uploading
            if (status == 2) {
                NornevikContent.AutoUploadTask sTask = AutoUploadEntity
                        .getInstance().getCurrentUploadTask();
                // If no current task exists while uploading, 100 is used as the total, so a
                // progress of 40 reads as 40 of 100.
                if (sTask == null) {
                    totalSize = 100;
                } else {
                    totalSize = sTask.mFileSize;
                }
            }
            NornevikNotificationManager.getInstance().autoUploadNotification(
                    status, progressSize, totalSize, uploadCount, unUploadCount);
        }
    }

}
