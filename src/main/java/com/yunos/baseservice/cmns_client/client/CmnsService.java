/*
 * Acts as a bound Android service that hands clients a CmnsAndroidClientSDK binder and chooses in
 * onCreate between two modes, based on the ro.yunos.version system property. On YunOS 2.9.0 or
 * later it is a relay: it binds to the system service behind the com.yunos.CmnsService action and
 * forwards sendMessage, getDeviceToken and isConnected to it, while initConnection only binds and
 * the other send calls return early. Otherwise it runs the push connection itself through an
 * EventsHandler and the static LoginStatus fields, which initConnection, the broadcast receiver
 * and the send methods all read and change. The receiver is registered only by the first
 * initConnection in that mode, so network, screen and alarm events go unheard until a client calls
 * it.
 */
package com.yunos.baseservice.cmns_client.client;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.aliyun.mqtt.core.message.PingRespMessage;
import com.yunos.baseservice.cmns_client.cache.FileCache;
import com.yunos.baseservice.cmns_client.sdk.CmnsAndroidClientSDK;
import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;
import com.yunos.baseservice.cmns_client.utils.SystemTools;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Service for client to access baseservice
 */
public class CmnsService extends Service {
    /**
     * Custom broadcast action for the keep-alive alarm; the receiver listens for it and sends a
     * ping when it arrives.
     */
    public final static String pushAlarm ="com.yunos.baseservice.android.pushAlarm";
    /**
     * Stays null until the first initConnection in self-hosted mode registers it; onDestroy uses
     * null to tell whether there is anything to unregister.
     */
    private BroadcastReceiver broadcastReceiver = null;
    /**
     * Holds the ro.yunos.version value read in onCreate, or the "--" default passed to
     * getSystemProperty, which isConnected and getDeviceId treat as a device that is not YunOS.
     */
    String yunosVersion = null;
    /**
     * Written by the connection callbacks on the main thread and polled by binder threads in the
     * wait loops below; volatile lets those loops see the new value without locking.
     */
    volatile CmnsClientSDK mCmnsService = null;
    /**
     * Lowest YunOS version whose system provides the push service; onCreate compares against it to
     * decide on relay mode.
     */
    final String YUNOS_SDK_BEGIN_AT = "2.9.0";

    /**
     * True only in relay mode; set once in onCreate and read by onDestroy and by every binder
     * method except getDeviceId.
     */
    boolean ifYunOSHasSDK = false;

