/*
 * Process-wide holder for one NornevikService reference, created lazily by getInstance;
 * setNornevikService replaces the reference and getNornevikService hands it back.
 */
package com.nornevik.android.library.legacy.service;

import com.nornevik.cloud.log.Log;

/**
 * Holds the NornevikService reference registered by setNornevikService.
 */
public class NornevikServiceManager {
	private NornevikService mService;
	private static final String TAG = "NornevikServiceManager";

	private static NornevikServiceManager mInstance;
	/**
	 * Creates the instance on the first call, logging when it does, and returns the same one
	 * afterwards.
	 */
	public static NornevikServiceManager getInstance(){
		if(mInstance == null){
			Log.info(TAG, TAG+ " == null");
			mInstance = new NornevikServiceManager();
		}
		return mInstance;
	}

	private NornevikServiceManager(){

	}

	public NornevikService getNornevikService() {
		// Returns null until setNornevikService has been called.
		return mService;
	}

	/**
	 * Each call overwrites the previous reference; passing null clears it.
	 */
	public void setNornevikService(NornevikService service) {
		this.mService = service;
	}
}
