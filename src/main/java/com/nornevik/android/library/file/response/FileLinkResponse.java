/*
 * Holds the fields read from a share-link reply.
 */
package com.nornevik.android.library.file.response;

public class FileLinkResponse {
	public int errNo;
	public String errMsg;
	public String sharedUrl;
	public String sharedKey;
	public String sharedStatus;
}
