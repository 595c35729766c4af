/*
 * Sends an ExprAccountRequest to "/guestAccount" with a PUT using the session, after a network
 * check, and parses the reply straight into an ExprAccountResponse without an OpenSocial envelope.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.ExprAccountRequest;
import com.branetec.android.generated.bean.ExprAccountResponse;
import com.branetec.internal.core.data.SFOAuthData;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/** provides express account resource
 * 
 *
 */
public class SFExprAccountResource extends SFAResource {
    private static final String GUEST_URI		="/guestAccount";

    static public final ExprAccountResponse put(SFCSession session, ExprAccountRequest r) {
        checkNetworkAvailabilityOrThrow(session.getContext());
        return asExprAccountResponse(SFNetworkUtils.putResourceAsJSON(session, GUEST_URI, asJSON(r)));
    }

    /**
     * A reply that does not parse raises SFServerMismatchedTypeException with the reply attached.
     */
    static private final ExprAccountResponse asExprAccountResponse(JSONObject from) {
        try {
            return ExprAccountResponse.newFromJSON(from);
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFOAuthData.class.getName(), from, jse);
        }
    }

    /**
     * Serializes the request for put; a JSONException becomes an unchecked
     * IllegalArgumentException.
     */
    static private final JSONObject asJSON(ExprAccountRequest req) {
        try {
            return req.toJSON();
        } catch (JSONException jse) {
            throw new IllegalArgumentException(jse);//Already Known Type
        }
    }

}
