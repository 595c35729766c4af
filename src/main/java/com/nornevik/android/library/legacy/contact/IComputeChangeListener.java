package com.nornevik.android.library.legacy.contact;

/**
 * Reports the two phases of a change computation, loading contacts and then comparing them,
 * between start and end.
 */
public interface IComputeChangeListener {

	void start();
	
	/**
	 * contact data load
	 * 
	 * @param progress
	 * @param total
	 */
	void loadContact(int progress, int total);
	
	/**
	 * compute change
	 * 
	 * @param progress
	 * @param total
	 */
	void computeChange(int progress, int total);
	
	void end();

}
