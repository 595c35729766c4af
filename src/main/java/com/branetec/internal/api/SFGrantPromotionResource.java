/*
 * Grants promotions given as a list of ids. The request body is built here, sent to
 * "/grantPromotion" with a PUT using the session after a network check, and the OpenSocial reply
 * is unwrapped into a GrantPromotionType.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.GrantPromotionType;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** resource for processing promotions/
 * 
 *
 */
public class SFGrantPromotionResource extends SFAResource {
    private static final String URI		="/grantPromotion";

    static public GrantPromotionType put(SFCSession credential, List<Long> promotions) {
        checkNetworkAvailabilityOrThrow(credential.getContext());
        JSONObject obj = new JSONObject();
        JSONArray ary = new JSONArray();
        // Each id is added as a string, so ids 7 and 12 give {"promotions":["7","12"]}; an empty
        // list sends an empty array.
        for (Long promos : promotions)
        {
            ary.put(promos.toString());
        }
        try {
            obj.put("promotions", ary);
        } catch (JSONException jse) {
            // Only a JSONException from building the body lands here; it is reported as a type
            // mismatch that carries the request body.
            throw new SFServerMismatchedTypeException(SFGrantPromotionResource.class.getName(), obj, jse);
        }
        return asGrantPromotionType(SFNetworkUtils.putResourceAsJSON(credential, URI, obj));
    }

    static private GrantPromotionType asGrantPromotionType(JSONObject from) {
        try {
            OpenSocialResponseType os =OpenSocialResponseType.newFromJSON(from);
            GrantPromotionType ret=os.getGrantPromotion();
            // Falls back to the first generic entry when the typed grant-promotion field is
            // missing.
            if (ret==null)ret=(GrantPromotionType)os.getEntryList().get(0);
            return ret;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFGrantPromotionResource.class.getName(), from, jse);
        }
    }

}
