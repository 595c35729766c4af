package com.branetec.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/**
 * generalized access to device context
 */
public class SFDeviceContext {

	private static final SFLogger sLogger = SFLogger
			.getInstance(SFDeviceContext.class.getName());

	/**
	 * uuid is the unique identifier for the device.
	 * 
	 * @return device id
	 */
	public static String getUuid(Context ctx) {
		/**
		 * require permission android.permission.READ_PHONE_STATE
		 */

		TelephonyManager mTelephonyMgr = (TelephonyManager) ctx
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Needs READ_PHONE_STATE. A null or empty id falls back to the serial number and
		// ANDROID_ID joined by "_", for example "SERIAL_ANDROIDID".
		String uuid = mTelephonyMgr.getDeviceId();
		sLogger.debug("uuid:" + uuid);
		if (TextUtils.isEmpty(uuid)) {
			sLogger.warn("uuid is empty.");			
			/**
			 * cannot get uuid then use serial number and android id as uuid
			 */
			uuid = Build.SERIAL + "_" + Settings.Secure.getString(ctx.getContentResolver(), 
                     Settings.Secure.ANDROID_ID);
			sLogger.debug("uuid:" + uuid);
		}

		return uuid;
	}
}
