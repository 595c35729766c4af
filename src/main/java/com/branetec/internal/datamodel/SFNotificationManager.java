/*
 * Posts Android system notifications for upload progress and for order events. Each public path
 * first reads its on/off flag from SFPreferenceManager and returns early when that flag is off.
 * Upload updates all go through updateUploadNotification and reuse one notification ID, so each
 * call replaces the previous progress entry. Order events build a one-line summary from
 * makeOneLinerPrefix plus an event suffix, collect detail lines, and pass both to
 * notifyUsingGenericNotification. That method posts under the order's row id, so a later event for
 * the same order replaces the earlier one. A tap on any of these notifications opens
 * SFOrderStatusActivity and dismisses the notification.
 */
package com.branetec.internal.datamodel;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.branetec.R;
import com.branetec.ui.SFOrderStatusActivity;
import com.branetec.util.SFLogger;
import com.branetec.util.BranetecUtils;

import java.util.ArrayList;
import java.util.List;

public class SFNotificationManager {

    /**
     * Shared logger that records why a notification was skipped and what summary was sent.
     */
    private static final SFLogger sLogger = SFLogger.getInstance(SFNotificationManager.class.getName());

    // All upload notifications share one static notification ID.
    private static final int NOTIFICATION_ID_UPLOAD = 2000;

    /**
     * Builds and posts the upload notification with the given text and progress. Progress shows as
     * current out of max: 3 of 10 fills the bar to 30%, while max 0 with current 0 removes the bar
     * and leaves only the text.
     */
    private static final void updateUploadNotification(Context context, String verb, int current, int max){
        if (!SFPreferenceManager.isNotifyUploadStatusEnabled(context)) {
            sLogger.debug("Notify upload status option is turned off");
            return;
        }
        // Locking on the class makes upload updates from different threads run one at a time, so
        // each build-and-notify pair finishes before the next one posts under the same ID.
        synchronized(SFNotificationManager.class) {
            // The builder gets the application context, while the intent and the pending intent
            // still use the context that was passed in.
            Notification.Builder s_uploadNotificationBuilder = new Notification.Builder(context.getApplicationContext());
            Intent osi = new Intent(context, SFOrderStatusActivity.class);
            // FLAG_UPDATE_CURRENT with request code 0 keeps the shared pending intent for the
            // order status screen valid, so taps on earlier notifications still open it.
            s_uploadNotificationBuilder.setContentTitle(context.getString(R.string.sf_notification_title))
                .setContentIntent(
                    PendingIntent.getActivity(
                              context
                            , 0
                            , osi
                            , PendingIntent.FLAG_UPDATE_CURRENT
                        )
                ).setAutoCancel(true)
                .setWhen(System.currentTimeMillis());
            s_uploadNotificationBuilder.setContentText(verb)
                .setSmallIcon(R.drawable.sf_ic_notify_branetec_v01)
                .setProgress(max, current, false);

            NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Posting again under the same ID updates the existing upload notification in place
            // instead of adding a second one.
            nm.notify(NOTIFICATION_ID_UPLOAD, s_uploadNotificationBuilder.build());
        }
    }

    /**
     * Shows a text-only upload status; passing 0 and 0 drops any progress bar left over from an
     * earlier progress update.
     */
    public static final void notifyUploadMessage(Context context, String label){
        updateUploadNotification(context, label, 0, 0);
    }

    /**
     * Shows upload text with a determinate bar of current out of max.
     */
    public static final void notifyUploadProgress(Context context, String label, int current, int max){
        updateUploadNotification(context, label, current, max);
    }

    /**
     * notify using new notification API using a general structure : summary, list of details, shown details, small icon
     */
    private static void notifyUsingGenericNotification(Context context, int nid,
            String summary, List<String> details, int icon,
            Intent mainIntent)
    {
        // The tap target is always the order status screen, built with request code 0 and
        // FLAG_UPDATE_CURRENT, the same way as in the upload path.
        Intent osi = new Intent(context, SFOrderStatusActivity.class);
        Notification.Builder nBuilder = new Notification.Builder(
                context).setSmallIcon(icon)
                .setContentIntent(
                        PendingIntent.getActivity(
                                  context
                                , 0
                                , osi
                                , PendingIntent.FLAG_UPDATE_CURRENT)
                ).setAutoCancel(true)
                .setContentTitle(context.getString(R.string.sf_notification_title))
                .setContentText(summary).setWhen(System.currentTimeMillis());
        // Constructing the inbox style with the builder attaches the style to it, so the lines
        // added below appear in the expanded view when nBuilder is built.
        Notification.InboxStyle inboxStyle = new Notification.InboxStyle(nBuilder);
        inboxStyle.setSummaryText(summary);
        // Each detail becomes one inbox line, in list order; an empty list gives a notification
        // that holds only the summary.
        for (String d : details) {
            inboxStyle.addLine(d);
        }
        sLogger.debug("sending notification: " + summary);
        NotificationManager nm = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // nid is the order's row id, so another event for the same order replaces this
        // notification while other orders keep their own entries.
        nm.notify(nid, nBuilder.build());
    }

