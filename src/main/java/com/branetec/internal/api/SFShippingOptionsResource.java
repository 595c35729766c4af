/*
 * Looks up the shipping options for one merchant with a GET and extracts them from the OpenSocial
 * response wrapper. When the wrapper has no dedicated shipping options member, it falls back to
 * the first entry of the wrapper's list.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.ShippingOptions;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingOptionsResource extends SFAResource {
	
	private static final String URI = "/shippingOptions";
	
	/** The merchant id is sent as the shippingMrchIds request parameter. */ 
	@SuppressWarnings("null")
	public static ShippingOptions get(SFCSession session, Long mrchId) {
		checkNetworkAvailabilityOrThrow(session.getContext());
		// For mrchId 42 the path is /shippingOptions?shippingMrchIds=42. A null id is appended as
		// the text null.
		return asShippingOptions(SFNetworkUtils.getResourceAsJSON(session, URI + "?shippingMrchIds=" + mrchId));
	}
	
	private static final ShippingOptions asShippingOptions(JSONObject from) {
		try {
			OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
			ShippingOptions ret = os.getShippingOptions();
			// Only JSONException is mapped to SFServerMismatchedTypeException, so a failed cast in
			// the fallback below surfaces as ClassCastException.
			if ( null == ret ){
				// fall back to the first entry of the response list
				ret = (ShippingOptions)os.getEntryList().get(0);
			}
			return ret;
		} catch ( JSONException jse ){
			throw new SFServerMismatchedTypeException(ShippingOptions.class.getName(), from, jse);
		}
	}
	
}
