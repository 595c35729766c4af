/*
 * Fetches merchant info for one merchant id from "/mrchInfo/<id>" with the session after a network
 * check, and unwraps the OpenSocial reply into a MrchType.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.MrchType;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

/** mrch resource type
 * 
 *
 */
public class SFMrchTypeResource extends SFAResource {
    private static final String URI		="/mrchInfo";

    static public MrchType get(SFCSession credential, long mrchId) {

        checkNetworkAvailabilityOrThrow(credential.getContext());
        // For mrchId 5 the path is "/mrchInfo/5".
        JSONObject mrchType =  SFNetworkUtils.getResourceAsJSON(credential, URI + "/" + mrchId);

        return asMrchType(mrchType);
    }

    static private final MrchType asMrchType(JSONObject from) {
        try {
            OpenSocialResponseType os=OpenSocialResponseType.newFromJSON(from);
            MrchType mrchType = os.getMrchInfo();
            // Without a typed merchant-info field, the first generic entry is cast and used.
            if (mrchType==null)mrchType=(MrchType)os.getEntryList().get(0);
            return mrchType;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(MrchType.class.getName(), from, jse);
        }
    }

}
