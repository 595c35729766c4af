/*
 * Reads the Wi-Fi and mobile connection states on each broadcast and passes them as two booleans
 * to the ConnManager singleton. Both can be true at once.
 */
package com.nornevik.android.library.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Hands every CONNECTIVITY_CHANGE broadcast to ConnManager, which pauses or resumes transfers when
 * Wi-Fi is lost or regained.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getNetworkInfo can return null on a device without that network type, and that counts as
        // not connected.
        NetworkInfo wifi = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobile = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        ConnManager.getInstance().onConnectivityChange(wifi != null && wifi.isConnected(),
                mobile != null && mobile.isConnected());
    }
}
