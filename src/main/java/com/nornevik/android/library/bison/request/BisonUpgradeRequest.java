/*
 * Volley request that GETs the upgrade endpoint and turns the body into a BisonUpgradeResponse
 * through BisonUpgradeResponseParser. It hands that result to the given listener, and errors go to
 * the error listener passed to the superclass.
 */
package com.nornevik.android.library.bison.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.nornevik.android.library.bison.response.BisonUpgradeResponse;
import com.nornevik.android.library.bison.response.BisonUpgradeResponseParser;
import com.nornevik.android.library.config.API;

public class BisonUpgradeRequest extends Request<BisonUpgradeResponse> {

    private Context mContext;
    private final Response.Listener<BisonUpgradeResponse> mListener;

    public BisonUpgradeRequest(Context pContext, Response.Listener<BisonUpgradeResponse> listener, Response.ErrorListener pErrorListener) {
        super(Method.GET, API.getInstance(pContext).UPGRADE_API, pErrorListener);
        mContext = pContext;
        mListener = listener;
        // Both hooks are switched off, which matches the empty accessDatabase and accessFilesystem
        // bodies below.
        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(false);
    }

    @Override
    protected Response<BisonUpgradeResponse> parseNetworkResponse(NetworkResponse response) {
        BisonUpgradeResponseParser parser = new BisonUpgradeResponseParser(response);
        // No cache entry is passed, so the parsed result is not kept in Volley's cache.
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {

    }

    @Override
    protected void accessFilesystem(Response<?> response) {

    }

    @Override
    protected void deliverResponse(BisonUpgradeResponse response) {
        mListener.onResponse(response);
    }
}
