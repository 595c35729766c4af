/*
 * Classifies the active network as one of the fixed label strings. A mobile connection is labelled
 * by its radio subtype; any other connection is labelled by its connection type. UNKNOWN is
 * returned when there is no active network, when it is unavailable or not yet connected, when its
 * type or subtype is not listed, or when any exception is thrown. Several subtypes share a single
 * label, so the result cannot tell those subtypes apart.
 */
package com.yunos.baseservice.cmns_client.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.yunos.baseservice.cmns_client.client.LoginStatus;

public class NetworkType {
    public static final String GPRS = "GPRS";
    public static final String EDGE = "EDGE";
    public static final String UMTS = "UMTS";
    public static final String HSDPA = "HSDPA";
    public static final String HSUPA = "HSUPA";
    public static final String HSPA = "HSPA+";
    public static final String CDMA_1XRTT = "CDMA-1xRTT";
    public static final String CDMA_EVDO_REV_A = "CDMA-EVDO REV.A";
    public static final String WIFI = "WIFI";
    public static final String ETHERNET = "ETHERNET";
    public static final String LTE = "LTE";
    public static final String WIMAX = "WIMAX";

    public static final String UNKNOWN = "UNKNOWN";

    /**
     * Shares LoginStatus's log tag so that messages from this class appear alongside the client's
     * other logs.
     */
    public static final String TAG = LoginStatus.TAG;

    public static String getActiveNetworkType(Context context) {
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            // getSystemService can return null, and that case is reported as UNKNOWN rather than
            // throwing.
            if (connectivity == null) return UNKNOWN;
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
            // All three conditions must hold, so a network that is still connecting or is
            // disconnecting is reported as UNKNOWN.
            if (activeNetwork != null
                    && activeNetwork.isAvailable()
                    && activeNetwork.getState() == NetworkInfo.State.CONNECTED) {
                // Only TYPE_MOBILE is inspected by subtype. Any other type, including other mobile
                // type constants, falls to the second switch, where unlisted values give UNKNOWN.
                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                    switch (activeNetwork.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            return GPRS;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            return EDGE;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return UMTS;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            return HSDPA;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            return HSUPA;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        // HSPA and HSPAP both report "HSPA+".
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            return HSPA;
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        // Plain CDMA and 1xRTT share the "CDMA-1xRTT" label.
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            return CDMA_1XRTT;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        // EVDO revisions 0 and A, together with revision B on the next case, all
                        // report "CDMA-EVDO REV.A".
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            return CDMA_EVDO_REV_A;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            return CDMA_EVDO_REV_A;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return LTE;
                        // Any subtype not listed above, including UNKNOWN itself, falls through to
                        // here.
                        default:
                            return UNKNOWN;
                    }
                } else {
                    switch (activeNetwork.getType()) {
                        case ConnectivityManager.TYPE_WIFI:
                            return WIFI;
                        case ConnectivityManager.TYPE_ETHERNET:
                            return ETHERNET;
                        case ConnectivityManager.TYPE_WIMAX:
                            return WIMAX;
                        default:
                            return UNKNOWN;
                    }
                }
            } else {
                return UNKNOWN;
            }
        } catch (Exception e) {
            // Any exception thrown during the lookup is logged with its stack trace and reported
            // as UNKNOWN instead of being rethrown.
            Log.e(TAG, "getNetwork error ", e);
            return UNKNOWN;
        }
    }
}
