/*
 * Reads, replaces and creates the shipping details of one account, addressed by appending the
 * account id to /shipping. GET, PUT and POST each check network availability first. All three
 * share asShippingAddress for parsing, so a malformed reply from any of them becomes
 * SFServerMismatchedTypeException.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.ShippingType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingResource extends SFAResource {

	private static final String URI = "/shipping";
	
	public static ShippingType get(SFCSession session, String accountOid) {
		checkNetworkAvailabilityOrThrow(session.getContext());
		// For accountOid abc the request goes to /shipping/abc, and the id is inserted without URL
		// encoding.
		return asShippingAddress(SFNetworkUtils.getResourceAsJSON(session, URI + "/" + accountOid));
	}
	
	public static ShippingType put(SFCSession session, ShippingType shippingType,
				String accountOid) {
	    checkNetworkAvailabilityOrThrow(session.getContext());
		// asJSON is not defined in this class and resolves through SFAResource. It serialises the
		// bean into the request body.
		return asShippingAddress(SFNetworkUtils.putResourceAsJSON(session, URI + "/" + accountOid, asJSON(shippingType)));
	}
	
	public static ShippingType post(SFCSession session, ShippingType shippingType,
				String accountOid) {
	    checkNetworkAvailabilityOrThrow(session.getContext());
		return asShippingAddress(SFNetworkUtils.postResourceAsJSON(session, URI + "/" + accountOid, asJSON(shippingType)));
	}
	
	/**
	 * This method is package-private, so other classes in this package can reuse the same parsing
	 * and error mapping.
	 */
	final static ShippingType asShippingAddress(JSONObject from) {
		try {
			return ShippingType.newFromJSON(from);
		} catch ( JSONException jse ){
			throw new SFServerMismatchedTypeException(SFShippingResource.class.getName(), from, jse);
		}
	}
}
