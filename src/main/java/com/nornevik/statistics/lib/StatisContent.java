/*
 * Holds one analytics event record: device, screen, OS and app facts gathered once in the
 * constructor, per-event fields set before each post, and a map of custom properties.
 * Utils.statisticsToJson reads it through the getters to build the upload payload. Statistics
 * clears the properties after each post so they do not carry into the next event. toString gives
 * an unquoted key:value rendering, not JSON, and logs it.
 */
package com.nornevik.statistics.lib;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StatisContent {

	private String userId;
	private String device_id; // 设备id
	private String happened_at; /* 时间戳 */
	private String signal;
	private String net_company;
	private String event; /* 事件,如启动，停止，点了某个按钮 */
	private String manufacturer; //手机生产厂商
	private int screen_width;
	private int screen_height;
	private String os; //是os还是ios
	private String os_version;//手机版本
	private String cda_lib;
	private String app_key;
	private String app_version;
	private String channel_id;
	private int platform_id;//平台
	private String hardware_version;	//机型
	private String lib_versiosn = "0.1";	//SDK版本
	private HashMap<String, String> properties;//统计属性
	/**
	 * Used by the identifier and version lookups, which run in the constructor after it is set.
	 */
	private Context mContext;
	
	public StatisContent(Context context,String app_key,String channel_id, int platform) {
		super();
		// Must be assigned before getIMEI and getAppVersion run below, since both read mContext.
		mContext = context;
		this.os =  "Android";
		this.cda_lib = "Android";
		this.app_key = app_key;
		this.channel_id = channel_id;
		this.platform_id = platform;
		this.manufacturer = Build.MANUFACTURER;
		this.device_id = getIMEI();
		// Pixel sizes taken once at construction; they are not refreshed later, for example after
		// a rotation.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		this.screen_width = dm.widthPixels;
		this.screen_height = dm.heightPixels;	
		this.app_version = getAppVersion();
		this.hardware_version = Build.MODEL;
		// RELEASE is the user-visible version string, unlike the API level that DeviceUtil
		// reports.
		this.os_version = String.valueOf(Build.VERSION.RELEASE);
		// Each instance starts with an empty map; Statistics locks on this object around every
		// access.
		this.properties = new HashMap<String, String>();
	}
	
	private String getAppVersion(){
		// Falls back to "0" when the package lookup throws.
		String version_code = "0";
        try {
            version_code =  mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return version_code;
	}
	
	public String getHardware_version() {
		return hardware_version;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setDevice_id(String device_id) {
		this.device_id = device_id;
	}

	public void setNet_company(String net_company) {
		this.net_company = net_company;
	}

	public void setHappened_at(String happened_at) {
		this.happened_at = happened_at;
	}

	
	public void setSignal(String signal) {
		this.signal = signal;
	}

	/**
	 * A repeated key replaces the earlier value. There is no locking here; Statistics wraps calls
	 * in synchronized on this object.
	 */
	public void setProperties(String key, String value) {
		this.properties.put(key, value);
	}
	

	/**
	 * Called on each post, sent or not, so that properties do not carry over to the next event.
	 */
	public void removeProperties(){
		this.properties.clear();
	}
	
	/**
	 * Returns the live map, so iterating it while setProperties runs shares the same state.
	 */
	public HashMap<String, String> getProperties() {
		return properties;
	}
	public String getManufacturer() {
		return manufacturer;
	}

	public int getScreen_width() {
		return screen_width;
	}

	public int getScreen_height() {
		return screen_height;
	}

	public String getOs() {
		return os;
	}

	public String getCda_lib() {
		return cda_lib;
	}

	public int getPlatform_id() {
		return platform_id;
	}

	public String getChannel_id() {
		return channel_id;
	}

	public String getSignal() {
		return signal;
	}

	public String getOs_version() {
		return os_version;
	}

	public String getApp_version() {
		return app_version;
	}

	public String getNet_company() {
		return net_company;
	}

	public String getHappened_at() {
		return happened_at;
	}

	public String getDevice_id() {
		return device_id;
	}

	public String getUserId() {
		return userId;
	}

	public String getEvent() {
		return event;
	}

	public String getApp_key() {
		return app_key;
	}
	
	

	/**
	 * 获取本机的IMEI或者mac地址
	 * @return
	 */
	public String getIMEI(){
	    TelephonyManager tm = (TelephonyManager)mContext.getSystemService(Context.TELEPHONY_SERVICE);
	    String simei = tm.getDeviceId();
	    // The order differs from DeviceUtil.getDeviceId: a null or one-character telephony id
	    // falls back first to Build.SERIAL, then to the Wi-Fi MAC.
	    if (simei == null || simei.trim().length() == 1) {
	        simei = Build.SERIAL;
	    }
	    if (simei == null || simei.trim().length() == 1) {
	        simei = getLocalMacAddress(mContext);
	    }

	    return simei;
	}
	
	public static String getLocalMacAddress(Context ctx) {
        WifiManager wm = (WifiManager) ctx
                .getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        return wi.getMacAddress();
    }
	
	

	@Override
	public String toString() {
		// Produces text of the form [{app_key:...,event:...,properties:{k:v}}] with no quoting, so
		// null fields print as "null".
		StringBuffer sb = new StringBuffer();
		sb.append("[").append("{").append("app_key").append(":")
		.append(app_key).append(",")
		.append("event").append(":")
		.append(event).append(",")
		.append("user_id").append(":")
		.append(userId).append(",")
		.append("device_id").append(":")
		.append(device_id).append(",")
		.append("happened_at").append(":")
		.append(happened_at).append(",")
		.append("app_version").append(":")
		.append(app_version).append(",")
		.append("os_version").append(":")
		.append(os_version).append(",")
		.append("hardware_version").append(":")
		.append(hardware_version).append(",")
		.append("net_company").append(":")
		.append(net_company).append(",")
		.append("signal").append(":")
		.append(signal).append(",")
		.append("channel_id").append(":")
		.append(channel_id).append(",")
		.append("platform_id").append(":")
		.append(platform_id).append(",")
		.append("properties").append(":")
		.append("{");
		Iterator<Map.Entry<String, String>> it = properties.entrySet().iterator();
		// The flag puts a comma before every entry but the first: {a=1,b=2} renders as a:1,b:2
		// with no trailing comma, in HashMap iteration order.
		boolean isfirst = true;
		while(it.hasNext()){
			Map.Entry<String, String> obj = (Map.Entry<String, String>)it.next();
			if(isfirst){
				isfirst = false;
				sb.append(obj.getKey()).append(":").append(obj.getValue());
			}else{
				sb.append(",").append(obj.getKey()).append(":").append(obj.getValue());
			}
		}
		sb.append("}");
		sb.append("}").append("]");
		// Every toString call also writes the record to the debug log.
		android.util.Log.d("StatisContent", sb.toString());
		return sb.toString();
	}

}
