package com.nornevik.android.library.legacy.conn;

/**
 * Receives network-type changes; the type argument is one of the CONN_ constants below, with
 * CONN_NONE meaning no connection at all.
 */
public interface ConnectionListener {

	/**
	 * Int used for no network type
	 */
	public static final int CONN_NONE = -1;

	/**
	 * Int used for unknown network type
	 */
	public static final int CONN_UNKNOWN = 0;

	/**
	 * Int used for wifi network type
	 */
	public static final int CONN_WIFI = 1;

	/**
	 * Int used for GPRS network type
	 */
	public static final int CONN_GPRS = 2;

	/**
	 * Int used for 3G network type
	 */
	public static final int CONN_3G = 3;

	public void connectionStateChanged(int type);
}
