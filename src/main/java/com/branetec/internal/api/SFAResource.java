package com.branetec.internal.api;

import android.content.Context;

import com.branetec.android.generated.bean.Entry;
import com.branetec.internal.exception.SFNetworkUnavailableException;
import com.branetec.internal.network.SFNetworkManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/** superclass for processing responses for resources
 * 
 *
 */
public abstract class SFAResource {
    public static enum Guid {
        ME("@me");
        private final String m_v;
        private Guid(String v) {
            m_v =v;
        }
        public String toString() {
            return m_v;
        }
    }

    public static enum Selector {
        SELF("@self"), FRIENDS("@friends");
        private final String m_v;
        private Selector(String v) {
            m_v =v;
        }
        public String toString() {
            return m_v;
        }
    }

    /**
     * Wraps the checked JSONException as IllegalArgumentException, so callers can build request
     * bodies inline without a try block.
     */
    static protected JSONObject asJSON(Entry entry) {
        try {
            return entry.toJSON();
        } catch (JSONException jse) {
            throw new IllegalArgumentException(jse);//Already Known Type
        }
    }

    /**
     * URLEncoder produces form encoding, where a space becomes "+"; replacing it gives "%20", so
     * "my album" encodes as "my%20album" for a path segment.
     */
    static protected String safeUrl(String s) {
        try {
            return URLEncoder.encode(s, "utf-8")    // Note that this is NOT url encoding. But it is "close".
            .replaceAll("\\+", "%20");  // replace plus-encoded spaces with %20.
        } catch (UnsupportedEncodingException uee) {
            // UTF-8 is always supported by the JVM, so this branch is not expected to run.
            throw new IllegalArgumentException(uee);
        }
    }

    /** Checks the availability of the network.
     * 
     * @param ctx The android context to use for detecting the network status.
     * @throws SFNetworkUnavailableException Network is not available.
     */
    static protected void checkNetworkAvailabilityOrThrow(Context ctx) {
        boolean networkAvailableFlag = SFNetworkManager.isAnyNetworkAvailable(ctx);
        if (!networkAvailableFlag) {
            throw new SFNetworkUnavailableException("Network is not available");
        }
    }

    /**
     * Unlike the general check, this one passes only on Wi-Fi and throws the same exception
     * otherwise.
     */
    static protected void checkWifiAvailabilityOrThrow(Context ctx){
    	boolean networkAvailableFlag = SFNetworkManager.isWifiAvailable(ctx);
    	if(!networkAvailableFlag){
    		throw new SFNetworkUnavailableException("Network is not available");
    	}
    }

}
