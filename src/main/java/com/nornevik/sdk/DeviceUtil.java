/*
 * Supplies device and app facts to native code through static methods: an identifier with
 * fallbacks, the Wi-Fi IP and MAC, the package version name, the model, the SDK level and a fixed
 * channel string. Battery level is cached in a static field, and a broadcast receiver updates it
 * once getBatteryLevelInit has registered that receiver. Until the first battery broadcast
 * arrives, getBatteryLevel returns the initial 1.0.
 */
package com.nornevik.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import org.chromium.base.CalledByNative;
import org.chromium.base.JNINamespace;

@JNINamespace("nornevik")
public class DeviceUtil {

	@CalledByNative
	public static String getDeviceId(Context aContext) {
		Log.d("devel_util", "getDeviceId");
		TelephonyManager tm = (TelephonyManager) aContext.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		// When the telephony id is null or trims to exactly one character, this falls back to the
		// Wi-Fi MAC. The next check applies the same test and falls back to the build fingerprint,
		// so each step runs only if the one before it failed.
		if (imei == null || imei.trim().length() == 1) {
			imei = getLocalMacAddress(aContext);
		}
		if (imei == null || imei.trim().length() == 1) {
			imei = Build.FINGERPRINT;
		}
		return imei;
	}

	@CalledByNative
	public static String getChannelNum() {
		Log.d("devel_util", "getChannelNum");
		return "20001";
	}

	@CalledByNative
	public static String getLocalIPAddress(Context aContext) {
		Log.d("devel_util", "getLocalIPAddress");
		WifiManager wm = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		// getIpAddress packs the IPv4 address into an int, so the result is that int's decimal
		// text, not dotted notation.
		return String.valueOf(wi.getIpAddress());
	}

	@CalledByNative
	public static String getNornevikVersion(Context aContext) {
		Log.d("devel_util", "getNornevikVersion");
		// Stays empty when the package lookup throws; a found package with a null versionName
		// returns null.
		String packageVersion = "";
		try {
			PackageInfo pi = aContext.getPackageManager().getPackageInfo(aContext.getPackageName(), 0);
			if (pi != null) {
				packageVersion = pi.versionName;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageVersion;
	}

	@CalledByNative
	public static String getDeviceModel() {
		Log.d("devel_util", "getDeviceModel");
		return Build.MODEL;
	}

	@CalledByNative
	public static String getDeviceOSVersion() {
		Log.d("devel_util", "getDeviceOSVersion");
		// Build.VERSION.SDK is the API level as a string, not the release name.
		return Build.VERSION.SDK;
	}
	@CalledByNative
	public static String getLocalMacAddress(Context aContext) {
		Log.d("devel_util", "getLocalMacAddress");
		WifiManager wm = (WifiManager) aContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wi = wm.getConnectionInfo();
		return wi.getMacAddress();
	}
	
	/**
	 * Written by BatteryReceiver.onReceive and read by native callers through getBatteryLevel.
	 */
	static float s_battery_level = 1.0f;
	
	@CalledByNative
	public static float getBatteryLevel() {
		return s_battery_level;
	}
	
	@CalledByNative
	public static void getBatteryLevelInit(Context aContext) {
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		BatteryReceiver batteryReceiver = new BatteryReceiver();
		// Each call registers another receiver instance, so repeated calls add receivers that all
		// write the same static field.
		aContext.registerReceiver(batteryReceiver, intentFilter);
	}
	
	private static class BatteryReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
				int level = intent.getIntExtra ("level", 0);
				int scale = intent.getIntExtra ("scale", 100);
				// Float division keeps the fraction that integer division would cut to 0: level 45
				// of scale 100 stores 0.45. A broadcast without extras uses level 0 and scale 100,
				// which stores 0.0.
				s_battery_level = (float) level / (float) scale;
			}
		}
	}
}
