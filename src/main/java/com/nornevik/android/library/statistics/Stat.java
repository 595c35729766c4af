package com.nornevik.android.library.statistics;

import android.content.Context;

import com.nornevik.statistics.lib.Statistics;

/**
 * Start-up hook of the usage statistics: sets the statistics log flag and keeps the signed-in
 * user's id, which the login path updates.
 */
public class Stat {

    private static String sUid;

    public static void init(Context context, boolean debug, String uid) {
        Statistics.initLog(debug);
        setUid(uid);
    }

    public static void setUid(String uid) {
        sUid = uid;
    }
}
