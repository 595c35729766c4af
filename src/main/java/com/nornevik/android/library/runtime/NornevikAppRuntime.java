/*
 * Process-wide singleton that creates and holds the app's shared services: the Volley request
 * queue, the Django client, configuration and preferences, network status, native clients and the
 * log. init must run before the getters are used, since until then they return null. It also keeps
 * counted Wi-Fi and wake locks, so nested acquire and release calls hold one system lock while the
 * count is above zero.
 */
package com.nornevik.android.library.runtime;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.os.StrictMode;

import com.android.volley.RequestQueue;
import com.android.volley.ext.Volley;
import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.FileSystemInfo;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.NetworkStatus;
import com.nornevik.android.library.legacy.contentobserver.FavoritesObserver;
import com.nornevik.android.library.legacy.contentobserver.MediaObserver;
import com.nornevik.android.library.legacy.contentobserver.MessageBoxObserver;
import com.nornevik.android.library.legacy.service.NornevikCmnsService;
import com.nornevik.android.library.legacy.sharepreference.NornevikConfiguration;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.android.library.platform.NativeClient;
import com.nornevik.android.library.platform.NativeTransferClient;
import com.nornevik.android.library.statistics.Stat;
import com.nornevik.android.library.timeline.TimelineController;
import com.nornevik.cloud.log.Log;
import com.taobao.django.client.DjangoClient;
import com.taobao.django.client.config.Env;
import com.taobao.django.client.impl.HttpDjangoClient;

import java.io.File;

public class NornevikAppRuntime {
    private static final String TAG_LOG = "NornevikAppRuntime";
    /**
     * dispose clears this, and the next getInstance returns a new object that needs init again.
     */
    private static NornevikAppRuntime sInstance;

    /**
     * Passed to DjangoClient.DEBUG and to Log.initLog.
     */
    public static final boolean DEBUG = false;

    public static final boolean TEST__SPEED = false;

    private Context mAppContext;

    private NornevikConfiguration mNornevikConfiguration;

    private DjangoClient mDjangoClient;

    private NetworkStatus mNetworkStatus;

    private NativeClient mNativeClient;

    private NativeTransferClient mNativeTransferClient;

    private WifiManager.WifiLock wifiLock = null;

    private PowerManager.WakeLock mwakeLock = null;

    /**
     * Number of unmatched acquireWiFiLock calls.
     */
    private int mWiFiFlag = 0;

    /**
     * Number of unmatched acquireWakeLock calls.
     */
    private int mPowerFlag = 0;

    private RequestQueue mRequestQueue;

    /**
     * Empty until initCacheDir sets the absolute cache path.
     */
    public String localCacheDir = "";

    private NornevikAppRuntime(Context context) {
        mAppContext = context;
    }