    /**
     * Tracks the binding to the system push service; the binder field stays null until it connects
     * and returns to null if the remote side goes away, which makes the next relay call call
     * bindService again.
     */
    private ServiceConnection mServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mCmnsService = CmnsClientSDK.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mCmnsService = null;
        }
    };

    /**
     * Each method either relays to mCmnsService or works on the shared LoginStatus state,
     * depending on ifYunOSHasSDK.
     */
    private CmnsAndroidClientSDK.Stub mBinder = new CmnsAndroidClientSDK.Stub() {
        // Each pass of a wait loop sleeps at least 1 ms, so 30 * 1000 = 30000 passes add up to no
        // less than 30 s; scheduling can stretch it further.
        final int WAIT_TIMES = 30 * 1000;
            @Override
            public void initConnection(String certInfo, String accountToken) throws RemoteException {
                SystemTools.DebugLog("initConnection");
                // In relay mode nothing is forwarded: the call only starts the binding, and
                // certInfo and accountToken are dropped.
                if(ifYunOSHasSDK){
                //此处为系统SDK绑定者
                    if(mCmnsService == null)
                    CmnsService.this.bindService( new Intent("com.yunos.CmnsService"),mServiceConnection, Context.BIND_AUTO_CREATE);
                    return;
                }
                // 注册各类广播监听器
                if (broadcastReceiver == null) {
                    // The null check keeps the receiver registered once, however often clients
                    // call initConnection.
                    registerEvents();
                }

                // These globals are overwritten on every call, so when several apps call in, the
                // most recent caller's package and fingerprint win.
                LoginStatus.packageName = SystemTools.getPackageName(certInfo);
                LoginStatus.fingerPrint = SystemTools.getFingerPrint(certInfo);
                // isInit lets the receiver's connectivity branch start a connection on its own
                // once the network returns.
                LoginStatus.isInit = true; // 模块已经初始化
                // Already connected: instead of reconnecting, bring the connection type in line
                // with whether this caller passed a token.
                if (LoginStatus.isConnected
                    && LoginStatus.eventsHandler.getmMqttClient() != null) {
                    // connectType 1 is the account connection: with a token only the connected
                    // broadcast (0) is resent, without one the user is logged out. connectType 0
                    // is the reverse: a token triggers userLogin, and no token only resends the
                    // broadcast. E.g. connectType 0 with token "abc" calls userLogin.
                    if (1 == LoginStatus.connectType) {
                        if (accountToken != null && !"".equals(accountToken)) {
                            LoginStatus.eventsHandler.getmMqttClient().sendConnectedBroadcast(0);
                        } else {
                            LoginStatus.eventsHandler.userLogout();
                        }
                    } else if (LoginStatus.connectType == 0) {
                        if (accountToken != null && !"".equals(accountToken)) {
                            LoginStatus.eventsHandler.userLogin();
                        } else {
                            LoginStatus.eventsHandler.getmMqttClient().sendConnectedBroadcast(0);
                        }
                    }
                } else { // 调用connectService 初始化设备连接
                    SystemTools.userDebugLog("startToConnect when inicConnection");
                    // Only a non-empty token switches the coming connection to account type 1; a
                    // null or empty token leaves connectType as it was.
                    if(accountToken != null && !"".equals(accountToken)){
                        LoginStatus.AccountToken = accountToken;
                        LoginStatus.connectType = 1;
                    }
                    LoginStatus.eventsHandler.startToConnect();
                }
            }

            @Override
            public void sendMessage(String certinfo, String message, String kp,
                    MessageResult msgResult) throws RemoteException {
                if (ifYunOSHasSDK) {
                    // If not bound yet, bind now and, off the main thread, poll the volatile field
                    // until onServiceConnected fills it or the count runs out; an interrupt ends
                    // the wait early.
                    if(mCmnsService == null){
                        boolean res = CmnsService.this.bindService( new Intent("com.yunos.CmnsService"),mServiceConnection, Context.BIND_AUTO_CREATE);
                        SystemTools.DebugLog("###hi ben### bind res = " + res + " && " + mCmnsService);
                        int i = WAIT_TIMES;
                        // the connection comes on the main thread: wait for it (up to 30 s) only off it
                        while (mCmnsService == null && i > 0 && Looper.myLooper() != Looper.getMainLooper()) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                break;
                            }
                            i--;
                        }
                    SystemTools.DebugLog("###hi ben### bind i = " + i  +  " device_model=" + yunosVersion);
                    }
                    // On the main thread the loop never runs, so a first call there gets the
                    // "Service not bound" error while the binding completes in the background.
                    if (mCmnsService == null) { // not bound (yet)
                        if (msgResult != null) {
                            msgResult.sendError("Service not bound");
                        }
                        return;
                    }
                    mCmnsService.sendMessage(certinfo, message, kp, msgResult);
                    return;
                } else {
                    // Self-hosted path: the package name and fingerprint taken from certinfo go
                    // into a JSON object that the MQTT client receives with the message.
                    String packageName = SystemTools.getPackageName(certinfo);
                    String fingerPrintStr = SystemTools.getFingerPrint(certinfo);
                    JSONObject certInfo = new JSONObject();
                    try {
                        certInfo.put("fingerprint", fingerPrintStr);
                        certInfo.put("packageName", packageName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // The message goes out only when the caller's identity and kp are non-empty
                    // and the handler, MQTT client, network and LoginStatus.connection are all
                    // present. If any one is missing, the caller gets the same "Arguments Error"
                    // callback, even when only the link is down.
                    if (!fingerPrintStr.equals("") // 输入参数检查
                        && !packageName.equals("")
                        && !kp.equals("")
                        && LoginStatus.eventsHandler != null
                        && LoginStatus.eventsHandler.getmMqttClient() != null
                        && SystemTools.isNetworkAvailable(getApplicationContext())
                        && LoginStatus.connection != null) {
                        LoginStatus.eventsHandler.getmMqttClient().sendMessageByKp(certInfo, message, kp,
                                        msgResult);
                    } else {
                        if (msgResult != null) {
                            msgResult.sendError("Arguments Error");
                        }
                        SystemTools.DebugLog("sendMessage arguments error");
                    }
                }
            }

            @Override
            public String getDeviceToken() throws RemoteException {
                if (ifYunOSHasSDK) {
                    if(mCmnsService == null){
                        boolean res = CmnsService.this.bindService( new Intent("com.yunos.CmnsService"),mServiceConnection, Context.BIND_AUTO_CREATE);
                        SystemTools.DebugLog("###hi ben### bind res = " + res + " && " + mCmnsService);
                        int i = WAIT_TIMES;
                        // the connection comes on the main thread: wait for it (up to 30 s) only off it
                        while (mCmnsService == null && i > 0 && Looper.myLooper() != Looper.getMainLooper()) {
                            try {
                                Thread.sleep(1);
                            } catch (InterruptedException e) {
                                break;
                            }
                            i--;
                        }
                    SystemTools.DebugLog("###hi ben### bind i = " + i  +  " device_model=" + yunosVersion);
                    }
                    // Returns null while the binding is still missing, e.g. on the main thread
                    // before onServiceConnected has run.
                    return mCmnsService == null ? null : mCmnsService.getDeviceToken();
                } else {
                    // 若设备token不存在则从缓存中读取
                    if (LoginStatus.deviceToken == null) {
                        // Lazy load: the file is read only while no token is in memory, and a null
                        // or empty cached value leaves the token null, so the next call reads the
                        // file again.
                        FileCache devTokCacheFile = new FileCache("devtok.cache", -1);// 缓存文件不过期
                        String devTok = "";
                        Log.i(LoginStatus.TAG, "dev tok from cache file");
                        devTok = devTokCacheFile.get();
                        if (devTok != null && !"".equals(devTok)) {
                            LoginStatus.deviceToken = devTok;
                        }
                    }
                    return LoginStatus.deviceToken;
                }
            }

            @Override
            public boolean isConnected() throws RemoteException {
                // Three answers: a device without the property ("--") reports the
                // LoginStatus.isConnected flag, relay mode asks the system service (false while
                // unbound), and YunOS older than 2.9.0 reports only whether the network is
                // available.
                if(!"--".equals(yunosVersion)){
                    if(ifYunOSHasSDK){
                        if(mCmnsService == null){
                            boolean res = CmnsService.this.bindService( new Intent("com.yunos.CmnsService"),mServiceConnection, Context.BIND_AUTO_CREATE);
                            SystemTools.DebugLog("###hi ben### bind res = " + res);
                            int i = WAIT_TIMES;
                            // the connection comes on the main thread: wait for it (up to 30 s) only off it
                            while (mCmnsService == null && i > 0 && Looper.myLooper() != Looper.getMainLooper()) {
                                try {
                                    Thread.sleep(1);
                                } catch (InterruptedException e) {
                                    break;
                                }
                                i--;
                            }
                            SystemTools.DebugLog("###hi ben### bind i = " + i  +  " device_model=" + yunosVersion);
                        }
                        return mCmnsService != null && mCmnsService.isConnected();
                    }else{
                        return SystemTools.isNetworkAvailable(getApplicationContext());
                    }
                }
                else{
                    return LoginStatus.isConnected;
                }


            }

            @Override
            public void sendMessageByToken(String certinfo, String message,
                    String token, MessageResult msgResult) throws RemoteException {
                // In relay mode the call returns without forwarding and without touching
                // msgResult, so the caller gets no callback.
                if (ifYunOSHasSDK) {
                    return;
                } else {
                    String packageName = SystemTools.getPackageName(certinfo);
                    String fingerPrintStr = SystemTools.getFingerPrint(certinfo);
                    JSONObject certInfo = new JSONObject();
                    try {
                        certInfo.put("fingerprint", fingerPrintStr);
                        certInfo.put("packageName", packageName);
                    } catch (JSONException e) {
                    }
                    // Same gate as sendMessage, with the target token checked in place of kp.
                    if (!fingerPrintStr.equals("") && // 输入参数检查
                        !packageName.equals("") && !token.equals("")
                        && LoginStatus.eventsHandler != null
                        && LoginStatus.eventsHandler.getmMqttClient() != null
                        && SystemTools.isNetworkAvailable(getApplicationContext())
                        && LoginStatus.connection != null) {
                        LoginStatus.eventsHandler.getmMqttClient().sendMessageByToken(certInfo, message, token,
                                        msgResult);
                    } else {
                        if (msgResult != null) {
                            msgResult.sendError("Arguments Error");
                        }
                        SystemTools.DebugLog("sendMessage arguments error");
                    }
                }
            }

            @Override
            @Deprecated
            public String getDeviceId() throws RemoteException {
                // A fixed "02" prefix is joined to an OpenUDID when the version is "--" and to the
                // IMEI on YunOS, in either mode.
                if ("--".equals(yunosVersion)) {
                    return "02"
                        + SystemTools.getOpenUdid(getApplicationContext());
                } else {
                    return "02"
                        + SystemTools.getImei(getApplicationContext());
                }
            }

            @Override
            public void sendAppData(String certinfo, String message, String appname,
                    MessageResult msgResult) throws RemoteException {
                // As with sendMessageByToken, relay mode drops the call and sends no callback.
                if (ifYunOSHasSDK) {
                    return;
                } else {
                    String packageName = SystemTools.getPackageName(certinfo);
                    String fingerPrintStr = SystemTools.getFingerPrint(certinfo);
                    JSONObject certInfo = new JSONObject();
                    try {
                        certInfo.put("fingerprint", fingerPrintStr);
                        certInfo.put("packageName", packageName);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Here the message, not appname, must be non-empty; appname is passed on
                    // without a check.
                    if (!fingerPrintStr.equals("") && // 输入参数检查
                        !packageName.equals("") && !message.equals("")
                        && LoginStatus.eventsHandler != null
                        && LoginStatus.eventsHandler.getmMqttClient() != null
                        && SystemTools.isNetworkAvailable(getApplicationContext())
                        && LoginStatus.connection != null) {
                        LoginStatus.eventsHandler.getmMqttClient().sendAppData(certInfo, message,
                                            appname, msgResult);
                    } else {
                        if (msgResult != null) {
                            msgResult.sendError("Arguments Error");
                        }
                        SystemTools.DebugLog("sendMessage arguments error");
                    }
                }
            }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        SystemTools.userDebugLog("!!!!!!!!!!BaseService is starting!!!!!!!!!");

        // With the "--" default, the YunOS branch is skipped and the service goes straight to the
        // self-hosted setup.
        yunosVersion = SystemTools.getSystemProperty("ro.yunos.version", "--");
        if(!"--".equals(yunosVersion)){

            // E.g. "3.0.1" against "2.9.0" gives 1 and "2.8" gives -1; a -2 result also counts as
            // older.
            if(compareVersion(yunosVersion, YUNOS_SDK_BEGIN_AT)>=0){
                ifYunOSHasSDK = true;
            }else{
                ifYunOSHasSDK = false;
            }
            if(ifYunOSHasSDK){
                //此处为系统SDK绑定者
                if(mCmnsService == null){
                    // Binding here lets the connection arrive before clients call, which matters
                    // on the main thread, where the binder methods cannot wait for it; returning
                    // skips creating an EventsHandler.
                    bindService( new Intent("com.yunos.CmnsService"),mServiceConnection, Context.BIND_AUTO_CREATE);
                }
                return;
            }
        }
        //此处为SDK的提供者自己
        LoginStatus.eventsHandler = new EventsHandler(CmnsService.this);
        // 初始化缓存目录
        LoginStatus.cacheFilePath = getCacheDir().getAbsolutePath();
    }


    // 注册各类广播监听器
    private void registerEvents() {
        SystemTools.DebugLog("register events");
        // One receiver serves all six actions, testing the action string against each in turn with
        // separate if statements rather than else branches.
        broadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收灭屏广播
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                LoginStatus.eventsHandler.screenLocked();
            }
            // 接收亮屏广播
            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                LoginStatus.eventsHandler.screenUnLocked();
            }

            //接收 闹钟响了的广播
            if (intent.getAction().equals(pushAlarm)) {
                SystemTools.userDebugLog("Hey!!! Receive an alarm message");
                // The alarm acts only while a connection object exists and the link is up;
                // otherwise it is logged and ignored.
                if (LoginStatus.connection != null && LoginStatus.isConnected) {
                    // From KitKat on, a PingRespMessage is queued straight on the connection. The
                    // alarm is re-armed only if the link is still up afterwards; otherwise only
                    // the changed state is logged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//在java层发送一个ping消息
                        LoginStatus.connection.addSendMessage(new PingRespMessage(), null);
                        SystemTools.userDebugLog("Alarm received , send PingRespMessage success");
                        if(LoginStatus.isConnected && LoginStatus.eventsHandler!=null){
                            LoginStatus.eventsHandler.restartAlarm();
                        }else{
                            SystemTools.userDebugLog("After sent a PingRespMessage isConnected change to: "+LoginStatus.isConnected);
                        }
                    }
                    else {
                        // Before KitKat, the first alarm after connecting is skipped by clearing
                        // connectFirst, and later alarms hand the ping to
                        // eventsHandler.sendPingReq.
                        if(LoginStatus.connectFirst){
                            SystemTools.userDebugLog("First connected ,send nothing");
                            LoginStatus.connectFirst = false;
                        }
                        else if(LoginStatus.isConnected && LoginStatus.eventsHandler!=null){
                            SystemTools.userDebugLog("alarm is active ! start to send  ping requeset");
                                LoginStatus.eventsHandler.sendPingReq();
                            }
                            else{
                                SystemTools.userDebugLog("Do nothing, LoginStatus.connection = "+ LoginStatus.isConnected);
                            }
                        }
                        }
                else{
                    SystemTools.userDebugLog("Do nothing, LoginStatus.isConnected = "+ LoginStatus.isConnected);
                }
            }

            // 接收来自网络状态改变的广播
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                SystemTools.userDebugLog("Receive Events of NetworkStatus change,isAvailable:"
                    + SystemTools.isNetworkAvailable(context) + ",isconnecting:"
                    + LoginStatus.isConnecting + ",isInit"
                    + LoginStatus.isInit);
                // isConnecting damps repeated connectivity broadcasts: only an available-network
                // event after init with the flag clear starts a connection. Only a loss while the
                // flag is set resets it and closes an open MQTT client. E.g. two broadcasts with
                // the network up call startToConnect once.
                if (SystemTools.isNetworkAvailable(context)
                    && !LoginStatus.isConnecting
                    && LoginStatus.isInit) {
                    LoginStatus.isConnecting = true;
                    SystemTools.userDebugLog("Network is ok");
                    SystemTools.userDebugLog("startToConnect when network is ok");
                    LoginStatus.eventsHandler.startToConnect();
                } else if (!SystemTools.isNetworkAvailable(context) && LoginStatus.isConnecting) {
                    LoginStatus.isConnecting = false;
                    SystemTools.userDebugLog("Attention!!!Network is gone!!!!");
                    if (LoginStatus.isConnected) {
                        LoginStatus.eventsHandler.closeMqttClient();
                    }
                }
            }

            // 用户登出的广播
            if ("com.yunos.tvhelp.USER_LOGOUT".equals(intent.getAction())) {
                LoginStatus.eventsHandler.userLogout();
            }

            //本进程内使用的自定义广播
            if (intent.getAction().equals("com.yunos.cmns.ConnectForApp")) {
                // This action calls startToConnect without the isConnecting and isInit checks used
                // by the connectivity branch.
                SystemTools.userDebugLog("startToConnect when receive broadcast");
                LoginStatus.eventsHandler.startToConnect();
            }
            }
        };

        IntentFilter sysIntentFilter = new IntentFilter();
        sysIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);// 屏幕灭屏广播
        sysIntentFilter.addAction(Intent.ACTION_SCREEN_ON);// 屏幕亮屏广播
        sysIntentFilter.addAction("com.yunos.tvhelp.USER_LOGOUT");// 用户登出广播
        sysIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION); // 网络状态监听
        sysIntentFilter.addAction("com.yunos.cmns.ConnectForApp");//本进程内使用的自定义广播
        sysIntentFilter.addAction(pushAlarm); //定时广播
        // Registered on the service context, so it keeps receiving until onDestroy unregisters it.
        this.registerReceiver(broadcastReceiver, sysIntentFilter);
    }
    /**
     * Compares dotted numeric versions segment by segment and returns 1, 0 or -1, or -2 when
     * either side is null or empty. Each segment must parse as an int, or Integer.valueOf throws
     * NumberFormatException. A version that is a prefix of the other ranks lower: "2.9" against
     * "2.9.0" leaves idx at 2, equal only to the first length, and returns -1.
     */
    public int compareVersion(String strVersion1, String strVersion2)
    {
        if(strVersion1 == null || strVersion2 == null || "".equals(strVersion1) || "".equals(strVersion2))
            return -2;
        String[] versions1 = strVersion1.split("\\.");
        String[] versions2 = strVersion2.split("\\.");
        int idx =0;

        while(idx< versions1.length && idx <versions2.length )
        {
            if(Integer.valueOf(versions1[idx]) > Integer.valueOf(versions2[idx]))
                return 1;
            if(Integer.valueOf(versions1[idx]) < Integer.valueOf(versions2[idx]))
                return -1;
            idx++;
        }
        if(idx ==versions1.length && idx ==versions2.length)
            return 0;
        else if(idx == versions1.length)
            return -1;
        return 1;
    }

    @Override
    public IBinder onBind(Intent intent) {
        SystemTools.userDebugLog("onBind");
        // Starting the service as well as binding it keeps it alive after every client unbinds,
        // until it is stopped.
        startService(intent);
        return mBinder;
    }


    @Override
    public boolean onUnbind(Intent intent) {
        SystemTools.userDebugLog("onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // The receiver exists only in self-hosted mode after initConnection, and the binding only
        // in relay mode. The static isConnected flag is cleared because the receiver that tracks
        // network changes is gone.
        if(broadcastReceiver != null){
            unregisterReceiver(broadcastReceiver);
            LoginStatus.isConnected = false;
        }
        else if(ifYunOSHasSDK){
            this.unbindService(mServiceConnection);
        }
        SystemTools.userDebugLog("destroy service");
        super.onDestroy();
    }
}
