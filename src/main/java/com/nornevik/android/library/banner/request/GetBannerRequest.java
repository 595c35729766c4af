/*
 * Volley GET request to the banner endpoint from the API config. It parses the body with
 * BannerResponseParser and routes the result by its code. Code 0 goes to the success listener. A
 * null result or any other code goes to the error listener with a VolleyError message and a debug
 * log, so callers see server-side failures as errors. Database and filesystem access are switched
 * off, and their hooks are empty.
 */
package com.nornevik.android.library.banner.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.banner.response.BannerResponse;
import com.nornevik.android.library.banner.response.BannerResponseParser;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.log.KbLog;

public class GetBannerRequest extends Request<BannerResponse> {
    private Response.Listener<BannerResponse> mListener;
    private Response.ErrorListener mErrorListener;
    private static final KbLog.LogId LOG_ID = KbLog
			.getKbLogId("GetBannerRequest", "Database");

    public GetBannerRequest(Context pContext,
                            Response.Listener<BannerResponse> pListener,
                            Response.ErrorListener pErrListener) {
        // The error listener is passed to the base class for network failures and also kept here,
        // so deliverResponse can report bad codes through it.
        super(Method.GET, API.getInstance(pContext).BANNER_API, pErrListener);
        mListener = pListener;
        mErrorListener = pErrListener;

        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(false);
    }

    @Override
    protected Response<BannerResponse> parseNetworkResponse(
            NetworkResponse response) {
        BannerResponseParser responseParser = new BannerResponseParser(response);
        // A null cache entry means Volley does not store this reply in its cache, so each fetch
        // goes to the network.
        return Response.success(responseParser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> pResponse) {
    }

    @Override
    protected void accessFilesystem(Response<?> pResponse) {
    }

    @Override
    protected void deliverResponse(BannerResponse pResponse) {
       // Handles a null parse result as an error rather than passing null to the success listener.
       if (null == pResponse) {
           if (mErrorListener != null) {
               mErrorListener.onErrorResponse(new VolleyError("null response."));
           }
           KbLog.debug(LOG_ID, "null response.");
       } else {
           switch (pResponse.code) {
               case 0:
                   if (null != mListener) {
                       mListener.onResponse(pResponse);
                   }
                   break;
               // Code 1101 is reported as having no banners at the requested position.
               case 1101:
                   if (mErrorListener != null) {
                       mErrorListener.onErrorResponse(new VolleyError("no banners at such position."));
                   }
                   KbLog.debug(LOG_ID, "no banners at such position.");
                   break;
               default:
                   if (mErrorListener != null) {
                       mErrorListener.onErrorResponse(new VolleyError("unknown failure."));
                   }
                   KbLog.debug(LOG_ID, "unknown failure.");
            break;
           }
       }
    }
}
