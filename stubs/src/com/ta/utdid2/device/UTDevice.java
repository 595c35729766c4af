/*
 * Stand-in for the UTDID device-id SDK (com.ta.utdid2.device.UTDevice), which no registry serves:
 * one random id per installation, kept in the app's preferences.
 */
package com.ta.utdid2.device;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.ByteBuffer;
import java.util.UUID;

public class UTDevice {
    private static final String PREFS = "utdid";

    public static synchronized String getUtdid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = sp.getString("utdid", null);
        if (id == null) {
            UUID uuid = UUID.randomUUID();
            byte[] bytes = ByteBuffer.allocate(16).putLong(uuid.getMostSignificantBits())
                    .putLong(uuid.getLeastSignificantBits()).array();
            id = Base64.encodeToString(bytes, Base64.NO_WRAP | Base64.NO_PADDING | Base64.URL_SAFE);
            sp.edit().putString("utdid", id).commit();
        }
        return id;
    }
}
