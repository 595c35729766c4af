/*
 * Static helpers that read and write string settings in one private SharedPreferences file. The
 * file is reached through the application instance, so callers pass no Context.
 */
package com.nornevik.wp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.nornevik.wp.Nornevik;

/**
 * Small app-wide key/value settings (e.g. the app version whose hint was last shown), kept in one
 * preferences file.
 */
public class SpConfig {

    private static final String PREF_NAME = "nornevik_sp_config";

    private static SharedPreferences prefs() {
        return Nornevik.getInstance().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value, or null when the key was never saved. */
    public static String getString(String key) {
        return prefs().getString(key, null);
    }

    public static void saveString(String key, String value) {
        // commit writes synchronously on the calling thread and returns only after the write
        // finishes, unlike apply.
        prefs().edit().putString(key, value).commit();
    }
}
