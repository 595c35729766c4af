/*
 * Integer codes for a file operation: undefined, move or copy.
 */
package com.nornevik.android.library.util;

public class FileOprType {
	public static final int UNDEFINE = 0;
	public static final int MOVE = 1;
	public static final int COPY = 2;
}
