/*
 * Callback set for a contact backup run. Every method except start takes an int result first,
 * followed by progress or count values, and finish ends with a boolean named suc.
 */
package com.nornevik.android.library.legacy.contact;

public interface IBackupContactListener {
	
	public void start(int feedback);
	
	public void cancel(int result, int progress);
	
	public void computeLocalChange(int result, int localCount, int serverCount);
	
	 public void downloadContact(int result, int progress, int total);
	 
	 public void uploadContact(int result, int progress, int total);
	 
	 public void updateLocalDataUpdate(int result, int total);
	 
	 public void updateLocalDataCommit(int result, int progress);
	 
	 public void finish(int result, boolean suc);

}
