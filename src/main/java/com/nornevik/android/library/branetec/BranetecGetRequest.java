/*
 * Builds the POST that asks the HANDSET1 endpoint for the user's branetec and havana ids, sending
 * only uid and sid. BranetecGetResponseParser turns the reply into a BranetecGetResponse, which is
 * passed to the listener. BranetecController checks its errorNo.
 */
package com.nornevik.android.library.branetec;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BranetecGetRequest extends Request<BranetecGetResponse> {
    /**
     * Action name JsonUtil wraps around the parameters so the shared endpoint can pick the
     * operation.
     */
    public static final String JCA_BRANETEC_GET = "getBraneTecInfoById";
    public static final String JCP_UID = "uid";
    public static final String JCP_SID = "sid";
    private final Response.Listener<BranetecGetResponse> mListener;
    private String mRequestParams;
    private Context mContext;

    public BranetecGetRequest(Context context,
                              Response.Listener<BranetecGetResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, API.getInstance(context).HANDSET1, errorListener);
        mContext = context;
        mListener = listener;
    }

    /**
     * Must run before the request is queued, since getBody reads the string built here.
     */
    public void setParams(String uid, String sid) {
        try {
            JSONObject jsonPara = new JSONObject();
            jsonPara.put(JCP_UID, uid);
            jsonPara.put(JCP_SID, sid);
            mRequestParams = JsonUtil.getParamsWithAction(JCA_BRANETEC_GET, jsonPara);
        } catch (JSONException e) {

        }
    }

    @Override
    public byte[] getBody() {
        // Encodes with the platform default charset.
        return mRequestParams.getBytes();
    }

    @Override
    protected Response<BranetecGetResponse> parseNetworkResponse(NetworkResponse response) {
        // Parsing runs off the main thread, and the null cache entry keeps the reply out of
        // Volley's cache.
        return Response.success(
                new BranetecGetResponseParser(response).parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {

    }

    @Override
    protected void accessFilesystem(Response<?> response) {

    }

    @Override
    protected void deliverResponse(BranetecGetResponse response) {
        mListener.onResponse(response);
    }
}
