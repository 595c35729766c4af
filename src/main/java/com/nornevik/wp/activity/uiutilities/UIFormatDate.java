/*
 * Turns a timestamp into a short display string relative to a given "now". A past time is placed
 * into one elapsed-time band (seconds, minutes, within two days, days, up to 52 weeks, older), and
 * each band picks a string resource and a single argument. The resources come from the application
 * context held by the Nornevik singleton. A time later than "now" skips the resources and is shown
 * as a month-day date.
 */
package com.nornevik.wp.activity.uiutilities;

import android.content.res.Resources;
import android.text.format.DateUtils;

import com.nornevik.wp.Nornevik;
import com.nornevik.wp.R;
import com.nornevik.wp.util.Common;

public class UIFormatDate {
    public static final long SECOND_IN_MILLIS = DateUtils.SECOND_IN_MILLIS;
    public static final long MINUTE_IN_MILLIS = DateUtils.MINUTE_IN_MILLIS;
    public static final long HOUR_IN_MILLIS = DateUtils.HOUR_IN_MILLIS;
    public static final long DAY_IN_MILLIS = DateUtils.DAY_IN_MILLIS;
    public static final long WEEK_IN_MILLIS = DateUtils.WEEK_IN_MILLIS;
    /**
     * This is 364 days, not a calendar year, so the last band begins slightly early.
     */
    public static final long YEAR_IN_MILLIS = DateUtils.WEEK_IN_MILLIS * 52;

    public static String getRelativeTimeSpanString(long time, long now) {

        final long SECOND_MILLIS = DateUtils.SECOND_IN_MILLIS;
        final long MINUTE_MILLIS = DateUtils.MINUTE_IN_MILLIS;
        final long HOUR_MILLIS = DateUtils.HOUR_IN_MILLIS;
        final long DAY_MILLIS = DateUtils.DAY_IN_MILLIS;

        String result = null;
        String formatArg = null;
        int id;
        if (time > now) {
            result = Common.formatDate(time, "MM月 dd日");
        } else {
            long duration = Math.abs(now - time);

            if (duration < MINUTE_MILLIS) {
                // Integer division floors the value, for example 45,300 ms gives "45".
                int count = (int) (duration / SECOND_MILLIS);
                id = R.string.num_seconds_ago;
                formatArg = String.valueOf(count);
            } else if (duration < HOUR_MILLIS) {
                int count = (int) (duration / MINUTE_MILLIS);
                id = R.string.num_minutes_ago;
                formatArg = String.valueOf(count);
            } else if (duration < DAY_MILLIS * 2) {
                if (DateUtils.isToday(time)) {
                    id = R.string.num_one_day_ago;
                } else id = R.string.num_two_day_ago;
                formatArg = Common.formatDate(time, "HH:mm");
            } else if (duration < WEEK_IN_MILLIS) {
                // For example, 3.5 days floors to 3.
                int count = (int) (duration / DAY_MILLIS);
                id = R.string.num_days_ago;
                formatArg = String.valueOf(count);
            } else if (duration < YEAR_IN_MILLIS) {
                id = R.string.num_week_ago;
                formatArg = Common.formatDate(time, "MM月 dd日");
            } else {
                id = R.string.num_years_ago;
                // The argument stays "1" however many years have passed.
                formatArg = "1";
            }
            // The Nornevik instance must already exist when this runs.
            Resources res = Nornevik.getInstance().getApplicationContext().getResources();
            String formatStr = res.getString(id);
            // Each format string must take one %s, since formatArg is always passed as a string.
            result = String.format(formatStr, formatArg);
        }
        return result;
    }

}
