/*
 * DEBUG is a public mutable flag checked on every call; String.valueOf turns a null msg into the
 * text "null".
 */
package com.nornevik.statistics.lib;

/**
 * Debug log of the statistics library; silent unless Statistics.initLog(true) set DEBUG.
 */
public class Log {
    public static boolean DEBUG = false;

    public static void d(String tag, String msg) {
        if (DEBUG) {
            android.util.Log.d(tag, String.valueOf(msg));
        }
    }
}
