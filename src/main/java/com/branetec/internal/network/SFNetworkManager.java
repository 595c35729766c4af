/*
 * Answers connectivity questions from Android system services: whether the active network is
 * connected, whether the Wi-Fi radio is on, and whether uploads may proceed under the stored
 * upload network preference.
 */
package com.branetec.internal.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.branetec.internal.datamodel.SFPreferenceManager;
import com.branetec.util.SFLogger;

/**
 * Checks Network connectivity.
 */
public class SFNetworkManager
{
	/**
	 * Static Variables
	 */
	private static final SFLogger sLogger = SFLogger.getInstance(SFNetworkManager.class.getName());

	/**
	 * Check whether any network is available.
	 * 
	 * @param context
	 *            application or activity
	 * @return whether current network is available for the application
	 */
    public static final boolean isAnyNetworkAvailable(Context context) 
    {
		ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();

		boolean res;
		// A null active network means no connection at all, so this reports false instead of
		// dereferencing it.
		if (netInfo == null)
		{
			sLogger.debug("no networkInfo");
			res = false;
		}
		else
		{
			sLogger.debug("networkInfo type=" + netInfo.getType());
			res = netInfo.isConnected();
		}
        return res;
    }
    
  
    public static boolean isWifiAvailable( Context ctx )  
 {  
        WifiManager wifi = (WifiManager)ctx.getSystemService(Context.WIFI_SERVICE);  
        // Reports only whether the Wi-Fi radio is enabled, not whether it is connected.
        return wifi.isWifiEnabled();  
    } 
   
    
    public static final boolean isNetworkAvailableForUpload(Context ctx)
    {
    	String uploadPref = SFPreferenceManager.getUploadNetworkPreference(ctx);
    	sLogger.debug("Upload network preference is set to " + uploadPref);
    	
    	if ("wifi".equals(uploadPref))
    	{
    		ConnectivityManager conMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    		NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
    		// All four conditions must hold: radio on, an active network exists, it is Wi-Fi, and
    		// it is connected; a connected mobile network yields false.
    		return isWifiAvailable(ctx) && netInfo != null
    				&& netInfo.getType() == ConnectivityManager.TYPE_WIFI && netInfo.isConnected();
    	}else
    	{
    		// Any preference other than "wifi", including null, falls back to accepting any
    		// connected network.
    		return isAnyNetworkAvailable(ctx);
    	}
    }
}
