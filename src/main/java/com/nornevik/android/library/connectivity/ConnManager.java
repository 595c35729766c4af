/*
 * Tracks whether the device is on Wi-Fi, mobile data or neither as one static int. The int is
 * first read from ConnectivityManager when an instance is built, then overwritten each time
 * onConnectivityChange is called with fresh flags. Wi-Fi wins when both are connected. Each change
 * goes to DownloadManager with the old and new status, and hasConnection reads the same static
 * value.
 */
package com.nornevik.android.library.connectivity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.transfer.download.DownloadManager;

/**
 * 网络状态管理器
 * 
 */
public class ConnManager
{
	/**
	 * Created lazily by getInstance, which reads the application context from NorneVikApp, so that
	 * app object must exist before the first call.
	 */
	private static ConnManager sInstance;
	private Context mAppContext;
	
	/**
	 * Public and static, so every reader sees the last value written by initConnectivityStatus or
	 * onConnectivityChange; before any instance exists it is 0, which is NONE.
	 */
	public static int sConnectivityStatus;
	/**
	 * The values are ordered so that hasConnection can test "greater than NONE"; any connected
	 * state must use a value above 0.
	 */
	public static final int CONNECTIVITY_STATUS_NONE = 0;
	public static final int CONNECTIVITY_STATUS_MOBILE = 1;
	public static final int CONNECTIVITY_STATUS_WIFI = 2;
	
	/**
	 * get instance for ConnManager.
	 * @return
	 */
	public static synchronized ConnManager getInstance()
	{
		if(sInstance == null)
		{
			sInstance = new ConnManager(NorneVikApp.getInstance().getApplicationContext());
		}
		return sInstance;
	}
	
	public ConnManager(Context appContext)
	{
		this.mAppContext = appContext;
		// Every construction re-queries the system and overwrites the shared static status, not
		// just the first one made through getInstance.
		initConnectivityStatus();
	}

    void initConnectivityStatus()
    {
        boolean isWifiConnected = false;
        boolean isMobileConnected = false;
        
        // getNetworkInfo gives null for a type the device does not support, which is counted here
        // as not connected.
        ConnectivityManager connMgr = (ConnectivityManager) mAppContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(networkInfo != null)
        {
            isWifiConnected = networkInfo.isConnected();
        }
        
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if(networkInfo != null)
        {
            isMobileConnected = networkInfo.isConnected();
        }
        
        if(isWifiConnected)
        {
            sConnectivityStatus = CONNECTIVITY_STATUS_WIFI;
        }
        else if(isMobileConnected)
        {
            sConnectivityStatus = CONNECTIVITY_STATUS_MOBILE;
        }
        else
        {
            sConnectivityStatus = CONNECTIVITY_STATUS_NONE;
        }
    }
	
	/**
	 * Does not query the system; the caller supplies both flags. Example: Wi-Fi lost while mobile
	 * is up gives old 2 and new 1.
	 */
	public void onConnectivityChange(boolean isWifiConnected, boolean isMobileConnected)
	{
	    int oldStatus = sConnectivityStatus;
	    if(isWifiConnected)
        {
            sConnectivityStatus = CONNECTIVITY_STATUS_WIFI;
	    }
	    else if(isMobileConnected)
	    {
	        sConnectivityStatus = CONNECTIVITY_STATUS_MOBILE;
	    }
	    else
	    {
	        sConnectivityStatus = CONNECTIVITY_STATUS_NONE;
	    }
	    
	    // Called on every change, even when old and new are equal, e.g. (2, 2).
	    DownloadManager.getInstance().onConnectivityChange(oldStatus, sConnectivityStatus);
	}
	
	public boolean hasConnection()
	{
	    return (sConnectivityStatus > CONNECTIVITY_STATUS_NONE);
	}
}
