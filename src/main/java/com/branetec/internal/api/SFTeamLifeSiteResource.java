/*
 * Downloads promotion details as plain text from a given URL and converts them into an
 * SFPromoDetail using the session's context. Network failures during the download are logged at
 * debug level and turned into a null result, so callers must treat null as no promotion.
 */
package com.branetec.internal.api;

import android.content.Context;

import com.branetec.internal.core.data.SFAccountPromotion;
import com.branetec.internal.core.data.SFPromoDetail;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerNetworkException;
import com.branetec.util.SFLogger;

import java.net.URL;

public class SFTeamLifeSiteResource extends SFAResource {
	
	private static final SFLogger sLogger = SFLogger.getInstance(SFTeamLifeSiteResource.class.getName());
	
	public static SFPromoDetail get(SFCSession session, URL address) {
		// This check sits outside the try, so an unavailable network still throws instead of
		// returning null.
		checkNetworkAvailabilityOrThrow(session.getContext());
		try {
			String promoInfo = SFNetworkUtils.getResourceAsString(session, address);
			
			SFPromoDetail promo = null;
			// An error status gives no response, which skips parsing and also gives null.
			if ( null != promoInfo ){
				promo = asAccountPromoType( promoInfo, session.getContext() );
			}
			
			return promo;
			
		} catch(SFServerNetworkException sne) {
			sLogger.debug("caught network exception - promos cannot be applied: " + sne.getMessage());
		}
		return null;
	}

	private final static SFPromoDetail asAccountPromoType(String promo) {
		return SFAccountPromotion.getPromo(promo);
	}
	
	private final static SFPromoDetail asAccountPromoType(String promo, Context ctx){
		return SFAccountPromotion.getPromo(promo, ctx);
	}
	

}
