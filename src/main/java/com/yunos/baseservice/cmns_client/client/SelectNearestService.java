/*
 * Races TCP connects, each with a 10 s timeout, to every "host:port" entry of the array in
 * parallel. The first address to connect is returned as "host:port". getNearestIp starts one
 * thread per entry and joins them all, so it blocks until every probe ends. The winner closes
 * every registered socket, which ends the other probes early. If nothing connects, the result is
 * "null:0".
 */
package com.yunos.baseservice.cmns_client.client;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SelectNearestService {

    private JSONArray jsonArray = null;

    private static String TAG = LoginStatus.TAG;

    private static String WS_HOST = null;
    private static int WS_PORT;

    public SelectNearestService(JSONArray jsonArray) {
        this.jsonArray = jsonArray;
    }

    public String getNearestIp() {
        // The statics are reset so an earlier call's winner cannot leak into this result.
        WS_HOST = null;
        WS_PORT = 0;
        int length = jsonArray.length();
        NearestIpThread nip[] = new NearestIpThread[length];

        for (int i = 0; i < length; i++) {
            try {
                // Each entry must split on ':' into host and port; for example "example.org:80"
                // probes port 80.
                String[] splits = jsonArray.getString(i).split(":");
                nip[i] = new NearestIpThread(splits[0], Integer.parseInt(splits[1]));
            } catch(JSONException e) {
                e.printStackTrace();
                Log.e(TAG, "JSONException:", e);
            }
        }

        for (int i = 0; i < length;  i++) {
            nip[i].start();
        }
        // Joining all threads makes the method return only after every probe has succeeded, failed
        // or had its socket closed.
        for (int i = 0; i < length; i++) {
            try {
                nip[i].join();
            } catch(InterruptedException e) {
                e.printStackTrace();
                Log.e(TAG, "JSONException:", e);
            }
        }

        return WS_HOST + ":" + WS_PORT;
    }

    // The first thread that connects records its address and closes the other sockets.
    private static class NearestIpThread extends Thread {

        /**
         * Static and shared by every probe. The constructor registers each thread, and the winner
         * closes all sockets, including its own, and empties the list. The losers' connect calls
         * then throw, and the exception is logged.
         */
        private static ArrayList<NearestIpThread> threadlist = new ArrayList<NearestIpThread>();
        private String host = null;
        private int port;
        private Socket socket = null;

        private NearestIpThread(String host, int port) {
            this.threadlist.add(this);
            this.host = host;
            this.port = port;
            socket = new Socket();
        }

        @Override
        public void run() {
            super.run();
            try {
                socket.connect(new InetSocketAddress(host, port), 10*1000);
                WS_HOST = host;
                WS_PORT = port;
                int len = threadlist.size();
                for (int i = 0; i < len; i++) {
                    threadlist.get(i).socket.close();
                }
                threadlist.clear();
            } catch(UnknownHostException e) {
                e.printStackTrace();
                Log.e(TAG, "UnknownHost:", e);
            } catch(Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Exception:", e);
            }
        }
    }
}
