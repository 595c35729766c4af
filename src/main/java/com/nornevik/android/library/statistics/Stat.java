/*
 * Sets the statistics library's debug logging first, so its own initialisation already follows
 * that flag. It then registers the app with the channel number from Common and stores the uid.
 */
package com.nornevik.android.library.statistics;

import android.content.Context;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.statistics.lib.Statistics;

/**
 * Start-up hook of the usage statistics: sets the statistics log flag and keeps the signed-in
 * user's id, which the login path updates.
 */
public class Stat {

    private static String sUid;

    public static void init(Context context, boolean debug, String uid) {
        Statistics.initLog(debug);
        // The screens post events through Statistics.getInstance(), which needs init first.
        Statistics.init(context, "YOUR_APP_KEY", "YOUR_APP_SECRET", Common.getChannelNoNornevik(),
                Statistics.PLAT_TANDROID);
        setUid(uid);
    }

    public static void setUid(String uid) {
        sUid = uid;
    }
}
