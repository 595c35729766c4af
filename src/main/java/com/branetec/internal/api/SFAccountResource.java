/*
 * Reads and updates the account resource at "/account". The session-based get and put first check
 * that some network is available. They then call SFNetworkUtils with the session and the relative
 * path, and turn the JSON reply into an AccountType through asAccountType. put sends the account
 * serialized by the inherited asJSON. The get by account id instead builds an absolute URL and
 * hands back the raw string reply.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.AccountType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/** provides account resources
 * 
 *
 */
public class SFAccountResource extends SFAResource {
    private static final String URI		="/account";

    /**
     * Throws SFNetworkUnavailableException before any request when no network is available; the
     * reply is parsed directly as an AccountType, not unwrapped from an OpenSocial envelope.
     */
    static public final AccountType get(SFCSession credential) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        return asAccountType(SFNetworkUtils.getResourceAsJSON(credential, URI)) ;
    }

    /**
     * Uses an absolute URL rather than the session, so no credential is sent; returns null when
     * the URL cannot be built or the server answers with an error status.
     */
    public static final String get(String accountId) {
        String response=null;
        try {
            // The path is the fixed service base followed by "/account/" and the id, so id "abc"
            // ends the URL in "/account/abc".
            response = SFNetworkUtils.getResourceAsJSON(new URL("https://api4.prints.example/services/rest/v2"+URI + "/"+accountId ));

        } catch (MalformedURLException e) {
            // A malformed URL is only printed, so the method falls through and returns the initial
            // null.
            e.printStackTrace();
        }

        return response;
    }

    static public final AccountType put(SFCSession credential, AccountType account) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        return asAccountType(SFNetworkUtils.putResourceAsJSON(credential, URI, asJSON(account)));
    }

    /**
     * Any JSONException from parsing becomes SFServerMismatchedTypeException carrying the
     * offending reply, so callers see an unchecked server-shape mismatch.
     */
    static private final AccountType asAccountType(JSONObject from) {
        try {
            return AccountType.newFromJSON(from);
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFAccountResource.class.getName(), from, jse);
        }
    }

}
