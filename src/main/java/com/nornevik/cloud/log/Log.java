/*
 * Every entry point funnels into write, which drops messages above the current level, prefixes the
 * tag, appends any stack trace and hands the text to the current ILog. initLog swaps in a new
 * AndroidLog and setLogLevel passes the level to both this class and the sink, so the two filters
 * agree. The checks rely on the numeric order DISABLED < ERROR < INFO < DEBUG.
 */
package com.nornevik.cloud.log;

import android.content.Context;

/**
 * Static log facade of the app: messages at or below the current level go to the {@link ILog}
 * set by initLog (logcat until then). Level DISABLED (-1) drops everything.
 */
public class Log {

    public static final int DISABLED = -1;
    public static final int ERROR = 0;
    public static final int INFO = 1;
    public static final int DEBUG = 2;

    private static final String DEFAULT_TAG = "nornevik";

    private static ILog sLog = new AndroidLog(DEFAULT_TAG);

    /**
     * Starts at INFO, so debug messages are dropped until initLog or setLogLevel raises the level.
     */
    private static int sLevel = INFO;

    private static long sLastStats = 0;

    /**
     * @param level log level, one of DISABLED, ERROR, INFO, DEBUG
     * @param tag logcat tag
     * @param fileName name of a log file; the log goes to logcat (AndroidLog), which keeps none
     * @param debug when true, the level starts at DEBUG
     */
    public static synchronized void initLog(Context context, int level, String tag, String fileName,
            boolean debug) {
        sLog = new AndroidLog(tag == null ? DEFAULT_TAG : tag);
        sLog.initLogFile();
        // debug overrides level: initLog(context, ERROR, tag, name, true) still logs at DEBUG.
        setLogLevel(debug ? DEBUG : level);
    }

    public static synchronized void setLogLevel(int level) {
        sLevel = level;
        sLog.setLogLevel(level);
    }

    public static void error(String msg) {
        write(ERROR, "ERROR", null, msg, null);
    }

    public static void error(String tag, String msg) {
        write(ERROR, "ERROR", tag, msg, null);
    }

    public static void error(String tag, String msg, Throwable e) {
        write(ERROR, "ERROR", tag, msg, e);
    }

    public static void info(String msg) {
        write(INFO, "INFO", null, msg, null);
    }

    public static void info(String tag, String msg) {
        write(INFO, "INFO", tag, msg, null);
    }

    public static void debug(String msg) {
        write(DEBUG, "DEBUG", null, msg, null);
    }

    public static void debug(String tag, String msg) {
        write(DEBUG, "DEBUG", tag, msg, null);
    }

    /** Logs where it is called from (the current call stack), at debug level. */
    public static void stackTrace(String tag) {
        write(DEBUG, "DEBUG", tag, "stack trace", new Throwable());
    }

    /** Logs msg with the milliseconds passed since the previous timeStats call. */
    public static synchronized void timeStats(String msg) {
        long now = System.currentTimeMillis();
        // The first call reports +0 ms because there is no earlier mark; synchronized keeps the
        // read and the update of sLastStats together across threads.
        long passed = sLastStats == 0 ? 0 : now - sLastStats;
        sLastStats = now;
        write(DEBUG, "DEBUG", "TimeStats", msg + " (+" + passed + " ms)", null);
    }

    private static void write(int level, String levelName, String tag, String msg, Throwable e) {
        // At INFO (1), a DEBUG (2) message returns here, while ERROR (0) and INFO (1) go on.
        if (level > sLevel) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        if (tag != null) {
            sb.append('[').append(tag).append("] ");
        }
        sb.append(msg);
        if (e != null) {
            sb.append('\n').append(android.util.Log.getStackTraceString(e));
        }
        try {
            sLog.writeLogMessage(levelName, sb.toString());
        } catch (java.io.IOException ignored) {
            // the log never breaks its caller
        }
    }
}
