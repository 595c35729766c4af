/*
 * Drives the push client's connection lifecycle. startToConnect checks the LoginStatus flags and
 * starts a worker thread. The worker applies an optional host override from manifest metadata,
 * authenticates through UserAuthen, and passes the resulting credentials, the heartbeat table and
 * the network details to MqttClient before calling connectInit. Screen lock and unlock events arm
 * delayed timers that send a pong or a ping only when the screen state differs from
 * LoginStatus.screenFlag, and each ping arms a 10 s probe timer that closes the connection when it
 * fires. retry() reschedules startToConnect with random delays for five failures, then resets on
 * the sixth. All shared state lives in LoginStatus static fields, which caller threads, timer
 * threads and the worker all touch.
 */
package com.yunos.baseservice.cmns_client.client;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.yunos.baseservice.cmns_client.config.Config;
import com.yunos.baseservice.cmns_client.heartbeat.HeartBeatAlgorithm;
import com.yunos.baseservice.cmns_client.utils.NetworkType;
import com.yunos.baseservice.cmns_client.utils.SystemTools;

import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class EventsHandler {

    private MqttClient mMqttClient = null;
    private Context mContext = null;

    // 1 = unlocked, 0 = locked
    private int currentScreen = 1;
    /**
     * Auth payload for the current attempt. startToConnect resets it to an empty object, and
     * createConnect then replaces it with getAuthInfo's result, which can be null.
     */
    private JSONObject mqttObj = null;
    /**
     * Each lock or unlock event creates a fresh Timer here. screenUnLocked cancels LockedTimer and
     * screenLocked cancels unLockedTimer, so only the latest screen state acts.
     */
    private Timer LockedTimer = null;
    private Timer unLockedTimer = null;
    /**
     * Holds the pending retryTask from retry(); stopRetry cancels it.
     */
    private Timer retryTimer = null;

    /**
     * Latest connect worker. startToConnect interrupts and drops any earlier one before it starts
     * a new one.
     */
    private StartThead startThead = null;

    /**
     * Built from initHeartBeat's per-network table and handed to MqttClient in createMqttClient.
     */
    private HeartBeatAlgorithm mHeartBeat = null;

    private UserAuthen mAuth;

    /**
     * Source of the random delay that retry() adds.
     */
    private Random randTime = new Random();

    public UserAuthen getmAuth() {
        return mAuth;
    }

    public MqttClient getmMqttClient() {
        return mMqttClient;
    }

    /**
     * initHeartBeat reads no fields, so it can run before mContext is assigned.
     */
    public EventsHandler(Context context) {
        mHeartBeat = new HeartBeatAlgorithm(initHeartBeat());// init
        mMqttClient = new MqttClient(context);
        mAuth = new UserAuthen();
        mContext = context;
    }

    /**
     * synchronized, so two callers cannot both pass the flag check and start two workers. The
     * method returns as soon as the worker starts; authentication and connection finish later on
     * StartThead. Failure paths in createConnect and createMqttClient clear connectingNow, but on
     * success this class leaves it set.
     */
    public synchronized void startToConnect() {

        SystemTools.DebugLog("LoginStatus.isConnected = " + LoginStatus.isConnected
                + ",LoginStatus.connectingNow = " + LoginStatus.connectingNow);

        if ((!LoginStatus.isConnected) && (!LoginStatus.connectingNow)) {

            // Set before any early return so that a concurrent caller sees an attempt in progress.
            // Every early exit below clears it again so a later call can retry.
            LoginStatus.connectingNow = true;

            // Judge the network is available or not
            if (!SystemTools.isNetworkAvailable(mContext)) {
                SystemTools.DebugLog("Network is not available,return......");
                LoginStatus.connectingNow = false;
                return;
            }

            if (startThead != null) {
                startThead.interrupt();
                startThead = null;
            }

            mqttObj = new JSONObject();
            startThead = new StartThead();
            startThead.start();

        } else {
            SystemTools.DebugLog("You hava already connected or connecting now ,return......");
            return;
        }

    }

    /**
     * Reads the "test_ip" meta-data entry of this app. A non-empty value overwrites
     * Config.HostName, which getSessionKey then uses for the session URL. Missing metaData or an
     * empty value keeps the configured host, and NameNotFoundException is only logged.
     */
    private void readMetaDataFromApplication() {
        try {
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);

            String testIp = null;
            if (appInfo.metaData != null) {
                testIp = appInfo.metaData.getString("test_ip");
            }

            SystemTools.DebugLog("test ip is:" + testIp);

            if (testIp != null && !"".equals(testIp)) {
                Config.HostName = testIp;
            }
        } catch (PackageManager.NameNotFoundException e) {
            SystemTools.userDebugLog("NameNotFoundException:" + e);
        }
    }

    /**
     * Runs the blocking network work off the caller's thread. The host override is applied first
     * so that the session request already uses it.
     */
    private class StartThead extends Thread {
        @Override
        public void run() {
            SystemTools.DebugLog("StartThead is running ");
            readMetaDataFromApplication();
            createConnect();
        }
    }

    /**
     * setUuid and setImei must come before authenticate and generateClientId, because both read
     * these fields. authenticate only rejects an imei of "" or "false". getAuthInfo can block
     * through three 30 s HTTPS attempts and returns null on failure. Either failure only clears
     * connectingNow; nothing here calls retry().
     */
    private void createConnect() {
        SystemTools.userDebugLog("!!!createConnect is startting!!!");
        String uuid = SystemTools.getCloudUUID();
        String imei = SystemTools.getOpenUdid(mContext);

        mAuth.setUuid(uuid);
        mAuth.setImei(imei);
        SystemTools.DebugLog("uuid is = " + uuid + ",imei is = " + imei);
        if (!mAuth.authenticate()) {
            SystemTools.DebugLog("authenticate failed, reason : all is null");
            LoginStatus.connectingNow = false;
        } else {
            mqttObj = mAuth.getAuthInfo();
            if (mqttObj == null) {
                SystemTools.DebugLog("sorry auth failed");
                LoginStatus.connectingNow = false;
            } else {
                try {
                    // generateClientId encodes with the secret key that getAuthInfo just set, so
                    // this call must follow it. A JSONException is only printed, and the
                    // connection proceeds without a clientId.
                    mqttObj.put("clientId", mAuth.generateClientId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                createMqttClient(mqttObj);
            }
        }
    }

    /**
     * The operator string is parsed as an int for setSim. For example "12345" gives 12345, while
     * null, "" or non-digits throw, and the catch sets 0.
     */
    private void createMqttClient(JSONObject json) {
        String type = NetworkType.getActiveNetworkType(mContext);
        String sim = SystemTools.getNetworkOperator(mContext);
        mMqttClient.setAuth(json);
        mMqttClient.setHeartBeat(mHeartBeat);
        mMqttClient.setHostInfo();
        mMqttClient.setNetworkType(type);
        mMqttClient.setEventsHandler(this);

        try {
            mMqttClient.setSim(Integer.parseInt(sim));
        } catch (Exception e) {
            mMqttClient.setSim(0);
        }

        // Judge the network is available or not
        if (!SystemTools.isNetworkAvailable(mContext)) {
            SystemTools.DebugLog("error: network is not available,connect is fail");
            LoginStatus.isConnected = false;
            LoginStatus.connectingNow = false;
        } else {
            mMqttClient.connectInit();
        }
    }

    /**
     * With newUserLogin set, user info is pushed with flag true before the alarm is restarted at
     * the client's keepalive interval.
     */
    public void restartAlarm() {
        SystemTools.DebugLog("restart alarm");
        if (LoginStatus.newUserLogin) {
            mMqttClient.sendUserInfo(mMqttClient.getUserInfo(), true);

        }
        SystemTools.startPushAlarm(mContext, mMqttClient.getKeepalive());

    }

    /**
     * currentScreen becomes 1 immediately, and the pending locked task is cancelled, so a lock
     * followed quickly by an unlock sends no pong.
     */
    public void screenUnLocked() {
        SystemTools.DebugLog("Come on !!!!Screen is unlocked");
        unLockedTimer = new Timer();
        currentScreen = 1;
        // release LockedTimer to accept different order from locked to
        // unlocked.
        if (LockedTimer != null) {
            LockedTimer.cancel();
            LockedTimer = null;
        }

        // delayed so that quick lock/unlock toggles do not send ping and pong back to back
        unLockedTimer.schedule(new UnLockedTask(), 30 * 1000);
    }

    /**
     * The 10 s probe timer is armed before the ping goes out, and its reference is stored in
     * LoginStatus.probeTimeOut. If it fires, probeTimeOutTask closes the connection. This class
     * never cancels it.
     */
    public synchronized void sendPingReq() {

        LoginStatus.probeTimeOut = new Timer();
        LoginStatus.probeTimeOut.schedule(new probeTimeOutTask(), 10 * 1000);

        mMqttClient.sendPingReq();
        SystemTools.DebugLog("send ping request");
    }

    /**
     * currentScreen becomes 0 at once and the pending unlocked task is cancelled. The pong goes
     * out 10 s later only if no unlock cancels LockedTimer first.
     */
    public void screenLocked() {
        SystemTools.DebugLog("Look!!!Screen is locked,connection count = "
                + LoginStatus.connectCount);

        currentScreen = 0;

        LockedTimer = new Timer();
        if (unLockedTimer != null) {
            unLockedTimer.cancel();
            unLockedTimer = null;
        }
        LockedTimer.schedule(new lockedTask(), 10 * 1000);
    }

    /**
     * isLogin marks whether the user account is logged in or not.
     * If a connection already exists it is dropped, otherwise a new
     * connection is started.
     */
    public void userLogin() {

        SystemTools.DebugLog("user login , isConnected == " + LoginStatus.isConnected);

        // Already logged in means no action. If connected, the token cache is cleared and the
        // connection is dropped; this branch starts no new connection itself.
        if (LoginStatus.isLogin) {
            SystemTools.DebugLog("Hey! You have already logined");

        } else {
            if (LoginStatus.isConnected) {
                SystemTools.DebugLog("Sorry, I will kill another connection!");
                // remove usertoken cache when login has another connection.
                clearTokenCache();
                SystemTools.DebugLog("disconnectClient when userLogin");
                disconnectClient();
            } else {
                this.startToConnect();
            }
        }

    }

    /**
     * toDeleteUser runs before disconnectClient because it only sends the delete while
     * isConnected. Setting newUserLogin makes the next restartAlarm resend user info.
     */
    public void userLogout() {
        SystemTools.DebugLog("Aliyun account is deleted");
        LoginStatus.isLogin = false;
        LoginStatus.connectType = 0;
        LoginStatus.newUserLogin = true;
        toDeleteUser();
        LoginStatus.AccountToken = "";
        SystemTools.DebugLog("disconnectClient when userLogout");
        disconnectClient();
    }

    /**
     * Clears the token cache and resets uuid, oauthToken, secretKey and appkey, but keeps imei. If
     * not connected, the delete is only logged, not queued.
     */
    public void toDeleteUser() {
        clearTokenCache();
        mAuth.initPropertype();
        if (mMqttClient != null) {
            if (LoginStatus.isConnected) {
                SystemTools.DebugLog("start to send deleteUser info");
                mMqttClient.sendUserDelete();
            } else {
                SystemTools.DebugLog("delete user failed , connected is "
                        + LoginStatus.isConnected);
            }
        }
    }

    /**
     * Does nothing when no connection exists; any exception from close is swallowed.
     */
    public void closeMqttClient() {
        SystemTools.DebugLog("close Mqtt Client");
        if (LoginStatus.connection != null) {
            try {
                LoginStatus.connection.close();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Same as closeMqttClient but calls disconnect; exceptions are swallowed.
     */
    public void disconnectClient() {
        SystemTools.DebugLog("disconnect Mqtt Client");
        if (LoginStatus.connection != null) {
            try {
                LoginStatus.connection.disconnect();
            } catch (Exception e) {

            }
        }
    }

    public void clearTokenCache() {
        mAuth.clearTokenCache();
    }

    public void clearSessionCache() {
        mAuth.clearSessionCache();
    }

    /**
     * Per-network heartbeat table. Each value is minutes times 60, for example wifi 15 * 60 = 900
     * and edge or cdma 5 * 60 = 300. A JSONException only prints, and the partly filled object is
     * still returned.
     */
    public JSONObject initHeartBeat() {
        JSONObject heartBeat = new JSONObject();
        try {
            heartBeat.put("wifi", 15 * 60);
            heartBeat.put("lte", 9 * 60);
            heartBeat.put("hspa", 9 * 60);
            heartBeat.put("edge", 5 * 60);
            heartBeat.put("evdo", 9 * 60);
            heartBeat.put("cdma", 5 * 60);
            heartBeat.put("ethernet", 10 * 60);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return heartBeat;
    }

    /**
     * Sends isAcceptedMsg as 1 or 0. When not connected the setting is dropped, not stored.
     */
    public void pushSwitch(boolean open) {
        JSONObject isAcceptedMsg = new JSONObject();
        try {
            isAcceptedMsg.put("isAcceptedMsg", open ? 1 : 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (mMqttClient != null && LoginStatus.isConnected) {
            mMqttClient.sendUserInfo(isAcceptedMsg, false);
        }
    }

    /**
     * Fires 10 s after sendPingReq unless cancelled. It closes the connection and clears the
     * static timer reference.
     */
    class probeTimeOutTask extends TimerTask {
        @Override
        public void run() {
            SystemTools.DebugLog("Receive response message time out, start to connect");
            closeMqttClient();
            LoginStatus.probeTimeOut = null;
        }
    }

    /**
     * Runs 30 s after an unlock. When disconnected, it reconnects instead of pinging.
     */
    class UnLockedTask extends TimerTask {
        @Override
        public void run() {
            SystemTools.DebugLog("Make Sure Screen Unlocked,ready to send unlocked message");

            // 屏幕解锁后, 要尝试进行重连操作;
            if (!LoginStatus.isConnected) {
                SystemTools.DebugLog("LoginStatus.isConnected is false,"
                        + "startToConnect when unlocked ... ");
                startToConnect();
                return;
            }

            // Example: the server was last told unlocked (screenFlag 1) and currentScreen is 1, so
            // no ping is sent. Otherwise screenFlag is set to 1 before sendPingReq.
            if (currentScreen == LoginStatus.screenFlag) {
                SystemTools.DebugLog("Don't send .because the same status with"
                        + " serve,screenFlag is " + currentScreen + ",return...");
                return;
            } else {
                LoginStatus.screenFlag = 1;
                sendPingReq();
                SystemTools.DebugLog("LoginStatus.screenFlag = " + LoginStatus.screenFlag
                        + ",currentScreen = " + currentScreen);
            }
        }
    }

    /**
     * Checks run in order: same state as the server, then disconnected, then no client. Unlike
     * UnLockedTask, a disconnected state does not trigger a reconnect. Only when all checks pass
     * is screenFlag set to 0 and a pong sent.
     */
    class lockedTask extends TimerTask {
        @Override
        public void run() {
            SystemTools.DebugLog("ready to send locked message");
            if (currentScreen == LoginStatus.screenFlag) {
                SystemTools.DebugLog("Don't send .because the same status with serve,sreenFlag = "
                        + LoginStatus.screenFlag);
                return;
            } else if (!LoginStatus.isConnected) {
                SystemTools.DebugLog("LoginStatus.isConnected is false,return... ");
                return;
            } else if (mMqttClient == null) {
                SystemTools.DebugLog("mqttClint is null,return...");
                return;
            }
            LoginStatus.screenFlag = 0;
            mMqttClient.sendPong();
            SystemTools.DebugLog("send pong success");

            SystemTools.DebugLog("LoginStatus.screenFlag = " + LoginStatus.screenFlag
                    + ",currentScreen = " + currentScreen);
        }
    }

    /**
     * Calls 1 to 5 each schedule a retryTask. The 6th call schedules nothing: it resets
     * failedCount to 0, clears isConnecting and the cached WS address file, and broadcasts 1. The
     * next call starts the count again at 1.
     */
    public void retry() {
        LoginStatus.failedCount++;
        SystemTools.DebugLog("do retrying! count = " + LoginStatus.failedCount);
        if (LoginStatus.failedCount < 6) {
            retryTimer = new Timer();
            // nextInt(31) yields 0 to 30, so the delay is 30 to 60 s; for example 17 gives 47 s.
            retryTimer.schedule(new retryTask(), (randTime.nextInt(31) + 30) * 1000);
        }
        if (LoginStatus.failedCount == 6) {
            SystemTools.DebugLog("failedCount = " + LoginStatus.failedCount
                    + ", clearWSIpCache.");
            LoginStatus.failedCount = 0;
            LoginStatus.isConnecting = false;
            mAuth.clearWsIpCache();
            mMqttClient.sendConnectedBroadcast(1);
        }
    }

    /**
     * Goes through startToConnect, so its flag and network checks still apply.
     */
    class retryTask extends TimerTask {
        @Override
        public void run() {
            SystemTools.DebugLog("Start to retry" + ",startToConnect when retry");
            startToConnect();
        }
    }

    /**
     * Cancels only the timer held in retryTimer; failedCount is left unchanged.
     */
    public void stopRetry() {
        if (retryTimer != null) {
            SystemTools.DebugLog("!!!!stop retry!!!!");
            retryTimer.cancel();
            retryTimer = null;
        }
    }
}
