package com.branetec.internal.api;

import com.branetec.android.generated.bean.ForgotPassword;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.util.SFLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Provides forgot password resource.
 * Access via forgetPassword() with a client session notifies Branetec to update the customer's password.
 */
public class SFForgotPasswordResource extends SFAResource {
    private static final String URI = "/forgotPassword";
    private static final SFLogger sLogger = SFLogger.getInstance(SFForgotPasswordResource.class.getName());

    /**
     * 
     * Notifies Branetec to send a password update email to the user associated with the given account.
     * 
     * @param credential The session to use. This session MUST be client authorized.
     * @param emailAddr The address to send the password change link to.
     * @return Results of the forgot password.
     */
    static public ForgotPassword forgetPassword(SFCSession credential, String emailAddr) {
    	// The credential type is checked before the network, so a wrong session fails even when
    	// offline.
    	try {
    		// Only a client-authorized session is accepted here; a user or guest session is
    		// rejected.
    		if(!credential.isClient()){
    			throw new IllegalArgumentException("Client credential should be used, getting "+credential.getAuthType());
    		}
        	checkNetworkAvailabilityOrThrow(credential.getContext());
        	JSONObject forgotPasswordRequstObj = new JSONObject();
        	// The body is {"email": address}; a null address makes put remove the key, leaving an
        	// empty object.
        	forgotPasswordRequstObj.put("email",emailAddr);
        	sLogger.debug("Inside forgot password Requested forgot password");
        	return asForgetPassword(SFNetworkUtils.putResourceAsJSON(credential, URI, forgotPasswordRequstObj));
    	}catch(JSONException jse){
    		throw new IllegalArgumentException(jse);//Already Known Type
    	}
        
    }
    
    /**
     * Parses the OpenSocial envelope; the typed field is preferred over the entry list.
     */
    static private ForgotPassword asForgetPassword(JSONObject from){
    	try {
    		OpenSocialResponseType openSocialResp = OpenSocialResponseType.newFromJSON(from);
       
    		ForgotPassword forgotPasswordResp = openSocialResp.getForgotPassword();
    		// If another response type returned
    		if (forgotPasswordResp == null) {
    			// Casts the first entry; a missing entry or an entry of another type throws rather
    			// than returning null.
    			forgotPasswordResp = (ForgotPassword)openSocialResp.getEntryList().get(0);
    		}
    		
    		return forgotPasswordResp;
    		}
    		catch(JSONException jse){
    			throw new SFServerMismatchedTypeException(ForgotPassword.class.getName(),from,jse);
    		}
    	
    }
}
