/*
 * Lets any result object report an int error code to its caller.
 */
package com.nornevik.android.library.legacy.entity;

public interface NornevikType {
	
	public void setErrno(int value);
	public int getErrno();
}
