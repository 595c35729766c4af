/*
 * Grants promotions by sending a caller-built JSON body to "/grantPromotion" with a PUT using the
 * session, after a network check. The reply is parsed directly into a GrantPromotionType, without
 * an OpenSocial envelope.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.GrantPromotionType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;
import com.branetec.util.SFLogger;

import org.json.JSONException;
import org.json.JSONObject;

/**processes grants promo resource
 * 
 *
 */
public class SFGrantPromoResource extends SFAResource {

    private static final String URI		="/grantPromotion";
    private static final SFLogger sLogger = SFLogger.getInstance(SFGrantPromoResource.class.getName());


    public static final GrantPromotionType put(SFCSession session, JSONObject promos)
    {
        checkNetworkAvailabilityOrThrow(session.getContext());

        // Logs the full request body at debug level before it is sent.
        sLogger.debug("promo body: " + promos); 

        return asGrantPromoType(SFNetworkUtils.putResourceAsJSON(session, URI, promos));
    }

    /**
     * Parse failures become SFServerMismatchedTypeException carrying the reply.
     */
    static private final GrantPromotionType asGrantPromoType(JSONObject from) {
        try {
            GrantPromotionType promoGrantedResponse = GrantPromotionType.newFromJSON(from);

            return promoGrantedResponse;
        } catch (JSONException jse) {
            throw new SFServerMismatchedTypeException(SFAccountResource.class.getName(), from, jse);
        }
    }

}
