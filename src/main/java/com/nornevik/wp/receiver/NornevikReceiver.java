/*
 * Dispatches broadcasts by action to the app's singletons. Battery and power changes drive
 * AutoUploadManager, and media changes and logout requests go to the running NornevikService.
 * Message, upload-queue and alarm broadcasts become notifications through
 * NornevikNotificationManager. The login flag is read once per broadcast and gates most branches,
 * with the reminder alarm the one case shown only to logged-out users. NorneVikApp.mCurrentBattery
 * is written here, while mIsBattery is only read, to tell a change in charging state from a plain
 * level update.
 */
package com.nornevik.wp.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.contentobserver.MediaObserver;
import com.nornevik.android.library.legacy.service.NornevikService;
import com.nornevik.android.library.legacy.service.NornevikServiceManager;
import com.nornevik.android.library.legacy.uploadtask.UploadTask;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.message.controller.MessageController;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.notification.NornevikNotificationManager;
import com.nornevik.wp.util.BackgroundNotificationAlarm;

import java.util.ArrayList;
import java.util.List;

/**
 * The one app-wide receiver that Nornevik registers: battery and power for auto upload, new media,
 * new shared-folder invitations, the end of the upload queue, the forced logout and the reminder alarm for logged-out users,
 * SD card removal.
 */
public class NornevikReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action matches no branch, so it is dropped before the user info
        // is read.
        if (action == null) {
            return;
        }
        boolean login = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin();
        if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
            // The level extra defaults to 100 when absent and is stored as received, not divided
            // by the scale extra.
            NorneVikApp.mCurrentBattery = intent.getIntExtra("level", 100);
            int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // A full battery still counts as charging: with status FULL and mIsBattery already
            // true, the branch below reaches batteryChanged rather than batteryEnd.
            boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL;
            // mIsBattery holds the last known state; only a mismatch with the current charging
            // state is reported as a start or an end, and a match, such as charging while
            // mIsBattery is already true, is a plain level change.
            if (charging && !NorneVikApp.mIsBattery) {
                AutoUploadManager.getInstance().batteryStart();
            } else if (!charging && NorneVikApp.mIsBattery) {
                AutoUploadManager.getInstance().batteryEnd();
            } else {
                AutoUploadManager.getInstance().batteryChanged();
            }
        } else if (Intent.ACTION_POWER_CONNECTED.equals(action)) {
            AutoUploadManager.getInstance().batteryStart();
        } else if (Intent.ACTION_POWER_DISCONNECTED.equals(action)) {
            AutoUploadManager.getInstance().batteryEnd();
        } else if (MediaObserver.ACTION_BROADCAST_MEDIACHANGE.equals(action)) {
            // The service may not be available yet (null), in which case new media is not queued
            // for upload from here.
            NornevikService service = NornevikServiceManager.getInstance().getNornevikService();
            if (login && service != null && AutoBackupUtil.getInstance().isOpenAutoBackup()) {
                service.autoUploadCommand(false);
            }
        } else if (Common.ACTION_BROADCAST_LOGOUT.equals(action)
                || Common.ACTION_BROADCAST_LOGOUT_NOTIFICATION.equals(action)) {
            NornevikService service = NornevikServiceManager.getInstance().getNornevikService();
            // The instanceof check rules out a null service and selects this app's service
            // subclass, which provides logout; a user already logged out gets neither a second
            // logout nor the notice.
            if (login && service instanceof com.nornevik.wp.service.NornevikService) {
                ((com.nornevik.wp.service.NornevikService) service).logout(true, false);
                if (Common.ACTION_BROADCAST_LOGOUT_NOTIFICATION.equals(action)) {
                    NornevikNotificationManager.getInstance().notifyLogoutMessage();
                }
            }
        } else if (BackgroundNotificationAlarm.ACTION_NORNEVIK_NOTIFICATION.equals(action)) {
            // The backup reminder is only for users who are not signed in; for a signed-in user
            // the alarm does nothing here.
            if (!login) {
                NornevikNotificationManager.getInstance().notifyNornevikBackupTips(
                        NornevikAppRuntime.getInstance().getNornevikPreference().getNornevikBackup());
            }
        } else if (MessageController.ACTION_BROADCAST_MESSAGEBOXCHANGE.equals(action)) {
            // the shared-folder invitations a fetch has just stored
            String[] ids = intent.getStringArrayExtra(MessageController.KEY_INSERTED_SHARED);
            if (login && ids != null) {
                List<MessageModel> msgs = new ArrayList<MessageModel>();
                // Each id is looked up by its server id; an empty id array still calls
                // notifySharedMessages with an empty list.
                for (String id : ids) {
                    msgs.add(MessageModel.getWithServId(id));
                }
                NornevikNotificationManager.getInstance().notifySharedMessages(msgs);
            }
        } else if (UploadTask.ACTION_BROADCAST_UNUPLOADTASK.equals(action)) {
            // a sign-out stops the queue (UploadTask.onDestroy) before it clears the user: no upload finished then
            if (login && !intent.getBooleanExtra(UploadTask.EXTRA_STOPPED, false)) {
                NornevikNotificationManager.getInstance().notifyUploadFinish(); // the upload queue has ended
            }
        } else if (Intent.ACTION_MEDIA_EJECT.equals(action)) {
            // Ejecting the SD card pauses every task whatever the login state, as long as the
            // service exists.
            NornevikService service = NornevikServiceManager.getInstance().getNornevikService();
            if (service != null) {
                service.pauseAllTask();
            }
        }
    }
}
