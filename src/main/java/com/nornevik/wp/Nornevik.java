/*
 * Application subclass that sets up process-wide state at launch. It sets the channel and debug
 * mode before the base onCreate, binds the app's service and migrates old account data. It also
 * registers one shared broadcast receiver plus a connectivity monitor, and turns on the lock
 * screen when the saved settings have the PIN switch on. Registering the shared receiver reads the
 * last battery broadcast to record the battery level and whether the device is charging, and
 * starts auto upload when it is. Public static fields hold flags that screens read and write, such
 * as PIN verification and the phone registration in progress.
 */
package com.nornevik.wp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.BatteryManager;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.receiver.ConnectionMonitor;
import com.nornevik.android.library.legacy.uploadtask.auto.AutoUploadManager;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.receiver.NornevikReceiver;
import com.nornevik.wp.service.NornevikBindService;
import com.branetec.util.SFUiUtils;

public class Nornevik extends NorneVikApp {

    private static final String TAG_LOG = "Nornevik";
    public static boolean       AppRun  = false;

    public static Intent        mIntent;
    /** The old pin lock: verified in this run, and the PinLock screen while it shows. */
    public static boolean       IsPinVerified = false;
    public static Activity      PinLockActivity;
    /** Set by the first screen so its onStart is not taken for a return from the background. */
    public static boolean       cancelProcAppBackToFront = false;
    /** Phone registration in progress: the number, password, and whether the SMS check was left. */
    public static String        phoneNumber = "";
    public static String        password = "";
    public static boolean       isPhoneCheck = false;
    /**
     * Null until registerNornevikReceiver runs; the null checks there and in
     * registerConnectionMonitor keep a repeat call from registering a second time.
     */
    private NornevikReceiver      mNornevikReceiver   = null;
    private ConnectionMonitor   mConnectionMonitor = null;

    @Override
    public void onCreate() {
        // Both settings are applied before super.onCreate, so they are already in place when the
        // base class's onCreate runs.
        setChannel("kb_24013_10002266");
        setDebug(false);
        super.onCreate();

        NornevikBindService.getInstance().bindService();

        // Runs before the PIN check below, so an account carried over from the old storage is
        // already loaded when user settings are read.
        NornevikCompatibility.checkoldAccountInfo();
        registerNornevikReceiver();
        registerConnectionMonitor();

        // Creates the lock screen instance now, with the application context, before any activity
        // reports a pause or resume.
        LockScreen.getInstance();

        NornevikAppRuntime sAppRuntime = NornevikAppRuntime.getInstance();
        // Locking is enabled only when the stored PIN switch is on; otherwise no screen-off
        // receiver is registered.
        if (sAppRuntime.getUserInfoPreference().getUserSettingInfo().isPin_open()) {
            LockScreen.getInstance().enabledLockScreen(true);
        }

        SFUiUtils.hideStrick();

    }

    /**
     * 注册app内的receiver 只注册个广播 减少注册广播的个数
     */
    private void registerNornevikReceiver() {
        if (mNornevikReceiver == null) {
            mNornevikReceiver = new NornevikReceiver();
            IntentFilter intentfilter = new IntentFilter();

            // 自定义广播
            intentfilter.addAction("com.nornevik.broadcast.downloadtask");
            intentfilter.addAction("com.nornevik.broadcast.undownloadtask");
            intentfilter.addAction("com.nornevik.broadcast.uploadtask");
            intentfilter.addAction("com.nornevik.broadcast.unuploadtask");
            intentfilter.addAction("nornevik.action.intent.NOTIFICATION");
            intentfilter.addAction("com.nornevik.broadcast.autouploadtask");
            intentfilter.addAction("com.nornevik.broadcast.unautouploadtask");

            // android系统广播
            intentfilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            intentfilter.addAction(Intent.ACTION_POWER_CONNECTED);
            intentfilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
            intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // database provider广播
            intentfilter.addAction("com.nornevik.broadcast.mediachange");
            intentfilter.addAction("com.nornevik.broadcast.messageboxchange");

            // 强制登出
            intentfilter.addAction("com.nornevik.broadcast.logout");

            intentfilter.addAction("com.nornevik.broadcast.logout.notification");

            // ACTION_BATTERY_CHANGED is a sticky broadcast, so registerReceiver returns its last
            // intent, which gives the current battery state at once.
            Intent sintent = registerReceiver(mNornevikReceiver, intentfilter);
            // The level falls back to 100 when the extra is missing.
            mCurrentBattery = sintent.getIntExtra("level", 100);
            int status = sintent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
            // Charging or full counts as on power: mIsBattery is set and auto upload starts now;
            // any other status leaves both untouched here.
            if (status == BatteryManager.BATTERY_STATUS_CHARGING
                    || status == BatteryManager.BATTERY_STATUS_FULL) {
                mIsBattery = true;
                AutoUploadManager.getInstance().batteryStart();
            }

            // 插上充电设备的类型
            int chargePlug = sintent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
            // These two flags are only logged and not used further.
            boolean usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
            boolean acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);
            Log.info(TAG_LOG, "usbCharge=" + usbCharge + "  acCharge=" + acCharge);

            // sd card
            IntentFilter sIntentFilter = new IntentFilter();
            sIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
            sIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
            sIntentFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
            // Media broadcasts carry file: URIs, and a filter with no data scheme does not match
            // intents that have data, so these actions need this second filter.
            sIntentFilter.addDataScheme("file");
            registerReceiver(mNornevikReceiver, sIntentFilter);
        }
    }

    private void registerConnectionMonitor() {
        if (mConnectionMonitor == null) {
            mConnectionMonitor = new ConnectionMonitor();
            IntentFilter intentfilter = new IntentFilter();
            // CONNECTIVITY_ACTION is also in the shared receiver's filter, so both receivers get
            // each connectivity change.
            intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            registerReceiver(mConnectionMonitor, intentfilter);
        }
    }

}
