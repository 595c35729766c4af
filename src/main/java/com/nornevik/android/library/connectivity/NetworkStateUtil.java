/*
 * Answers questions about the current network from a ConnectivityManager and a TelephonyManager
 * held by one lazily created shared instance. isWiFiConnected and isMobileConnected each check one
 * fixed transport, while isConnected checks whichever network is active. getNetworkTypeName
 * returns "Wifi" when Wi-Fi is connected; otherwise it turns the telephony network type into a
 * 2G/3G/4G label by chaining the two static mapping methods. Those mappers need no instance and
 * can be called on their own.
 */
package com.nornevik.android.library.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态相关工具类
 * 
 */
public class NetworkStateUtil
{
	/** 手机 **/
    public static final String NETWORK_CLASS_2_G_NAME = "2G";
    public static final String NETWORK_CLASS_3_G_NAME = "3G";
	public static final String NETWORK_CLASS_4_G_NAME = "4G";
	public static final String NETWORK_CLASS_UNKNOWN_NAME = "未知";
    
    /** 网络类型 **/
    public static final String NETWORK_WIFI_NAME = "Wifi";
    
    /**
     * Numeric classes returned by getMobileNetworkClass and accepted by getMobileNetworkClassName;
     * 0 is the fallback for any type not listed.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;
    public static final int NETWORK_CLASS_2_G = 1;
    public static final int NETWORK_CLASS_3_G = 2;
    public static final int NETWORK_CLASS_4_G = 3;
    
    /**
     * Built on the first getInstance call and reused after that, so the context passed to later
     * calls is ignored.
     */
    private static NetworkStateUtil mInstance;
    private Context mContext;
    private ConnectivityManager mConnectivityManager;
    private TelephonyManager mTelephonyManager;
    
    /**
     * 得到实例
     * @param context
     * @return
     */
    public static NetworkStateUtil getInstance(Context context)
    {
        if (mInstance == null)
        {
        	mInstance = new NetworkStateUtil(context);
        }
        return mInstance;
    }
    
    public NetworkStateUtil(Context context)
    {
        // Stores the application context rather than the one passed in, so the long-lived shared
        // instance does not keep a shorter-lived context such as an Activity reachable.
        mContext = context.getApplicationContext();
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        mTelephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
    }
    
    /**
     * 当wifi已连接
     * @return
     */
    public boolean isWiFiConnected()
    {
        NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Only the exact CONNECTED state counts; CONNECTING, or null for an unsupported type, both
        // give false.
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        return false;
    }
    
    /**
     * 当手机网络可用
     * @return
     */
    public boolean isMobileConnected()
    {
        NetworkInfo netInfo = mConnectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED)
        {
            return true;
        }
        return false;
    }
    
    /**
     * 当网络已连接
     * @return
     */
    public boolean isConnected()
    {
        // Uses the active network rather than a fixed type, so it is true for transports other
        // than Wi-Fi and mobile too; null means no active network.
        NetworkInfo netInfo = mConnectivityManager.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnected())
        {
            return true;
        }
        return false;
    }
    
    public String getNetworkTypeName()
    {
        String typeName = "";
        
        if(isWiFiConnected())
        {
            typeName = NETWORK_WIFI_NAME;
        }
        else
        {
            // Reached whenever Wi-Fi is not connected, even when mobile data is off, so the label
            // then reflects only the radio's reported type; an unmatched type yields
            // NETWORK_CLASS_UNKNOWN_NAME.
            int networkType = mTelephonyManager.getNetworkType();
            typeName = getMobileNetworkClassName(getMobileNetworkClass(networkType));
        }
        
        return typeName;
    }
    
    
    /** 
     * 返回移动网络类型的2G、3G、4G.
     * @param networkType
     * @return 
     */
	public static int getMobileNetworkClass(int networkType) {
		// Example: NETWORK_TYPE_HSPA maps to 3G (2) and NETWORK_TYPE_LTE to 4G (3); any type not
		// named in a case falls to UNKNOWN (0).
		switch (networkType) {
		case TelephonyManager.NETWORK_TYPE_GPRS:
		case TelephonyManager.NETWORK_TYPE_EDGE:
		case TelephonyManager.NETWORK_TYPE_CDMA:
		case TelephonyManager.NETWORK_TYPE_1xRTT:
		case TelephonyManager.NETWORK_TYPE_IDEN:
			return NETWORK_CLASS_2_G;
		case TelephonyManager.NETWORK_TYPE_LTE:
			return NETWORK_CLASS_4_G;
		case TelephonyManager.NETWORK_TYPE_UMTS:
		case TelephonyManager.NETWORK_TYPE_EVDO_0:
		case TelephonyManager.NETWORK_TYPE_EVDO_A:
		case TelephonyManager.NETWORK_TYPE_HSDPA:
		case TelephonyManager.NETWORK_TYPE_HSPA:
		case TelephonyManager.NETWORK_TYPE_HSUPA:
		case TelephonyManager.NETWORK_TYPE_HSPAP:
		case TelephonyManager.NETWORK_TYPE_EVDO_B:
		case TelephonyManager.NETWORK_TYPE_EHRPD:
			return NETWORK_CLASS_3_G;
		default:
			return NETWORK_CLASS_UNKNOWN;
		}
	}
	
	/**
	 * 网络类型转换成字符串名.
	 * @param pType
	 * @return
	 */
    public static String getMobileNetworkClassName(int pType)
    {
        String name = "";
        // Inverse labelling of getMobileNetworkClass: 3 gives "4G", while 0 or any number outside
        // 1 to 3 gives NETWORK_CLASS_UNKNOWN_NAME.
        switch(pType)
        {
        case NETWORK_CLASS_2_G:
            name = NETWORK_CLASS_2_G_NAME;
            break;
        case NETWORK_CLASS_3_G:
            name = NETWORK_CLASS_3_G_NAME;
            break;
        case NETWORK_CLASS_4_G:
			name = NETWORK_CLASS_4_G_NAME;
            break;
        default:
            name = NETWORK_CLASS_UNKNOWN_NAME;
            break;
        }
        return name;
    }
}
