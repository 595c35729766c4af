/*
 * Public session facade that forwards each call to SFISessionManager. The open, switch and restore
 * calls catch any Throwable and rethrow it as an SFException built by
 * SFExceptionManager.asSFException with a fixed message, so callers see one checked exception
 * type. getActiveSession and onLoginActivityResult pass results through without wrapping.
 */
package com.branetec.auth;

import android.content.Context;
import android.content.Intent;

import com.branetec.checkout.SFException;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.error.SFExceptionManager;
import com.branetec.util.SFLogger;

public class SFSessionManager {
	private static SFLogger sLogger = SFLogger.getInstance(
			SFSessionManager.class.getName());

	public static SFISession openClientSession(Context ctx, SFAppCredentials appCred) throws SFException {
		try{
			return SFISessionManager.openClientSession(ctx, appCred);
		} catch (Throwable th) {
			throw SFExceptionManager.asSFException(th, "Error restore last login session");
		}
	}

	public static SFISession switchCountry(Context ctx, SFISession curSession, SFAppCredentials appCred) throws SFException {
		try{
			return SFISessionManager.switchCountry(ctx, curSession, appCred);
		} catch (Throwable th) {
			throw SFExceptionManager.asSFException(th, "Error switching country");
		}
	}

	public static SFISession restoreLastUserSession(Context ctx, SFAppCredentials appCred) throws SFException {
		try{
			return SFISessionManager.getLastLoginSession(ctx, appCred);
		} catch (Throwable th) {
			// Restore failures are also logged at debug level with the original throwable before
			// conversion.
			sLogger.debug("Error while restoring lastLoginSession", th);
			throw SFExceptionManager.asSFException(th, "Error restore last login session");

		}
	}

	public synchronized static SFISession getActiveSession() {
		return SFISessionManager.getActiveSession();
	}
	
	public static SFISession onLoginActivityResult(Context ctx, Intent data){
		// The key "session" is passed to getSessionFromIntent, and exceptions from that call are
		// not wrapped.
		return SFISessionManager.getSessionFromIntent(ctx, data, "session");
	}
	
}
