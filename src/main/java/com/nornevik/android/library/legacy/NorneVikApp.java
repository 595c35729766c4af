/*
 * Application subclass that runs the library's process-wide startup and keeps a static reference
 * to itself for global access. onCreate stores the instance and ConfigManager, builds the toast
 * handler, installs the crash handler, configures and starts TBS and Statistices, initializes the
 * app runtime, records the screen size, forces the overflow menu, then starts the service runtime.
 * The static getters return null until onCreate has run, and the screen size is read only once
 * there. The channel fields start empty and change only through setChannel.
 */
package com.nornevik.android.library.legacy;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.ViewConfiguration;
import android.view.WindowManager;

import com.nornevik.android.library.config.ConfigManager;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.CrashExceptionHandler;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.runtime.NornevikServiceRuntime;
import com.nornevik.android.library.legacy.statistices.Statistices;
import com.taobao.statistic.TBS;

import java.lang.reflect.Field;

public class NorneVikApp extends Application {
	private boolean DEBUG = false;
	private static NorneVikApp mInstance = null;
	private NorneVikHandler mHandler;
	public static final String MESSAGEBOX_ACTION_FAVORITES = "messagebox_favorites";
	public static final String MESSAGEBOX_ACTION_UPLOADTASK = "messagebox_uploadtask";
	public boolean mNeedRefreshFielList = false;
	public boolean mNeedRefreshPhotoList = false;
	public static boolean FristRun = true;
	private int mScreenWith;
	private int mScreenHeight;
	protected String mNornevikChannelNo = "";
	protected String mAlibabaChannelNo = "";
	private static ConfigManager sConfigManager = null;
	public static final String TAG = NorneVikApp.class.getSimpleName();
	public static boolean mIsBattery ;
	public static int mCurrentBattery;
	
	public int getScreentWidth() {
		return mScreenWith;
	}
	
	public int getScreenHeight() {
		return mScreenHeight;
	}
	
	public NorneVikHandler getNornevikHandler() {
		if (mHandler == null) {
			mHandler = new NorneVikHandler(getApplicationContext());
		}
		return mHandler;
	}
	
	public static NorneVikApp getInstance() {
		return mInstance;
	}
	
	public void onCreate() {
		super.onCreate();
		// Assigned before any other setup, so code run by the later init steps can already reach
		// the instance through getInstance.
		mInstance = this;
		sConfigManager = ConfigManager.getInstance();
		// Created here eagerly; getNornevikHandler only builds one lazily if this has not yet
		// happened.
		mHandler = new NorneVikHandler(getApplicationContext());
		CrashExceptionHandler crashHandler = CrashExceptionHandler
				.getInstance();
		crashHandler.init(getApplicationContext());

		// TBS gets its environment, key, channel and crash flag before TBS.init, so init runs with
		// those settings already applied.
		TBS.setEnvironment(getApplicationContext());
		TBS.setKey("YOUR_APP_KEY", "YOUR_APP_SECRET");
		// Channel string is the Alibaba channel number, then "@nornevik_android_", then the version
		// name.
		TBS.setChannel(Common.getChannelNoAli() + "@nornevik_android_" + Common.getSoftwareVersionName(this));
		TBS.CrashHandler.setSubmitToSystemFlag();
		TBS.init();
		Statistices.getInstance().init();

		NornevikAppRuntime appInit = NornevikAppRuntime.getInstance();
		appInit.init();
		
		//Screen Size setting.
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager sWManager = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
		Display sDisplay = sWManager.getDefaultDisplay();
		// Pixel sizes for the orientation current at startup; they are not updated again in this
		// class after rotation.
		sDisplay.getMetrics(dm);
		mScreenHeight = dm.heightPixels;
		mScreenWith = dm.widthPixels;
		forceShowActionBarOverflowMenu();
		NornevikServiceRuntime.start();
	}

	/**
	 * Sets ViewConfiguration's private static sHasPermanentMenuKey to false through reflection, so
	 * the platform behaves as if the device had no hardware menu key and action bars show the
	 * overflow button; any exception, such as the field being absent, is swallowed so startup
	 * continues.
	 */
	public void forceShowActionBarOverflowMenu() {
		try {
			ViewConfiguration config = ViewConfiguration.get(this);
			Field menuKeyField = ViewConfiguration.class
					.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception ex) {
			// Ignore
		}
	}
	
	/**
	 * $Description: 取得渠道号
	 * @return String
	 */
	public String getNornevikChannelNo() {
		return mNornevikChannelNo;
	}
	
	public String getAlibabaChannelNo() {
		return mAlibabaChannelNo;
	}
	
	/**
	 * Expects at least three underscore-separated parts, e.g. "x_101_202" gives Nornevik channel
	 * "101" and Alibaba channel "202"; fewer parts throws ArrayIndexOutOfBoundsException.
	 */
	public void setChannel(String flavor) {
		String[] sArrChannelNo = flavor.split("_");
		mNornevikChannelNo = sArrChannelNo[1];
		mAlibabaChannelNo = sArrChannelNo[2];
	}
	
	public void setDebug(boolean pDEBUG) {
		this.DEBUG = pDEBUG;
	}
	
	
	public static ConfigManager getConfigManager(){ 
		return sConfigManager;		
	}
}
