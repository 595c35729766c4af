/*
 * Submits a transfer request with PUT and reads a TransferResponseType back from the OpenSocial
 * wrapper, taking the first list entry when no transfer member is present. put2 returns the raw
 * JSON instead and runs no availability check. Request serialisation failures surface as
 * IllegalArgumentException and reply parsing failures as SFServerMismatchedTypeException.
 */
package com.branetec.internal.api;

import com.branetec.android.generated.bean.GenericProjectDetail;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.TransferRequestType;
import com.branetec.android.generated.bean.TransferResponseType;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.exception.SFServerMismatchedTypeException;

import org.json.JSONException;
import org.json.JSONObject;

public class SFTransferResource extends SFAResource {
	
	private static final String URI = "/transfer";

	public static TransferResponseType put(SFCSession session, TransferRequestType requestType) {
		checkNetworkAvailabilityOrThrow(session.getContext());
		try {
			JSONObject jsonObj = SFNetworkUtils.putResourceAsJSON(session, URI, requestType.toJSON());
			return asTransferResponseType(jsonObj);
		} catch(JSONException jse) {
			throw new IllegalArgumentException(jse);
		}
	}
	
	public static JSONObject put2(SFCSession session, TransferRequestType requestType) {
		try {
			return SFNetworkUtils.putResourceAsJSON(session, URI, requestType.toJSON());
		} catch(JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}
	
	/**
	 * This method is public, so a caller holding the raw JSON from put2 can unwrap it afterwards.
	 */
	public final static TransferResponseType asTransferResponseType(JSONObject from) {
		try {
			OpenSocialResponseType os = OpenSocialResponseType.newFromJSON(from);
			TransferResponseType ret = os.getTransfer();
			if (null == ret) {
				// The fallback cast assumes the first entry is a transfer response.
				ret = (TransferResponseType)os.getEntryList().get(0);
			}
			return ret;
		} catch(JSONException jse) {
			throw new SFServerMismatchedTypeException(GenericProjectDetail.class.getName(), from, jse);
		}
	}

}
