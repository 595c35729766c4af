/*
 * Fetches the app's merchant info from "/appMrchInfo" with the session, after a network check, and
 * rejects an app whose status marks it as suspended. The reply is unwrapped from an OpenSocial
 * response, preferring its typed merchant-info field.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.AppMrchInfoType;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFAppTemperarilySuspendedException;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/** checks merchant app info resource
 * 
 *
 */
public class SFAppMrchInfoResource extends SFAResource {
    private static final String URI		="/appMrchInfo";

    static public AppMrchInfoType get(SFCSession credential) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        AppMrchInfoType mrchInfo= asAppMrchInfoType(SFNetworkUtils.getResourceAsJSON(credential, URI));

        // The status is compared ignoring case, so "TSN" and "tsn" both raise
        // SFAppTemperarilySuspendedException instead of returning the info.
        if(mrchInfo.getStatus().equalsIgnoreCase("TSN")){
            throw new SFAppTemperarilySuspendedException("App is temperarily suspended");
        }
        return mrchInfo;
    }


    static private final AppMrchInfoType asAppMrchInfoType(JSONObject from) {
        try {
            OpenSocialResponseType os=OpenSocialResponseType.newFromJSON(from);
            AppMrchInfoType ret = os.getAppMrchInfo();
            // With no typed field present, the first generic entry is taken and cast.
            if (ret==null)ret=(AppMrchInfoType)os.getEntryList().get(0);
            return ret;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(AppMrchInfoType.class.getName(), from, jse);
        }
    }

}
