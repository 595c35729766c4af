/*
 * Process-wide client state kept in plain public static fields. EventsHandler, UserAuthen and
 * their timer and worker threads all read and write these fields, so there is one set of flags per
 * process.
 */
package com.yunos.baseservice.cmns_client.client;

import com.aliyun.mqtt.client.MQTTClient;

import java.util.Timer;

public class LoginStatus {
    // whether user is logined or not
    public static boolean isLogin = false;

    // whether connecting to mqtt server is connected or not;
    public static boolean isConnected = false;

    public static int connectCount = 0;

    public static boolean connectFirst = true;

    /**
     * screen flag is 0 if the screen is locked;
     * it is 1 if the screen is unlocked;
     */
    public static int screenFlag = 1;

    // mqtt connection
    public static MQTTClient connection = null;

    // User Flag is 0 if the user is logout;
    public static int connectType = 0;

    // when set, the user info is sent to the server on restartAlarm
    public static boolean newUserLogin = true;

    // packageName of the application
    public static String packageName;

    // fingerPrint of the application, part of the auth username
    public static String fingerPrint;

    public static boolean isConnecting = false;

    /**
     * True while startToConnect's attempt is in progress; this is separate from isConnecting,
     * which retry and getSessionKey clear.
     */
    public static boolean connectingNow = false;

    public static boolean isInit = false;

    /**
     * Ping timeout armed by sendPingReq; probeTimeOutTask sets it back to null.
     */
    public static Timer probeTimeOut = null;

    public static String TAG = "cmns_client_sdk";

    // Failed count for retry
    public static int failedCount = 0;

    public static String deviceOpenUdid;

    public static int restartAlarm = 0;

    public static String cacheFilePath;

    public static String deviceToken = null;

    public static EventsHandler eventsHandler = null;

    /**
     * Appended after "::" in the username plaintext that createAuth builds; logout resets it to
     * "".
     */
    public static String AccountToken = "";

}
