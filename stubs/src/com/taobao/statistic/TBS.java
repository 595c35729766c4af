/*
 * Stand-in for the usage-statistics SDK facade com.taobao.statistic.TBS (UT/usertrack), which no
 * registry serves. Statistics are not rebuilt: this keeps the settings it is given and writes each
 * call to the log; nothing is sent anywhere.
 */
package com.taobao.statistic;

import android.content.Context;
import android.util.Log;

import java.util.Properties;

public class TBS {
    private static final String TAG = "TBS";

    private static Context sContext;
    private static String sAppKey;
    private static String sChannel;
    private static boolean sInited;

    public static void setEnvironment(Context context) {
        sContext = context;
    }

    /**
     * In this stub appSecret is dropped, while the real SDK keeps it with the app key for the data
     * it sends.
     */
    public static void setKey(String appKey, String appSecret) {
        sAppKey = appKey;
    }

    public static void setChannel(String channel) {
        sChannel = channel;
    }

    public static void init() {
        sInited = sContext != null;
        Log.d(TAG, "init appKey=" + sAppKey + " channel=" + sChannel + " ok=" + sInited);
    }

    public static void updateUserAccount(String nick, String userId) {
        Log.d(TAG, "updateUserAccount " + nick + " " + userId);
    }

    public static void userRegister(String user) {
        Log.d(TAG, "userRegister " + user);
    }

    public static class Ext {
        public static void commitEvent(String eventId, Properties properties) {
            Log.d(TAG, "commitEvent " + eventId + " " + properties);
        }
    }

    public static class CrashHandler {
        /** The SDK would hand crashes on to the system handler too; nothing is caught here. */
        public static void setSubmitToSystemFlag() {
        }
    }
}
