/*
 * Volley GET request to a fixed update feed URL: the body is parsed by BisonUpgradeResponseParser
 * and the result goes to the caller's listener, while errors go to the error listener handed to
 * the base Request.
 */
package com.nornevik.android.library.bison;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

public class BisonUpgradeRequest extends
		Request<BisonUpgradeResponse> {

	private Context mContext;
	private final Response.Listener<BisonUpgradeResponse> mListener;

	public BisonUpgradeRequest(Context pContext,
			Response.Listener<BisonUpgradeResponse> pListener,
			Response.ErrorListener pErrorListener) {
		super(Method.GET,
				"https://update.labs.etao.com/nornevik-android/updates.json",
				pErrorListener);
		mContext = pContext;
		mListener = pListener;
		setNeedAccessDatabase(false);
		setNeedAccessFilesystem(false);
	}

	@Override
	protected Response<BisonUpgradeResponse> parseNetworkResponse(
			NetworkResponse response) {

		BisonUpgradeResponseParser parser = new BisonUpgradeResponseParser(
				response);
		// The null cache entry means Volley does not store this response in its cache.
		return Response.success(parser.parse(), null);
	}

	@Override
	protected void deliverResponse(BisonUpgradeResponse response) {
		mListener.onResponse(response);
	}

	@Override
	protected void accessDatabase(Response<?> response) {

	}

	@Override
	protected void accessFilesystem(Response<?> response) {

	}
}