    public synchronized static NornevikAppRuntime getInstance() {
        if (sInstance == null) {
            sInstance = new NornevikAppRuntime(NorneVikApp.getInstance().getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Only the static reference is cleared. Anything already holding the old instance keeps using
     * it.
     */
    public synchronized static void dispose() {
        sInstance = null;
    }

    public synchronized void init() {

        // Runs first because it creates mNornevikConfiguration. The Stat.init call at the end
        // reads the uid through it, and getUserInfoPreference would throw NullPointerException
        // without it.
        initObject(mAppContext);

        initCacheDir();

        initPlatformJni();

        // Creates the queue that BranetecController and other request senders get from
        // getRequestQueue. Before this call getRequestQueue returns null.
        initInfrastructure();

        initNativeClient(mAppContext);

        // init cmns service
        initCmns();

        initLog(mAppContext);

        Stat.init(mAppContext, false,
                getUserInfoPreference().getUserInfo().getUid());
    }

    private void initCmns() {
        NornevikCmnsService.startCmnsService(mAppContext);
    }

    public void initInfrastructure() {
        mRequestQueue = Volley.newRequestQueue(mAppContext);
    }

    @SuppressLint("NewApi")
    private void initStrictMode() {
        if (android.os.Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads().detectDiskWrites().detectNetwork()
                    .penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                    .penaltyLog().penaltyDeath().build());
        }
    }

    private void initCacheDir() {
        File cacheDir;
        try {
            // On API levels above 7, getExternalCacheDir can return null when external storage is
            // missing. The exists() call then throws, and the catch builds the same fallback path
            // under Const.SDCARD.
            if (Build.VERSION.SDK_INT > 7) {
                cacheDir = mAppContext.getExternalCacheDir();
            } else {
                String path = Const.SDCARD + "/Android/data/"
                        + mAppContext.getPackageName() + "/cache";
                cacheDir = new File(path);
            }
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        } catch (Exception e) {
            String path = Const.SDCARD + "/Android/data/"
                    + mAppContext.getPackageName() + "/cache";
            cacheDir = new File(path);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }

        localCacheDir = cacheDir.getAbsolutePath();
    }

    public void initObject(Context context) {

        ConfigManager cm = NorneVikApp.getConfigManager();
        // Any environment value other than daily or pre-release selects the online Django
        // environment.
        Env djangoEnv = Env.ONLINE;
        if (cm.getEnvironment() == ConfigManager.ENV_DAILY) {
            djangoEnv = Env.DAILY;
        } else if (cm.getEnvironment() == ConfigManager.ENV_PRE_RELEASE) {
            djangoEnv = Env.PRE_RELEASE;
        }

        DjangoClient.DEBUG = DEBUG;
        mDjangoClient = HttpDjangoClient.regeisterClient(mAppContext,
                cm.getAppKey(), cm.getAppSecret(), "kanboxacl", "kanboxuid",
                djangoEnv);
        // Every preference getter below goes through this object.
        mNornevikConfiguration = NornevikConfiguration.getInstance(context);

        mNetworkStatus = new NetworkStatus(context);

        MediaObserver.getInstance();// prepare media observer

        FavoritesObserver.getInstance();// prepare favorites observer

        MessageBoxObserver.getInstance();// prepare message box observer
    }

    public void initNativeClient(Context appContext) {
        mNativeClient = NativeClient.getInstance(appContext);
        mNativeTransferClient = NativeTransferClient.getInstance(appContext);
    }

    private void initLog(Context context) {
        String fileName = "kanboxlog.txt";
        Log.initLog(context, -1, "nornevik", fileName, DEBUG);
        Log.setLogLevel(-1);
    }

    /**
     * Null until init or initInfrastructure has run.
     */
    public RequestQueue getRequestQueue() {
        return mRequestQueue;
    }

    /**
     * Example: acquire, acquire brings the count to 2 with one system acquire. One release leaves
     * it held at 1, and a second release frees it at 0.
     */
    public void acquireWiFiLock() {
        mWiFiFlag++;
        // True only when the count has just gone from 0 to 1, so later nested calls only count.
        if (mWiFiFlag <= 1) {
            if (wifiLock == null) {
                WifiManager wifiManager = (WifiManager) mAppContext
                        .getSystemService(Context.WIFI_SERVICE);
                wifiLock = wifiManager.createWifiLock(
                        WifiManager.WIFI_MODE_FULL, "nornevik");
            }
            if (!wifiLock.isHeld()) {
                // Not reference counted, so one release frees the lock no matter how many times
                // the system lock was requested.
                wifiLock.setReferenceCounted(false);
                wifiLock.acquire();
                Log.info(TAG_LOG, "wifi lock=" + wifiLock.toString());
            }
        }
    }

    public void releaseWiFiLock() {
        // Ignores a release with no matching acquire, so the count never goes below zero.
        if (mWiFiFlag >= 1) {
            mWiFiFlag--;
            if (mWiFiFlag <= 0) {
                if (wifiLock != null && wifiLock.isHeld()) {
                    Log.info(TAG_LOG, "Releasing wifi lock");
                    wifiLock.release();
                }
            }
        }
    }

    public void acquireWakeLock() {
        mPowerFlag++;
        // Only the first nested call may create and acquire the wake lock.
        if (mPowerFlag <= 1) {
            // The lock is acquired only when it is freshly created, which is why releaseWakeLock
            // nulls it.
            if (mwakeLock == null) {
                Log.info(TAG_LOG, "Acquiring wake lock");
                PowerManager pm = (PowerManager) mAppContext
                        .getSystemService(Context.POWER_SERVICE);
                mwakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                        getClass().getCanonicalName());
                mwakeLock.acquire();
            }
        }
    }

    public void releaseWakeLock() {
        if (mPowerFlag >= 1) {
            mPowerFlag--;
            if (mPowerFlag <= 0) {
                if (mwakeLock != null && mwakeLock.isHeld()) {
                    mwakeLock.release();
                    // Without nulling, the next first acquire would see a non-null lock and skip
                    // acquiring it.
                    mwakeLock = null;
                }
            }
        }
    }


    /** The app's event bus (the one EventBus.getInstance() gives). */
    public com.squareup.otto.Bus getBus() {
        // Returns the same object as EventBus.getInstance(), so posts here reach
        // BranetecController's subscribers.
        return com.nornevik.android.library.EventBus.getInstance();
    }

    public NornevikPreference getNornevikPreference() {
        return mNornevikConfiguration.getNornevikPreference();
    }

    public UserInfoPreference getUserInfoPreference() {
        return mNornevikConfiguration.getUserInfoPreference();
    }

    public NornevikConfiguration getConfiguration() {
        return mNornevikConfiguration;
    }

    public NetworkStatus getNetworkStatus() {
        return mNetworkStatus;
    }

    public DjangoClient getDjangoClient() {
        return mDjangoClient;
    }

    public NativeClient getNativeClient() {
        return mNativeClient;
    }

    public NativeTransferClient getNativeTransferClient() {
        return mNativeTransferClient;
    }

    public FileSystemInfo getFileSystemInfoBySdcard() {
        // A new FileSystemInfo is built on each call, from the external storage root path.
        return new FileSystemInfo(Environment.getExternalStorageDirectory()
                .toString());
    }

    public FileSystemInfo getFileSystemInfoByRom() {
        return new FileSystemInfo(Environment.getRootDirectory().toString());
    }

    private void initPlatformJni() {
        // The instance is built here with the app context, during init.
        TimelineController.getInstance(mAppContext);
    }
}
