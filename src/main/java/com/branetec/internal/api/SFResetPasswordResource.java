/*
 * Sends a password reset request to the server with a PUT and parses the reply into a
 * ResetPasswordResponse. The session must use client credentials. A request that cannot be
 * serialised is reported as IllegalArgumentException, while an unparseable reply becomes
 * SFServerMismatchedTypeException.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.ResetPasswordRequest;
import com.branetec.android.generated.bean.ResetPasswordResponse;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFResetPasswordResource extends SFAResource {

	private static final String URI = "/resetPassword";
	
	public static ResetPasswordResponse put(SFCSession session, ResetPasswordRequest req ) {
		// This is checked before the network check, so a wrong session type fails even when
		// offline.
		if(!session.isClient()){
			throw new IllegalArgumentException("Client credential should be used, getting " + session.getAuthType());
		}
		checkNetworkAvailabilityOrThrow(session.getContext());
		try {
			return asResetPassword(SFNetworkUtils.putResourceAsJSON(session, URI, req.toJSON()));
		} catch (JSONException jse) {
			throw new IllegalArgumentException(jse);
		}
	}
	
	private static ResetPasswordResponse asResetPassword(JSONObject from) {
		try {
			return ResetPasswordResponse.newFromJSON(from);
		} catch (JSONException jse) {
			throw new SFServerMismatchedTypeException(ResetPasswordResponse.class.getName(), from, jse);
		}
	}

}
