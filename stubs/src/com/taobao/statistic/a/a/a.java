/*
 * Stand-in for the statistics SDK's device-info lookup (com.taobao.statistic.a.a.a, named so by
 * the SDK's own build), which no registry serves: g(context) gives the device's phone ids, or
 * null where they cannot be read (no phone, or no READ_PHONE_STATE permission).
 */
package com.taobao.statistic.a.a;

import android.content.Context;
import android.telephony.TelephonyManager;

public class a {
    public static b g(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return null;
            }
            return new b(tm.getDeviceId(), tm.getSubscriberId());
        } catch (RuntimeException noPermission) {
            return null;
        }
    }
}
