/*
 * Reads and writes the app's upload and notification settings in the default shared preferences,
 * under public key constants. Reads fall back to defaults when a key is unset: uploads on all
 * networks, and both kinds of notification turned on.
 */
package com.branetec.internal.datamodel;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class SFPreferenceManager {

    public static final String UPLOAD_NETWORK_PREF_KEY = "sfpref_upload_network";
    public static final String NOTIFY_ORDER_STATUS_KEY = "pref_order_status_notification";
    public static final String NOTIFY_UPLOAD_STATUS_KEY =  "pref_upload_status_notification";
    /**
     * ALL and WIFI are the values stored under UPLOAD_NETWORK_PREF_KEY, and ALL is the default.
     */
    public static final String ALL = "all";
    public static final String WIFI = "wifi";

    public static final String getUploadNetworkPreference(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(UPLOAD_NETWORK_PREF_KEY, ALL);
    }

    public static final void setUploadNetworkPreference(Context context, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(UPLOAD_NETWORK_PREF_KEY, value);
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a read right after this call already sees the new value.
        editor.apply();
    }

    public static final boolean isNotifyOrderStatusEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(NOTIFY_ORDER_STATUS_KEY, true);
    }

    public static final boolean isNotifyUploadStatusEnabled(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(NOTIFY_UPLOAD_STATUS_KEY, true);
    }

}
