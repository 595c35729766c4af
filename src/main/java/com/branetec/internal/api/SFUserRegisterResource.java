/*
 * Registers a user by sending a RegistrationRestrictedRequest with a PUT and parses the reply into
 * a LoginRegisterRestrictedResponse. Only client-credential sessions are accepted. This is checked
 * before the network check and fails with IllegalArgumentException.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.LoginRegisterRestrictedResponse;
import com.branetec.android.generated.bean.RegistrationRestrictedRequest;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUserRegisterResource extends SFAResource{

	private static final String URI = "/registrationrestricted";
	
	public static LoginRegisterRestrictedResponse registerUser(SFCSession session, RegistrationRestrictedRequest registerBean) {
		if(!session.isClient()){
			throw new IllegalArgumentException("Expect client session, but receive " + session.getAuthType());
		}
		// A JSONException from building the request body is rethrown as IllegalArgumentException.
		// Errors from parsing the reply are mapped separately in asRegister.
		try {
			checkNetworkAvailabilityOrThrow(session.getContext());
			return asRegister(SFNetworkUtils.putResourceAsJSON(session, URI, registerBean.toJSON()));
		} catch (JSONException jse) {
			throw new IllegalArgumentException(jse);
		}
	}
	
	private static LoginRegisterRestrictedResponse asRegister(JSONObject from){
		try{
			return LoginRegisterRestrictedResponse.newFromJSON(from);
		}catch(JSONException jse){
			throw new SFServerMismatchedTypeException(LoginRegisterRestrictedResponse.class.getName(),from, jse);
		}
	}

}
