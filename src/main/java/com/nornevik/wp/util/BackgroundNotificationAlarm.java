/*
 * Schedules one wake-up broadcast with ACTION_NORNEVIK_NOTIFICATION for a random time from 15:00
 * to 17:01, and only while the user is logged out. setAlarm picks a day offset from the stored
 * last alarm and last notification times, then stores the new alarm time as the last alarm time.
 * cancelAlarm targets the same PendingIntent (same action, request code 0), sets both stored times
 * to now and removes notification 14. Because of those stored times, each call changes what the
 * next setAlarm decides.
 */
package com.nornevik.wp.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.wp.notification.NornevikNotificationManager;

import java.util.Calendar;

public class BackgroundNotificationAlarm {

    public static final String ACTION_NORNEVIK_NOTIFICATION = "nornevik.action.intent.NOTIFICATION";

    /**
     * i is the caller's day offset; it is replaced only when both stored times are set and the
     * last alarm fell on today's day of year.
     */
    public static void setAlarm(int i, Context ctx) {
        if (!NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().isLogin()) {
            long sTime = NornevikAppRuntime.getInstance().getNornevikPreference()
                    .getLastAlarmTime();
            Calendar calendar = Calendar.getInstance();
            int aheadDay = calendar.get(Calendar.DAY_OF_YEAR);
            if (sTime != 0) {
                Calendar calendar1 = Calendar.getInstance();
                calendar1.setTimeInMillis(sTime);
                int luDay = calendar1.get(Calendar.DAY_OF_YEAR);
                int luHour = calendar1.get(Calendar.HOUR_OF_DAY);
                // 上次通知时间
                long lastNcTime = NornevikAppRuntime.getInstance()
                        .getNornevikPreference().getLastNotifyCation();
                if (lastNcTime != 0) {
                    Calendar lastNcCalendar = Calendar.getInstance();
                    lastNcCalendar.setTimeInMillis(lastNcTime);
                    int lastNcDay = lastNcCalendar.get(Calendar.DAY_OF_YEAR);
                    // If a notification was already shown on the same day as the last alarm, the
                    // offset becomes 4 days in all three branches. Otherwise a last alarm at or
                    // before 17:xx keeps today (0), and a later one moves to tomorrow (1).
                    if (aheadDay == luDay && luHour <= 17
                            && luHour >= 15) {
                        if (lastNcDay == aheadDay) {
                            i = 4;
                        } else {
                            i = 0;
                        }
                    } else if (aheadDay == luDay
                            && luHour > 17) {
                        if (lastNcDay == aheadDay) {
                            i = 4;
                        } else {
                            i = 1;
                        }
                    } else if (aheadDay == luDay && luHour < 15) {
                        if (lastNcDay == aheadDay) {
                            i = 4;
                        } else {
                            i = 0;
                        }
                    }
                }
            }

            int notiDay = NornevikAppRuntime.getInstance().getNornevikPreference()
                    .getNornevikBackup();
            // Integer division and remainder let this match only notiDay == 1, and it then forces
            // tomorrow over every choice made above.
            if (notiDay / 4 == 0 && notiDay % 4 == 1) {
                i = 1;
            }
            // calendar still holds the current date, so the offset counts from today before the
            // time fields are overwritten.
            calendar.add(Calendar.DATE, i);
            int minute = getRandom(0, 121, 1);
            // The 0..121 minutes map onto 15:00–17:01; for example 75 gives 16:15 and 121 gives
            // 17:01.
            calendar.set(Calendar.HOUR_OF_DAY, minute / 60 + 15);
            calendar.set(Calendar.MINUTE, minute % 60);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            AlarmManager alarmMgr = (AlarmManager) ctx
                    .getSystemService(Context.ALARM_SERVICE);
            Intent intent = new Intent(ACTION_NORNEVIK_NOTIFICATION);
            // FLAG_CANCEL_CURRENT replaces any earlier PendingIntent for this action, so only one
            // alarm is outstanding.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
                    intent, PendingIntent.FLAG_CANCEL_CURRENT);
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            // The next setAlarm reads this value back as sTime.
            NornevikAppRuntime.getInstance().getNornevikPreference()
                    .setLastAlarmTime(calendar.getTimeInMillis());
            NornevikPreference.getInstance(NorneVikApp.getInstance().getBaseContext()).save();
        }
    }

    public static void cancelAlarm(Context ctx) {
        AlarmManager alarmMgr = (AlarmManager) ctx
                .getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ACTION_NORNEVIK_NOTIFICATION);
        // The intent and request code match setAlarm, so this cancels the alarm that setAlarm
        // scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ctx, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        alarmMgr.cancel(pendingIntent);
        // Because both times are now today, a setAlarm later the same day takes the 4-day offset.
        NornevikAppRuntime.getInstance().getNornevikPreference()
                .setLastAlarmTime(System.currentTimeMillis());
        NornevikAppRuntime.getInstance().getNornevikPreference()
                .setLastNotifyCation(System.currentTimeMillis());
        NornevikPreference.getInstance(NorneVikApp.getInstance().getBaseContext()).save();
        NornevikNotificationManager.getInstance().cancel(14);
    }

    /**
     * With (0, 121, 1), Math.random() * 121 lies in [0, 121) and the ceiling gives 1..121, or 0
     * only when random returns exactly 0.
     */
    private static int getRandom(int min, int max, int step) {
        int count = (max - min) / step;
        double x = Math.random() * count;
        return (int) Math.ceil(step * x + min);
    }
}
