/*
 * Fetches the account promotion resource over the network, either as raw JSON or unwrapped from
 * the OpenSocial response wrapper into an AccountPromotionList. Both public methods check network
 * availability before making the request. A reply that cannot be parsed becomes
 * SFServerMismatchedTypeException.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.AccountPromotionList;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFPromotionResource extends SFAResource{

	private static final String URI = "/accountPromotion";
	
	/* *
	 * @return the raw JSON response of the account promotion resource.
	 * */
	public static JSONObject getAccountPromotion(SFCSession session){
		checkNetworkAvailabilityOrThrow(session.getContext());
		return SFNetworkUtils.getResourceAsJSON(session, URI);
	}
	
	public static AccountPromotionList get(SFCSession session){
		checkNetworkAvailabilityOrThrow(session.getContext());
		return asAccountPromotionList(SFNetworkUtils.getResourceAsJSON(session, URI));
	}
	
	
	
	private static AccountPromotionList asAccountPromotionList(JSONObject from){
		AccountPromotionList apl = null;
		try {
			OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
			// If the wrapper's getter returns null, get passes that null on unchanged, because no
			// entry-list fallback is tried here.
			apl = os.getAccountPromotion();
		} catch (JSONException jse) {
			throw new SFServerMismatchedTypeException(SFGrantPromotionResource.class.getName(), from, jse);
		} 
		return apl;
	}

}
