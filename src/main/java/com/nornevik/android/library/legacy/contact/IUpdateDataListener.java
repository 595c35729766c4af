/*
 * Four callbacks: start and end, plus updateContactStatue and updateContact, each reporting
 * progress against a total.
 */
package com.nornevik.android.library.legacy.contact;

public interface IUpdateDataListener {
	
	public void start();
	
	public void updateContactStatue(int progress, int total);
	
	public void updateContact(int progress, int total);
	
	public void end();

}
