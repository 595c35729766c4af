/*
 * Binds this started service to a CMNS service and copies that service's device token into the
 * "cmns" shared preferences. Each onStartCommand binds through an explicit-package intent if no
 * proxy is held yet. When the connection arrives, a polling chain runs on mHandler. Each poll
 * initializes the remote connection with the client_cert raw resource, checks connectivity and
 * fetches the token. mCmnsService is the shared state: it is set on connect and cleared on
 * disconnect, and every remote call checks it for null and logs RemoteException instead of
 * throwing.
 */
package com.nornevik.android.library.legacy.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.nornevik.android.library.R;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.cloud.log.Log;
import org.apache.http.util.TextUtils;
import com.yunos.baseservice.cmns_client.sdk.CmnsAndroidClientSDK;

import java.io.InputStream;

import org.apache.http.util.EncodingUtils;

public class NornevikCmnsService extends Service
{
	/**
	 * Binder proxy; non-null means bound, which both stops bindCmnsService from binding again and
	 * gates every remote call below.
	 */
	private CmnsAndroidClientSDK mCmnsService;
	/**
	 * A no-argument Handler uses the Looper of the thread that builds the service (the main thread
	 * for services), so each poll runnable runs there.
	 */
	private Handler mHandler = new Handler();
	
	private ServiceConnection mServiceConnection = new ServiceConnection()
	{
		
		@Override
		public void onServiceConnected(ComponentName className, IBinder service)
		{
			Log.info("NornevikCmnsService","onServiceConnected");
			mCmnsService = CmnsAndroidClientSDK.Stub.asInterface(service);
			// Every (re)connection starts a fresh polling chain, and all chains share retryCount.
			setDeviceToken();
		}

		@Override
		public void onServiceDisconnected(ComponentName className)
		{
			// Only the proxy is cleared, so the next onStartCommand will call bindService again
			// because bindCmnsService checks nothing else.
			mCmnsService = null;
		}

	};
	
    /**
     * Starting leads to onStartCommand, which binds only while mCmnsService is still null.
     */
    public static void startCmnsService(Context context)
    {
    	Intent sIntent = new Intent(context, NornevikCmnsService.class);
        context.startService(sIntent);
    }

    public static void stopCmnsService(Context context)
    {
    	Intent sIntent = new Intent(context, NornevikCmnsService.class);
        context.stopService(sIntent);
    }
	
    @Override
    public void onCreate() {
        super.onCreate();
        Log.info("NornevikCmnsService","onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
    	Log.info("NornevikCmnsService","onStartCommand");
    	bindCmnsService();
        return super.onStartCommand(intent, flags, startId);
    }

  
    @Override
    public void onDestroy() {
    	Log.info("NornevikCmnsService","onDestroy");
    	super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // No binder is offered, so this service is driven only through startService and
        // stopService.
        return null;
    }
    
    public void bindCmnsService()
    {
    	if (mCmnsService == null)
    	{
    		Log.info("NornevikCmnsService","bindService");
    		// Android 5+ refuses implicit service intents: the CMNS service is the app's own.
    		getApplicationContext().bindService(new Intent("com.yunos.android.CmnsService")
    				.setPackage(getPackageName()),
    				mServiceConnection, Service.BIND_AUTO_CREATE);
    	}
    }
    
    /**
     * Failed polls in the current chain; it is reset to 0 on success and after the fifth failure,
     * so a later connection gets a full five attempts.
     */
    private int retryCount = 0;

    // Polls the CMNS connection every 2 seconds, up to 5 attempts, until a device token is available.
    private void setDeviceToken()
    {
    	mHandler.postDelayed(new Runnable() {
    		public void run() {
				// initConnection is repeated before every poll, up to five times per chain.
				init();
				// An empty token counts as a failed poll, the same as a missing connection.
				if(isConnected())
	    		{
					String deviceToken = getDeviceToken();
	    			if(!TextUtils.isEmpty(deviceToken))
	    			{
	    				setDeviceToken(deviceToken);
	    				retryCount=0;
	    				return;
	    			}
	    		}
	    		retryCount++;
	    		// Example: the first poll runs 2 s after connecting; if the fifth poll, at about
	    		// 10 s, also fails, retryCount becomes 5, which is not below 5, so it resets to 0
	    		// and polling stops.
	    		if(retryCount<5)
				{
	    			setDeviceToken();
				}
	    		else
	    		{
	    			retryCount=0;
	    		}
			}
    	}, 2000);
    }

	/**
	 * Writes only when the stored value (default "" if absent) differs, so repeated identical
	 * tokens cause no commit; commit writes synchronously.
	 */
	public void setDeviceToken(String newDeviceToken) {
		SharedPreferences sharedPreferences = NorneVikApp.getInstance().getSharedPreferences("cmns", Context.MODE_PRIVATE);
		String deviceToken = sharedPreferences.getString("deviceToken", "");
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if (!deviceToken.equals(newDeviceToken)) {
			editor.putString("deviceToken", newDeviceToken);
			editor.commit();
		}
	}

	public void init() {
		if (mCmnsService != null) {
			try {
				
				// If reading the certificate failed, getFromRaw supplies "" here.
				mCmnsService.initConnection(getFromRaw(),"");
				Log.info("NornevikCmnsService","initConnection");
			} catch (RemoteException e) {
				Log.info("NornevikCmnsService","CmnsService initConnection error");
			}
		}
	}
	
	/**
	 * Returns "" when unbound or on RemoteException; the poll treats that, and a null from the
	 * remote side, as no token via TextUtils.isEmpty.
	 */
	public String getDeviceToken() {
		String deviceToken = "";
		if (mCmnsService != null) {
			try {
				deviceToken = mCmnsService.getDeviceToken();
				Log.info("NornevikCmnsService","deviceToken:"+deviceToken);
			} catch (RemoteException e) {
				Log.info("NornevikCmnsService","getDeviceToken error");
			}
		}
		return deviceToken;
	}
	
	/**
	 * False when unbound or when the remote call throws.
	 */
	public boolean isConnected(){
		boolean isConnected = false;
		if(mCmnsService!=null){
			try {
				isConnected = mCmnsService.isConnected();
				Log.info("NornevikCmnsService","isConnected:"+isConnected);
			} catch (RemoteException e) {
				Log.info("NornevikCmnsService","isConnected error");
			}
		}
		return isConnected;
	}
	
	/**
	 * Sizes the buffer from available(), reads once and decodes the bytes as UTF-8; any exception
	 * is printed and "" is returned.
	 */
	public String getFromRaw(){
		String result = "";
        try {
            InputStream in = getApplicationContext().getResources().openRawResource(R.raw.client_cert);
            int lenght = in.available();
            byte[]  buffer = new byte[lenght];
            in.read(buffer);
            result = EncodingUtils.getString(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  result;
    }
	
}
