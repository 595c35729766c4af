/*
 * Stand-in for the public OpenUDID library (OpenUDID_manager), bundled by the push client and not
 * served by any registry: one random id per installation, kept in the app's preferences.
 */
package com.yunos.baseservice.cmns_client.openudid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class OpenUDID_manager {
    private static final String PREFS = "openudid_prefs";
    private static final String KEY = "openudid";
    private static String sOpenUDID;

    /**
     * The public library's sync finishes later, after asking other apps; this one finishes before
     * returning.
     */
    public static synchronized void sync(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        sOpenUDID = sp.getString(KEY, null);
        if (sOpenUDID == null) {
            sOpenUDID = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString(KEY, sOpenUDID).commit();
        }
    }

    public static synchronized boolean isInitialized() {
        return sOpenUDID != null;
    }

    public static synchronized String getOpenUDID() {
        return sOpenUDID;
    }
}
