/*
 * Obtains OAuth tokens in four ways: user password, guest identity, client credentials and refresh
 * token. Each entry point checks network availability with the given context and appends a fixed
 * service path to the caller's environment endpoint. It then calls the matching SFNetworkUtils
 * routine and parses the JSON reply into an SFOAuthResponse through asOAuthResponse. The session
 * overload of refreshToken takes its key, secret, endpoint and refresh token from the session and
 * delegates to the explicit overload.
 */
package com.branetec.internal.api;

import android.content.Context;

import com.branetec.android.generated.bean.ExprAccountRequest;
import com.branetec.internal.core.data.SFOAuthData;
import com.branetec.internal.core.data.SFOAuthResponse;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFSDKRuntimeException;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * OAuth processing resource
 */
public class SFOAuthResource extends SFAResource {
    /**
     * The password, client and refresh flows all use this path, appended to the environment
     * endpoint with no separator added.
     */
    private static final String ACCESS_TOKEN_URI		="/services/access_token/v2";
    private static final String GUEST_ACCOUNT			="/services/guestAccount";

    static public SFOAuthResponse authenticateUser(Context ctx,  String appKey, String appSecret, String environmentEndpoint, String userName, String password) {
        checkNetworkAvailabilityOrThrow(ctx);
        return asOAuthResponse(SFNetworkUtils.doPasswordOAuth(environmentEndpoint+ACCESS_TOKEN_URI, appKey, appSecret, userName, password));
    }

    static public SFOAuthResponse authenticateGuest(Context ctx,  String appKey, String appSecret, String environmentEndpoint, String userId) {
        checkNetworkAvailabilityOrThrow(ctx);
        // The guest request carries the user id as its identity, plus the app key and secret, and
        // it goes to the guest-account path rather than the token path.
        ExprAccountRequest req=new ExprAccountRequest();
        req.setIdentity(userId).setKey(appKey).setSecret(appSecret);
        return asOAuthResponse(SFNetworkUtils.doGuestOAuth(ctx, environmentEndpoint+GUEST_ACCOUNT, asJSON(req)));
    }

    static public SFOAuthResponse authenticateClient(Context ctx, String appKey, String appSecret, String environmentEndpoint) {
        checkNetworkAvailabilityOrThrow(ctx);
        return asOAuthResponse(SFNetworkUtils.doClientOAuth(environmentEndpoint+ACCESS_TOKEN_URI, appKey, appSecret));
    }

    static public SFOAuthResponse refreshToken(SFCSession session) {
        // Reads the key, secret and endpoint from the session's app credentials, and the stored
        // refresh token from the session itself, then delegates to the overload below.
        return refreshToken(session.getContext(), session.getAppCredentials().getAppKey(), session.getAppCredentials().getAppSecret(), session.getRefreshToken(), session.getAppCredentials().getEnvEndpoint());
    }
    static public SFOAuthResponse refreshToken(Context ctx, String key, String secret, String refreshToken, String envEndpoint) {
        checkNetworkAvailabilityOrThrow(ctx);
        return asOAuthResponse(SFNetworkUtils.refreshToken(envEndpoint+ACCESS_TOKEN_URI, key, secret, refreshToken));
    }

    /**
     * Package-private; a reply that does not parse becomes SFServerMismatchedTypeException
     * carrying the reply.
     */
    static final SFOAuthResponse asOAuthResponse(JSONObject from) {
        try {
            return SFOAuthResponse.newFromJSON(from);
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFOAuthData.class.getName(), from, jse);
        }
    }

    /**
     * In this class, a serialization failure raises SFSDKRuntimeException with the request in its
     * message.
     */
    static private final JSONObject asJSON(ExprAccountRequest req) {
        try {
            return req.toJSON();
        } catch (JSONException jse) {
            throw new SFSDKRuntimeException("Error converting ExprAccountRequest "+req+" to JSON", jse); //Programming error
        }
    }

}
