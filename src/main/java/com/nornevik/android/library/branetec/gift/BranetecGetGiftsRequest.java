/*
 * Builds a Volley POST that asks for the user's gifts and turns the JSON reply into a
 * BranetecGetGiftsResponse. The constructor fixes the URL and the havanaId. setParams then builds
 * the body from uid, sid and that id, and getBody sends that body. parseNetworkResponse always
 * reports success and puts any parse failure into errorNo, and deliverResponse hands the result to
 * the listener.
 */
package com.nornevik.android.library.branetec.gift;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.ext.Request;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.util.JsonUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * POSTs the gifts action for the user's Havana id to BRANETEC_GET_GIFTS_API; setParams must be
 * called before queuing.
 */
public class BranetecGetGiftsRequest extends Request<BranetecGetGiftsResponse> {
    /**
     * The action name and JSON keys of the request body, passed to JsonUtil.getParamsWithAction.
     */
    public static final String JCA_GET_GIFTS = "getGifts";
    public static final String JCP_UID = "uid";
    public static final String JCP_SID = "sid";
    public static final String JCP_HAVANA_ID = "havanaId";
    private final Response.Listener<BranetecGetGiftsResponse> mListener;
    private final String mHavanaId;
    /**
     * Null until setParams succeeds. getBody reads it, so setParams must run before the request is
     * queued.
     */
    private String mRequestParams;

    public BranetecGetGiftsRequest(Context context, Response.Listener<BranetecGetGiftsResponse> listener,
                                   Response.ErrorListener errorListener, String havanaId) {
        super(Method.POST, API.getInstance(context).BRANETEC_GET_GIFTS_API, errorListener);
        mListener = listener;
        mHavanaId = havanaId;
    }

    /**
     * A later call replaces the body. If building it throws JSONException, the previous body
     * stays, or null on a first call.
     */
    public void setParams(String uid, String sid) {
        try {
            JSONObject jsonPara = new JSONObject();
            jsonPara.put(JCP_UID, uid);
            jsonPara.put(JCP_SID, sid);
            jsonPara.put(JCP_HAVANA_ID, mHavanaId);
            mRequestParams = JsonUtil.getParamsWithAction(JCA_GET_GIFTS, jsonPara);
        } catch (JSONException e) {
        }
    }

    @Override
    public byte[] getBody() {
        return mRequestParams.getBytes();
    }

    /**
     * A body that is not the expected JSON gives errorNo -1 and no list.
     */
    @Override
    protected Response<BranetecGetGiftsResponse> parseNetworkResponse(NetworkResponse response) {
        BranetecGetGiftsResponse result = new BranetecGetGiftsResponse();
        try {
            JSONObject json = new JSONObject(new String(response.data, "UTF-8"));
            // ERRNO is required: if it is missing or not a number, getInt throws and errorNo
            // becomes -1.
            result.errorNo = json.getInt("ERRNO");
            JSONArray data = json.optJSONArray("DATA");
            // The list is made before the loop, so a failure inside the loop leaves the gifts read
            // so far in the list, with errorNo -1. A missing DATA gives an empty list, and a
            // missing "expired" reads as false, but a missing "code" throws.
            result.mBranetecGiftList = new ArrayList<BranetecGiftMode>();
            for (int i = 0; data != null && i < data.length(); i++) {
                BranetecGiftMode gift = new BranetecGiftMode();
                gift.mCode = data.getJSONObject(i).getString("code");
                gift.mIsExpired = data.getJSONObject(i).optBoolean("expired");
                result.mBranetecGiftList.add(gift);
            }
        } catch (Exception e) {
            result.errorNo = -1;
        }
        // The result is never an error response, so parse failures never reach the error listener.
        // The null cache entry keeps the reply out of Volley's cache.
        return Response.success(result, null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {
    }

    @Override
    protected void accessFilesystem(Response<?> response) {
    }

    @Override
    protected void deliverResponse(BranetecGetGiftsResponse response) {
        mListener.onResponse(response);
    }
}
