/*
 * Receives MediaScanning's start and end notifications for each scan pass.
 */
package com.nornevik.android.library.legacy.uploadtask.auto;

public interface MediaScanningListener {

    /**
     * 当mediscanning start时；
     */
    public void mediaScanningStart();
	/**
	 * 当mediscanning end时；
	 */
	public void mediaScanningEnd();
	
	
}
