/*
 * Event carrying one int count, assigned once by the constructor into the public size field.
 */
package com.nornevik.android.library.transfer.download.event;

public class DownloadRefreshEvent {
	public int size;

	public DownloadRefreshEvent (int cnt) {
		size = cnt;
	}
}
