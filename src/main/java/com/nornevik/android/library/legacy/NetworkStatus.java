/*
 * Answers questions about the active network through ConnectivityManager, fetching fresh
 * NetworkInfo on every call rather than caching it. getInstance keeps one shared instance.
 * getNetWorkState maps the network's type and mobile subtype onto the ConnectionListener.CONN_*
 * codes.
 */
package com.nornevik.android.library.legacy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.nornevik.android.library.legacy.conn.ConnectionListener;

/**
 * The current network: whether one is connected, and its kind as one of the
 * ConnectionListener.CONN_* values (1 Wi-Fi, 2 GPRS/2G, 3 3G or faster, -1 none).
 */
public class NetworkStatus {

    private static NetworkStatus sInstance;

    private final Context mContext;

    public NetworkStatus(Context context) {
        // Keeps the application context when there is one, so the object does not hold on to an
        // activity.
        mContext = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    /**
     * The context of the first call is the one kept, and later contexts are ignored. The public
     * constructor can still make separate instances.
     */
    public static synchronized NetworkStatus getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new NetworkStatus(context);
        }
        return sInstance;
    }

    private NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public boolean isWiFiConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        // Checks only TYPE_WIFI, while getNetWorkState also counts Ethernet as CONN_WIFI.
        return info != null && info.isConnected()
                && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /** The kind of the connected network, one of ConnectionListener.CONN_*. */
    public int getNetWorkState() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return ConnectionListener.CONN_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI
                || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return ConnectionListener.CONN_WIFI;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            // Only these five older subtypes give CONN_GPRS. Every other subtype, an unknown one
            // included, is reported as CONN_3G.
            switch (info.getSubtype()) {
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_1xRTT:
                case TelephonyManager.NETWORK_TYPE_IDEN:
                    return ConnectionListener.CONN_GPRS;
                default:
                    return ConnectionListener.CONN_3G;
            }
        }
        // The network is connected but is neither Wi-Fi, Ethernet nor mobile, for example a
        // Bluetooth tether.
        return ConnectionListener.CONN_UNKNOWN;
    }
}