    /**
     * Posts a status-change notification only when the server status is CONFIRMED or SHIPPED. For
     * any other status, including null, needToNotify returns false and nothing is shown.
     */
    public static final void notifyOrderStatusChanged(Context context, SFOrderManager.SFOrderNotificationInfo orderInfo){
        if (!SFPreferenceManager.isNotifyOrderStatusEnabled(context)) {
            sLogger.debug("Notify order status option is turned off");
            return;
        }

        if (orderInfo.getRemoteStatus() == null) {
            sLogger.debug("Server order status is absent, skipping notification.");
        }

        if (needToNotify(orderInfo)) {
            // Example: reference number R7 with the CONFIRMED status gives the order-prefix text,
            // then " R7 ", then the confirmed text.
            String summary = makeOneLinerPrefix(context, orderInfo);

            summary += makeOneLinerOrderStatusUpdateSufix(context, orderInfo);

            int icon = R.drawable.sf_ic_notify_branetec_v01;

            List<String> details = new ArrayList<String>();
            addCommonLines(context, orderInfo, details);

            // The int cast turns the long row id into the notification ID, keeping only its low 32
            // bits.
            notifyUsingGenericNotification(context,
                    (int) orderInfo.getOrderRowId(), summary, details, icon, null);
        }
    }

    /**
     * notify failed order
     * @param context android context
     * @param orderInfo order details
     * @param th a throwable to get error message from and put in the notification
     */
    public static final void notifyOrderFailed(Context context,
            SFOrderManager.SFOrderNotificationInfo orderInfo,
            Throwable th)
    {
        if (!SFPreferenceManager.isNotifyOrderStatusEnabled(context)) {
            sLogger.debug("Notify order status option is turned off");
            return;
        }

        // The summary is the order prefix followed by the fixed place-order-failed text.
        String summary = makeOneLinerPrefix(context, orderInfo);
        summary += context.getString(R.string.sf_notification_place_order_failed);

        // The platform warning icon sets failure notifications apart from the app icon used for
        // status changes.
        int icon = android.R.drawable.stat_sys_warning;

        List<String> details = new ArrayList<String>();
        addCommonLines(context, orderInfo, details);
        // The friendly error text from the throwable is the last inbox line, after the order
        // description.
        details.add(BranetecUtils.makeFriendlyErrorMessage(th));

        notifyUsingGenericNotification(context,
                (int) orderInfo.getOrderRowId(), summary, details, icon, null);
    }


    /**
     * notify failed order for Alipay
     * @param context android context
     * @param orderInfo order details
     * @param msg message appended to the notification summary
     */
    public static final void notifyOrderFailedForAlipay(Context context,
            SFOrderManager.SFOrderNotificationInfo orderInfo,
            String msg)
    {
        if (!SFPreferenceManager.isNotifyOrderStatusEnabled(context)) {
            sLogger.debug("Notify order status option is turned off");
            return;
        }

        String summary = makeOneLinerPrefix(context, orderInfo);
        // Here the caller's message takes the place of the fixed failure text, and no error line
        // is added to the details.
        summary += msg;

        int icon = android.R.drawable.stat_sys_warning;

        List<String> details = new ArrayList<String>();
        addCommonLines(context, orderInfo, details);

        notifyUsingGenericNotification(context,
                (int) orderInfo.getOrderRowId(), summary, details, icon, null);
    }


    /**
     * add common lines (order details) to notification message
     */
    private static List<String> addCommonLines(Context context, SFOrderManager.SFOrderNotificationInfo orderInfo, List<String> details)
    {
        // Adds exactly one line, the order description formatted into the details label. The list
        // is changed in place and also returned.
        String details1 = context.getString(R.string.sf_notification_order_details_label,
                        orderInfo.getDescription());
        details.add(details1);

        return details;
    }

    /*
     * create an initial text for the notification message.
     */
    private static String makeOneLinerPrefix(Context context, SFOrderManager.SFOrderNotificationInfo orderInfo){
        // With a reference number, the prefix is the order label followed by the number with a
        // space on each side; without one, it is the description and a space. Both forms end in a
        // space, so callers can append the suffix directly.
        String prefix = "";
        if ( orderInfo.getOrderReferenceNum() != null) {
            prefix = context.getString(R.string.sf_notification_order_prefix);
            prefix += " " + orderInfo.getOrderReferenceNum() + " ";

        } else {
            prefix = orderInfo.getDescription() + " ";
        }
        return prefix;
    }

    private static String makeOneLinerOrderStatusUpdateSufix(Context context, SFOrderManager.SFOrderNotificationInfo orderInfo){
        // Maps CONFIRMED, SHIPPED and VOIDED to their own strings; any other status, null
        // included, gets the place-order success text. equals is called on the enum constant, so a
        // null status does not throw.
        if( SFOrder.RemoteOrderStatus.CONFIRMED.equals(orderInfo.getRemoteStatus()) ) {
            return context.getString(R.string.sf_notification_order_confirmed);
        } else if ( SFOrder.RemoteOrderStatus.SHIPPED.equals(orderInfo.getRemoteStatus()) ) {
            return context.getString(R.string.sf_notification_order_shipped);
        } else if( SFOrder.RemoteOrderStatus.VOIDED.equals(orderInfo.getRemoteStatus()) ){
            return context.getString(R.string.sf_notification_order_voided);
        } else {
            return context.getString(R.string.sf_notification_place_order_sucess);
        }
    }

    private static boolean needToNotify(SFOrderManager.SFOrderNotificationInfo orderInfo){
        // True only for CONFIRMED and SHIPPED; a null status yields false.
        return
        SFOrder.RemoteOrderStatus.CONFIRMED.equals(orderInfo.getRemoteStatus()) ||
        SFOrder.RemoteOrderStatus.SHIPPED.equals(orderInfo.getRemoteStatus());

    }

}
