package com.branetec.internal.api;

import com.branetec.internal.datamodel.SFCSession;

import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

/** gets the app data resource as a JS object value.
 * 
 *
 */
public class SFAppDataResource extends SFAResource {
    private static final String URI		="/appData";

    /**
     * Sends no session; returns null if the URL cannot be built or the server answers with an
     * error status.
     */
    public static final String get() {
        String response=null;
        try {
            response = SFNetworkUtils.getResourceAsJSON(new URL("https://api.prints.example/services/rest/v2"+URI+"/@me/@self/@app"));

        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return response;
    }

    /**
     * The guid argument is passed as the resource path itself, without the "/appData" prefix, and
     * no network check runs first.
     */
    public static final JSONObject put(SFCSession credential, String guid, JSONObject body) {

        return SFNetworkUtils.putResourceAsJSON(credential, guid, body);

    }

}
