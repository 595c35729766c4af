/*
 * Volley GET request to the banner API whose body is parsed by BannerResponseParser, then routed
 * by response code. Code 0 goes to the success listener. Code 1101 (no banners at that position),
 * any other code, or a null response goes to the error listener with a matching message. The
 * database and filesystem hooks are left empty.
 */
package com.nornevik.android.library.model.banner.request;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.banner.response.BannerResponse;
import com.nornevik.android.library.model.banner.response.BannerResponseParser;

public class GetBannerRequest extends Request<BannerResponse> {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetBannerRequest", "Database");

    private Response.ErrorListener mErrorListener;
    private Response.Listener<BannerResponse> mListener;

    public GetBannerRequest(Context pContext, Response.Listener<BannerResponse> pListener
            , Response.ErrorListener pErrListener) {
        // The error listener also goes to the base Request, so Volley's own network or parse
        // failures reach it as well.
        super(Method.GET, API.getInstance(pContext).BANNER_API, pErrListener);

        mListener = pListener;
        mErrorListener = pErrListener;

        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(false);
    }

    @Override
    protected Response<BannerResponse> parseNetworkResponse(NetworkResponse response) {
        BannerResponseParser gcpaResp = new BannerResponseParser(response);
        return Response.success((BannerResponse)gcpaResp.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {
    }

    @Override
    protected void accessFilesystem(Response<?> response) {
    }

    @Override
    protected void deliverResponse(BannerResponse response) {
        // Each listener is null-checked, so a request built without one simply drops that outcome.
        if(null == response) {
            if(null != mErrorListener) {
                mErrorListener.onErrorResponse(new VolleyError("null response."));
            }
            KbLog.debug(LOG_ID, "null response.");
            return;
        }

        // Every failure branch also logs the same message under this request's log id.
        switch (response.code) {
            case 0:
                if(null != mListener) {
                    mListener.onResponse(response);
                }
                break;
            case 1101:
                if(null != mErrorListener) {
                    mErrorListener.onErrorResponse(new VolleyError("no banners at such position."));
                }
                KbLog.debug(LOG_ID, "no banners at such position.");
                break;
            default:
                if(null != mErrorListener) {
                    mErrorListener.onErrorResponse(new VolleyError("unknown failure."));
                }
                KbLog.debug(LOG_ID, "unknown failure.");
                break;
        }
    }
}
