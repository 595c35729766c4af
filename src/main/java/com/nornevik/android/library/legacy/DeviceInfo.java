/*
 * Wraps a Context to read device identity: the device id from TelephonyManager, and the model and
 * hardware strings from android.os.Build, which need no permission.
 */
package com.nornevik.android.library.legacy;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

/**
 * Identity of the device: the phone's device id (IMEI), model and hardware name.
 */
public class DeviceInfo {

    private final Context mContext;

    public DeviceInfo(Context context) {
        mContext = context;
    }

    /** The IMEI, or null when the phone gives none (no telephony, or no permission to read it). */
    public String getDeviceId() {
        try {
            TelephonyManager tm = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            return tm == null ? null : tm.getDeviceId();
        } catch (SecurityException e) {
            return null;
        }
    }

    public String getDeviceModel() {
        // Build values are fixed for the device, so these two getters never change during a run.
        return Build.MODEL;
    }

    public String getHardwareVersion() {
        return Build.HARDWARE;
    }
}
