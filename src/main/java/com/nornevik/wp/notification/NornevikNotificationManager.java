/*
 * Posts, replaces and clears the app's status-bar notifications for transfers, backup tips,
 * membership expiry, pushed and shared messages, logout and automatic photo upload, all through
 * one lazily created singleton. getInstance builds the instance from the application context and
 * registers it on the event bus, so download finish, error, connectivity pause and resume, and
 * new-task events reach the @Subscribe handlers, which map them onto the notify methods. Each kind
 * of notification owns a fixed id, and posting under an id replaces whatever was shown there, so
 * the ids decide which notifications can coexist. Automatic upload reuses one cached Notification
 * whose custom RemoteViews layout is rebuilt on every status report.
 */
package com.nornevik.wp.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.widget.RemoteViews;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoBackupUtil;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.message.controller.MessageController;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.message.model.SharedMsgModel;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.transfer.TransferTaskPauseByConnectivityEvent;
import com.nornevik.android.library.transfer.TransferTaskResumeByConnectivityEvnet;
import com.nornevik.android.library.transfer.download.event.DownloadAddTaskEvent;
import com.nornevik.android.library.transfer.download.event.DownloadAllTaskFinishEvent;
import com.nornevik.android.library.transfer.download.event.DownloadTaskErrorEvent;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;
import com.nornevik.wp.Main;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.AutoUploadActivity;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.UserInfoDetail;
import com.nornevik.wp.activity.entrance.Welcome;
import com.nornevik.wp.message.MessageContentActivity;
import com.nornevik.wp.message.MessageListActivity;
import com.nornevik.wp.upload.contact.ContactManager;
import com.nornevik.wp.util.BackgroundNotificationAlarm;
import com.nornevik.wp.util.Common;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class NornevikNotificationManager {

    /**
     * Slot for the alternating backup-photos / free-space tip; logout() does not cancel this id,
     * so the tip outlives a logout.
     */
    public static final int NOTIFICATION_ID_BACK_UP_TIPS = 14;

    /**
     * Slot for the ongoing automatic upload notification that autoUploadNotification keeps
     * refreshing.
     */
    public static final int NOTIFICATION_ID_AUTOUPLOAD = 11;

    /**
     * Shared by notifyMessage, notifyMessages and notifySharedMessages, so a newer message list or
     * shared-folder notice replaces the older one.
     */
    public static final int NOTIFICATION_ID_MESSAGEBOX = 12;

    public static final int NOTIFICATION_ID_VIP_EXPIRE = 13;

    /**
     * Used by both push variants and by the logout message, so at most one of them is visible at a
     * time.
     */
    public static final int NOTIFICATION_ID_CMNSPUSH = 15;

    /**
     * Same value as NOTIFICATION_ID_CMNSPUSH (15): a logout notice and a push notification occupy
     * one slot, and cancelling either id clears both.
     */
    public static final int NOTIFICATION_ID_LOGOUT = NOTIFICATION_ID_CMNSPUSH;

    /**
     * Single slot for every transfer status (finish, error, pause, resume), so a new status always
     * displaces the previous one.
     */
    public static final int NOTIFICATION_ID_GLOBAL_TRANSPORT = 20;

    private static final String TAG = NornevikNotificationManager.class.getName();

    /**
     * Process-wide singleton; getInstance creates it on demand and shutdown resets it to null.
     */
    private static NornevikNotificationManager mNornevikNotificationManager;

    /**
     * Created once by createAutoBackup on the first enabled upload report and reused afterwards;
     * only its contentView changes between reports.
     */
    private Notification notificationAutoBackup;

    private NotificationManager mNotificationManager;

    /**
     * Application context taken in the constructor, used for strings, resources, PendingIntents
     * and RemoteViews package name.
     */
    private Context mContext;

    public static NornevikNotificationManager getInstance() {
        if (mNornevikNotificationManager == null) {
            mNornevikNotificationManager = new NornevikNotificationManager();
            EventBus.getInstance().register(mNornevikNotificationManager);
        }
        return mNornevikNotificationManager;
    }

    /**
     * Takes the application context rather than any caller's context, so the long-lived singleton
     * holds no reference to an activity.
     */
    private NornevikNotificationManager() {
        mContext = Nornevik.getInstance().getApplicationContext();
        if (mNotificationManager == null) {
            mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Unregisters the current instance from the event bus and clears the static reference; the
     * transfer events stop producing notifications until getInstance is called again.
     */
    public void shutdown() {
        EventBus.getInstance().unregister(mNornevikNotificationManager);

        mNornevikNotificationManager = null;
    }

    /**
     * Clears every slot tied to a signed-in session (upload, messages, expiry, push/logout,
     * transfer). The backup tip id 14 is deliberately outside this list in the shown code and
     * stays on screen.
     */
    public void logout() {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(NOTIFICATION_ID_AUTOUPLOAD);
            mNotificationManager.cancel(NOTIFICATION_ID_MESSAGEBOX);
            mNotificationManager.cancel(NOTIFICATION_ID_VIP_EXPIRE);
            mNotificationManager.cancel(NOTIFICATION_ID_CMNSPUSH);
            mNotificationManager.cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);
        }
    }

    /**
     * Null-guarded wrapper used by every method here that needs to clear one slot.
     */
    public void cancel(int id) {
        if (mNotificationManager != null) {
            mNotificationManager.cancel(id);
        }
    }

    /**
     * Bus callback: all downloads done, so the transfer slot switches to the finished status.
     */
    @Subscribe
    public void onReceivedDownloadFinishEvent(final DownloadAllTaskFinishEvent event) {
        notifyDownloadFinish();
    }

    /**
     * Bus callback: any download task error replaces the transfer slot with the error status.
     */
    @Subscribe
    public void onReceivedDownloadErrorEvent(final DownloadTaskErrorEvent event) {
        notifyTransferError();
    }

    /**
     * Bus callback: a connectivity-caused pause is reported through the generic
     * notifyDownloadPause text.
     */
    @Subscribe
    public void onReceivedDownloadPauseByConnEvent(final TransferTaskPauseByConnectivityEvent event) {
        notifyDownloadPause();
    }

    /**
     * Bus callback: connectivity returning is reported through the generic notifyDownloadResume
     * text.
     */
    @Subscribe
    public void onReceivedDownloadResumedByConnEvnet(final TransferTaskResumeByConnectivityEvnet evnet) {
        notifyDownloadResume();
    }

    /**
     * Bus callback: adding a download task clears whatever finished, error or pause status is
     * showing, and posts nothing new.
     */
    @Subscribe
    public void onReceivedNewTaskEvent(final DownloadAddTaskEvent event) {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);
    }

    /**
     * Posts the download-finished status in the transfer slot; tapping opens MainActivity on the
     * transport tab with index 0.
     */
    public void notifyDownloadFinish() {
        // Removes the previous transfer status before posting this one in the same id.
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_download_finish);
        String prompt = mContext.getString(R.string.notification_download_finish_prompt);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        // Tab index 0 is used here and by the error, pause and resume notices; only
        // notifyUploadFinish passes 1.
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        // Request code 0 with FLAG_UPDATE_CURRENT: if an equal PendingIntent already exists, its
        // extras are replaced by this intent's rather than a new one being created.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // Auto-cancel makes the notification disappear when the user taps it.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Same shape as notifyDownloadFinish but with upload texts and tab index 1; unlike the
     * download variants it is not wired to any bus event here and must be called directly.
     */
    public void notifyUploadFinish() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_upload_finish);
        String prompt = mContext.getString(R.string.notification_upload_finish_prompt);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 1);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Posts the transfer error status; the prompt tells the user to look at the transfer tab,
     * which the tap opens at index 0.
     */
    public void notifyTransferError() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_transfer_error);
        String prompt = mContext.getString(R.string.notification_transfer_look_for_detail);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Posts the paused status in the transfer slot; reached from the connectivity pause event as
     * well as direct calls.
     */
    public void notifyDownloadPause() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_transfer_pause);
        String prompt = mContext.getString(R.string.notification_transfer_look_for_detail);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Posts the resumed status in the transfer slot, replacing any pause notice shown before.
     */
    public void notifyDownloadResume() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_transfer_resume);
        String prompt = mContext.getString(R.string.notification_transfer_look_for_detail);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Posts to the transfer slot using the download-finished title and prompt strings, and opens
     * the transport tab at index 0 when tapped.
     */
    public void nofityDownloadPauseByConnectivity() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_download_finish);
        String prompt = mContext.getString(R.string.notification_download_finish_prompt);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Posts to the transfer slot with the download-finished title and prompt, exactly as the
     * method above does.
     */
    public void nofityDownloadResumeByConnectivity() {
        cancel(NOTIFICATION_ID_GLOBAL_TRANSPORT);

        String title = mContext.getString(R.string.notification_download_finish);
        String prompt = mContext.getString(R.string.notification_download_finish_prompt);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = MainActivity.newInstanceWithTab(mContext, "nornevik_transport", 0);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setTicker(title).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_GLOBAL_TRANSPORT, mBuilder.build());
    }

    /**
     * Chooses between two tips from a stored counter, posts it in the backup-tip slot, then
     * advances the counter by 4 and re-arms the background alarm. The backup-photo tip shows when
     * isBackup % 4 == 1 and isBackup / 4 is even; for example 1 and 9 show it, 5 gives the
     * free-space tip. Since each call adds 4, a counter with remainder 1 alternates between the
     * two tips on successive calls (1, 5, 9, ...), while any other remainder always yields the
     * free-space tip.
     */
    public void notifyNornevikBackupTips(int isBackup) {
        boolean isShowBackup;
        // isBackup == 1 is the only value matching this branch; trace: 1 / 4 = 0 and 1 % 4 = 1.
        if ((isBackup / 4) == 0 && (isBackup % 4 == 1)) {
            isShowBackup = true;
        } else if ((isBackup % 4 == 1) && ((isBackup / 4) % 2) == 0) {
            isShowBackup = true;
        } else {
            isShowBackup = false;
        }
        if (isShowBackup) { // 备份照片代码
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kb_ic_notification_message);
            // Live counts of contacts and images are read at posting time and formatted into the
            // prompt, so the numbers reflect the device when the tip fires.
            int contact_count = ContactManager.getContactCount(mContext);
            int image_count = Common.getImageMediaCount();
            String title = mContext.getString(R.string.notification_title_back_up_image_contact);
            String prompt = mContext.getString(R.string.notification_prompt_back_up_image_contact, image_count,
                    contact_count);
            Intent resultIntent = new Intent(mContext, Main.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                    R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(
                    prompt).setAutoCancel(true).setContentIntent(resultPendingIntent);

            mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID_BACK_UP_TIPS, mBuilder.build());
        } else { // 提示2T空间

            // The free-space branch needs no counts; it uses only fixed title and prompt strings.
            String title = mContext.getString(R.string.notification_title_free_space);
            String prompt = mContext.getString(R.string.notification_prompt_2T_free_space);
            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kb_ic_notification_message);
            Intent resultIntent = new Intent(mContext, Main.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                    R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(
                    prompt).setAutoCancel(true).setContentIntent(resultPendingIntent);

            mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID_BACK_UP_TIPS, mBuilder.build());
        }
        // Runs after either branch, so the counter always advances and the next call sees the
        // other half of the alternation.
        NornevikPreference kp = NornevikAppRuntime.getInstance().getNornevikPreference();
        // Adding 4 keeps the remainder mod 4 unchanged and increases the quotient by one, which
        // flips its parity for the next check.
        kp.setNornevikBackup(isBackup + 4);
        long detailLastNotify = System.currentTimeMillis();
        // Records when this tip was posted, in milliseconds since the epoch.
        kp.setLastNotifyCation(detailLastNotify);
        // Persists the counter and timestamp written above through the preference object obtained
        // for mContext.
        NornevikPreference.getInstance(mContext).save();
        // Schedules the next background notification alarm, passing 4 and the base context of the
        // app instance.
        BackgroundNotificationAlarm.setAlarm(4, NorneVikApp.getInstance()
                .getBaseContext());

    }

    /**
     * Posts the membership-expiry notice in its own slot; tapping opens UserInfoDetail.
     */
    public void notifyVipExpire() {
        String title = mContext.getString(R.string.notification_title_vip_expire);
        String prompt = mContext.getString(R.string.notification_prompt_vip_expire);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kb_ic_notification_message);
        Intent resultIntent = new Intent(mContext, UserInfoDetail.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setContentTitle(title).setContentText(prompt)
                .setAutoCancel(true).setContentIntent(resultPendingIntent);

        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;
        mNotificationManager.notify(NOTIFICATION_ID_VIP_EXPIRE, mBuilder.build());
    }

    /**
     * Posts a push notification whose tap opens the given url through an ACTION_VIEW intent, so
     * any app that handles the url's scheme can receive it. After posting, the message controller
     * is asked to refresh so in-app message lists catch up with the push.
     */
    public void notifyCmnsPush(String title, String prompt, String url) {
        String tickerText = mContext.getString(R.string.push_message_title);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the intent start an activity from outside an activity context; CLEAR_TOP
        // pops activities above an existing instance of the target.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        // CATEGORY_DEFAULT is added so activities with the default category in their filter can
        // match the implicit intent.
        resultIntent.addCategory(Intent.CATEGORY_DEFAULT);
        Uri uri = Uri.parse(url);
        resultIntent.setData(uri);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(tickerText).setContentTitle(title)
                .setContentText(prompt).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_CMNSPUSH, mBuilder.build());
        MessageController.getsInstance().sendRefreshNeededEvent();
    }

    /**
     * Same push layout as notifyCmnsPush, but the tap opens MessageListActivity instead of the
     * url; the url argument is not read.
     */
    public void notifyCmnsPushMessages(String title, String prompt, String url) {
        String tickerText = mContext.getString(R.string.push_message_title);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = new Intent(mContext, MessageListActivity.class);
        // SINGLE_TOP reuses a list activity already at the top of the stack instead of stacking a
        // second copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(tickerText).setContentTitle(title)
                .setContentText(prompt).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_CMNSPUSH, mBuilder.build());
        MessageController.getsInstance().sendRefreshNeededEvent();
    }

    /**
     * Posts the logout notice in the push slot (15, equal to NOTIFICATION_ID_LOGOUT), replacing
     * any push notification, with a tap that opens the Welcome screen.
     */
    public void notifyLogoutMessage() {
        String title = mContext.getString(R.string.push_logout_message_title);
        String twotitle = mContext.getString(R.string.push_logout_message);
        String tickerText = mContext.getString(R.string.push_message_title);
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
        Intent resultIntent = new Intent(mContext, Welcome.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(tickerText).setContentTitle(title)
                .setContentText(twotitle).setAutoCancel(true).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(NOTIFICATION_ID_CMNSPUSH, mBuilder.build());
    }

    /**
     * Null list: nothing changes. Empty list: the message slot is cleared. Otherwise the first
     * element's title and twotitle become the notification text and a tap opens the message list;
     * the remaining elements are not read.
     */
    public void notifyMessage(ArrayList<NornevikContent.Message> message) {
        if (message != null) {
            if (message.size() == 0) {
                cancel(NOTIFICATION_ID_MESSAGEBOX);
            } else {
                String title = message.get(0).title;
                String twotitle = message.get(0).twotitle;
                String tickerText = mContext.getString(R.string.push_message_title);
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
                Intent resultIntent = new Intent(mContext, MessageListActivity.class);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                        R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(tickerText).setContentTitle(
                        title).setContentText(twotitle).setAutoCancel(true).setContentIntent(resultPendingIntent);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(NOTIFICATION_ID_MESSAGEBOX, mBuilder.build());
            }
        }
    }

    /**
     * Null or empty list clears the message slot. Otherwise the first model is converted to a
     * shared-message model and its shared folder name fills both title and subtitle, and msgSize
     * chooses where the tap goes: exactly one message opens that message's content screen by its
     * _id, two or more open the list. A refresh event is sent after posting.
     */
    public void notifySharedMessages(List<MessageModel> pMsgs){
        if (pMsgs != null && (!pMsgs.isEmpty())) {
            final int msgSize = pMsgs.size();
            MessageModel model = pMsgs.get(0);
            SharedMsgModel sharedMsgModel = SharedMsgModel.convertFromMessageModel(model);
            String dirName = sharedMsgModel.getSharedDirName();
            String title = mContext.getString(R.string.kb_msg_list_item_shared_title, dirName);
            String subTitle = mContext.getString(R.string.kb_msg_list_item_shared_subtitle, dirName);
            String tickerText = mContext.getString(R.string.push_message_title);

            Intent resultIntent;
            // With a single message the target is precise, so the content screen gets the model id
            // in its extras; with several the list is the only sensible target.
            if (1 == msgSize) {
                resultIntent = new Intent(mContext, MessageContentActivity.class);
                resultIntent.putExtras(MessageContentActivity.initBundleWithModelId(model._id));
                // NEW_TASK plus CLEAR_TOP brings the content screen forward, removing activities
                // stacked above an existing instance.
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            } else {
                resultIntent = new Intent(mContext, MessageListActivity.class);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }

            Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                                                                          PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                                                        .setSmallIcon(R.drawable.kb_ic_notification_message)
                                                        .setLargeIcon(bm)
                                                        .setTicker(tickerText)
                                                        .setContentTitle(title)
                                                        .setContentText(subTitle)
                                                        .setAutoCancel(true)
                                                        .setContentIntent(resultPendingIntent);

            builder.build().flags |= Notification.FLAG_AUTO_CANCEL;
            mNotificationManager.notify(NOTIFICATION_ID_MESSAGEBOX, builder.build());

            MessageController.getsInstance().sendRefreshNeededEvent();
        } else {
            cancel(NOTIFICATION_ID_MESSAGEBOX);
        }
    }

    /**
     * Clears shared-message notices; this slot is also used by notifyMessage and notifyMessages,
     * so those are cleared too.
     */
    public void cancelSharedMsgNotification() {
        cancel(NOTIFICATION_ID_MESSAGEBOX);
    }

    /**
     * Clears the push slot, which also removes a logout notice because both use id 15.
     */
    public void cancelCommonMsgNotification() {
        cancel(NOTIFICATION_ID_CMNSPUSH);
    }

    /**
     * Same as notifyMessage except that a non-empty list also triggers a message refresh event;
     * null does nothing and empty clears the slot without refreshing.
     */
    public void notifyMessages(ArrayList<NornevikContent.Message> message) {
        if (message != null) {
            if (message.size() == 0) {
                cancel(NOTIFICATION_ID_MESSAGEBOX);
            } else {
                String title = message.get(0).title;
                String twotitle = message.get(0).twotitle;
                String tickerText = mContext.getString(R.string.push_message_title);
                Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.icon);
                Intent resultIntent = new Intent(mContext, MessageListActivity.class);

                PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                        R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(tickerText).setContentTitle(
                        title).setContentText(twotitle).setAutoCancel(true).setContentIntent(resultPendingIntent);
                mBuilder.build().flags |= Notification.FLAG_AUTO_CANCEL;

                mNotificationManager.notify(NOTIFICATION_ID_MESSAGEBOX, mBuilder.build());
                MessageController.getsInstance().sendRefreshNeededEvent();
            }
        }

    }

    /**
     * Entry point for the automatic upload status. When the user has upload notifications turned
     * off, nothing is posted or cancelled. Otherwise the cached ongoing notification is created on
     * first use, a fresh RemoteViews is filled by the helper matching status, and the notification
     * is re-posted under the upload id so the existing entry is updated in place.
     */
    public void autoUploadNotification(int status, long progressSize, long totalSize, int uploadCount, int unUploadCount) {
        Log.info(TAG, "autoUploadNotification status=" + status + ", progressSize=" + progressSize + ", totalSize="
                + totalSize + ", uploadCount=" + uploadCount + ", unUploadCount=" + unUploadCount);

        if (AutoBackupUtil.getInstance().isOpenNotifyAutoBackup()) {

            if (notificationAutoBackup == null) {
                notificationAutoBackup = createAutoBackup();
            }

            // A new RemoteViews on every call means each helper must set every view it relies on;
            // nothing carries over from the previous report.
            RemoteViews remoteView = new RemoteViews(mContext.getPackageName(), R.layout.kb_autoupload_notification);

            switch (status) {
            case AutoUploadManager.STATUS_SCANNING:
                autoUploadScanning(remoteView);
                break;
            case AutoUploadManager.STATUS_UPLOAD:
                refreshAutoUploadProgress(remoteView, totalSize, progressSize, unUploadCount);
                break;
            case AutoUploadManager.STATUS_USER_SPACE_FULL:
                userSpaceFull(remoteView, uploadCount, unUploadCount);

                break;
            // Any status other than scanning, uploading or space-full is rendered as the idle/wait
            // state from the two counts.
            default:
                autoUploadWait(remoteView, uploadCount, unUploadCount);
                break;
            }

            // Only the custom layout changes; ticker, icons and tap target come from
            // createAutoBackup and stay fixed.
            notificationAutoBackup.contentView = remoteView;

            mNotificationManager.notify(NOTIFICATION_ID_AUTOUPLOAD, notificationAutoBackup);
        }
    }

    /**
     * Builds the base upload notification with no title or text of its own, because
     * autoUploadNotification always supplies a contentView; tapping opens AutoUploadActivity.
     */
    private Notification createAutoBackup() {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kb_ic_notification_message);

        Intent resultIntent = new Intent(mContext, AutoUploadActivity.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(
                mContext.getString(R.string.setting_autobackup_photo)).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return mBuilder.build();

    }

    /**
     * Scanning state: shows a fixed scanning title and message and hides the progress block.
     */
    private void autoUploadScanning(RemoteViews remoteView) {
        remoteView.setTextViewText(R.id.autoupload_notification_title, mContext
                .getString(R.string.autobackup_status_local_status_scan));
        remoteView.setTextViewText(R.id.autoupload_notification_message, mContext
                .getString(R.string.autobackup_status_local_status_uploading_3));
        remoteView.setViewVisibility(R.id.autoupload_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autoupload_progress_view, View.GONE);

    }

    /**
     * Upload state: turns sizes into a whole percent and shows the remaining count beside a
     * progress bar whose maximum is 100. Example: progressSize 250 and totalSize 1000 give 250 *
     * 100 / 1000 = 25; totalSize 0 gives 0 instead of dividing by zero. The multiplication is done
     * in long before the cast to int.
     */
    private void refreshAutoUploadProgress(RemoteViews remoteView, long totalSize, long progressSize, int unUploadCount) {
        int progress = (int) ((totalSize != 0) ? (((progressSize * 100) / (totalSize))) : 0);
        String title = mContext.getString(R.string.autobackup_notification_title_uploading);
        String formatStr = mContext.getString(R.string.autobackup_notification_title_unupload);

        remoteView.setTextViewText(R.id.autoupload_notification_title, title);
        // The format string takes one integer, the number of items not yet uploaded.
        remoteView.setTextViewText(R.id.autoupload_notification_progress_message, String.format(formatStr,
                unUploadCount));
        remoteView.setProgressBar(R.id.autoupload_notification_progress, 100, progress, false);

        // Hides the plain message line and shows the progress block, the reverse of the other
        // three states.
        remoteView.setViewVisibility(R.id.autoupload_notification_message, View.GONE);
        remoteView.setViewVisibility(R.id.autoupload_progress_view, View.VISIBLE);
    }

    /**
     * Builds a notification that opens the Welcome screen with the prompt title as ticker and no
     * title or text set.
     */
    private Notification createLogout() {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.kb_ic_notification_message);

        Intent resultIntent = new Intent(mContext, Welcome.class);

        PendingIntent resultPendingIntent = PendingIntent.getActivity(mContext, 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(mContext).setSmallIcon(
                R.drawable.kb_ic_notification_message).setLargeIcon(bm).setTicker(
                mContext.getString(R.string.title_nornevik_prompt)).setContentIntent(resultPendingIntent);
        mBuilder.build().flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;

        return mBuilder.build();

    }

    /**
     * Puts the logout text into the tv_content view of the given RemoteViews.
     */
    private void logoutMessage(RemoteViews remoteView) {
        String message = mContext.getString(R.string.push_logout_message);
        remoteView.setTextViewText(R.id.tv_content, message);
    }

    /**
     * Space-full state. With nothing uploaded yet the title shows only the remaining count;
     * otherwise it shows both, e.g. uploadCount 3 and unUploadCount 7 format as (3, 7) into the
     * needupload string. The message line states that space is full and the progress block is
     * hidden.
     */
    private void userSpaceFull(RemoteViews remoteView, int uploadCount, int unUploadCount) {
        if (uploadCount == 0) {
            String format = mContext.getString(R.string.autobackup_notification_title_unupload);
            remoteView.setTextViewText(R.id.autoupload_notification_title, String.format(format, unUploadCount));
        } else {
            String format = mContext.getString(R.string.autobackup_notification_title_needupload);
            remoteView.setTextViewText(R.id.autoupload_notification_title,
                    String.format(format, uploadCount, unUploadCount));
        }

        String message = mContext.getString(R.string.autobackup_status_space_full);
        remoteView.setTextViewText(R.id.autoupload_notification_message, message);
        remoteView.setViewVisibility(R.id.autoupload_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autoupload_progress_view, View.GONE);
    }

    /**
     * Idle state chosen from the two counts: nothing pending and nothing uploaded shows the
     * no-media texts; nothing pending but some uploaded shows the all-uploaded texts; anything
     * pending shows the uploaded and remaining counts with a prompt message.
     */
    private void autoUploadWait(RemoteViews remoteView, int uploadCount, int unUploadCount) {
        if (unUploadCount == 0) {
            if (uploadCount == 0) {
                remoteView.setTextViewText(R.id.autoupload_notification_title, mContext
                        .getString(R.string.autobackup_notification_title_nomedia));
                remoteView.setTextViewText(R.id.autoupload_notification_message, mContext
                        .getString(R.string.autobackup_notification_message_noneedupload));
            } else {
                remoteView.setTextViewText(R.id.autoupload_notification_title, mContext
                        .getString(R.string.autobackup_notification_title_uploaded));
                remoteView.setTextViewText(R.id.autoupload_notification_message, mContext
                        .getString(R.string.autobackup_notification_message));
            }
        } else {
            // Same two-argument title format as userSpaceFull uses, filled with uploaded then
            // remaining counts.
            String formatTitle = mContext.getString(R.string.autobackup_notification_title_needupload);
            remoteView.setTextViewText(R.id.autoupload_notification_title,
                    String.format(formatTitle, uploadCount, unUploadCount));

            remoteView.setTextViewText(R.id.autoupload_notification_message, mContext
                    .getString(R.string.autobackup_notification_message_prompt));
        }

        // All three branches end by showing the message line and hiding the progress block,
        // matching the scanning and space-full layouts.
        remoteView.setViewVisibility(R.id.autoupload_notification_message, View.VISIBLE);
        remoteView.setViewVisibility(R.id.autoupload_progress_view, View.GONE);
    }
}
