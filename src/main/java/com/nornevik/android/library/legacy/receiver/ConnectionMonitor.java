/*
 * Keeps a process-wide list of ConnectionListeners. On each connectivity broadcast it reads the
 * current network state once and passes that same value to every listener. Registration and
 * delivery lock the same list, but delivery loops over a copy. A listener may therefore register
 * or unregister from inside its callback without disturbing the loop, and it blocks no
 * registration while it runs.
 */
package com.nornevik.android.library.legacy.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.nornevik.android.library.legacy.NetworkStatus;
import com.nornevik.android.library.legacy.conn.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Receiver for CONNECTIVITY_ACTION (registered by the application at start): tells every
 * registered ConnectionListener the new network kind (ConnectionListener.CONN_*).
 */
public class ConnectionMonitor extends BroadcastReceiver {

    private static final List<ConnectionListener> sListeners = new ArrayList<ConnectionListener>();

    public static void registerConnectionMonitor(ConnectionListener listener) {
        synchronized (sListeners) {
            // A listener already present is not added twice, so it gets exactly one callback per
            // change; equality follows the listener's equals.
            if (!sListeners.contains(listener)) {
                sListeners.add(listener);
            }
        }
    }

    public static void unregisterConnectionMonitor(ConnectionListener listener) {
        synchronized (sListeners) {
            sListeners.remove(listener);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int state = new NetworkStatus(context).getNetWorkState();
        List<ConnectionListener> listeners;
        synchronized (sListeners) {
            listeners = new ArrayList<ConnectionListener>(sListeners);
        }
        for (ConnectionListener listener : listeners) {
            listener.connectionStateChanged(state);
        }
    }
}
