/*
 * Static helpers that return a device identifier and the IMEI and IMSI for a given Context. The
 * identifier is passed straight through from another UTDevice class. IMEI and IMSI are read from
 * the object that a.g returns.
 */
package com.ut.device;

import android.content.Context;

import com.taobao.statistic.a.a.a;
import com.taobao.statistic.a.a.b;

public class UTDevice {

	/**
	 * Gets the utdid.
	 * 
	 * @param context
	 *            the context
	 * @return the utdid
	 */
	public static String getUtdid(Context context) {
		// The fully qualified name is needed because the delegate class has the same simple name
		// as this one; its result is returned unchanged.
		return com.ta.utdid2.device.UTDevice.getUtdid(context);
	}
	
	/**
	 * Gets the imei.
	 * @param context
	 *            the context
	 * @return the imei, or a string of zeros if no device info is available
	 */
	public static String getUtImei(Context context) {
		b dinfo = a.g(context);
		if (dinfo == null) {
			return "000000000000000";
		}
		return dinfo.getImei();
	}
	
	/**
	 * Gets the imsi.
	 * @param context
	 *            the context
	 * @return the imsi, or a string of zeros if no device info is available
	 */
	public static String getUtImsi(Context context) {
		b dinfo = a.g(context);
		if (dinfo == null) {
			return "000000000000000";
		}
		return dinfo.getImsi();
	}

}
