/*
 * Builds and sends a Volley POST that binds a branetec id to the signed-in user. setParams turns
 * uid, sid and the id into the body string, getBody sends it, and parseNetworkResponse hands the
 * reply to BranetecBindResponseParser. deliverResponse then passes the parsed result to the
 * listener given at construction.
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

/**
 * POSTs a bind action to the shared HANDSET1 endpoint with uid, sid and branetec id.
 */
public class BranetecBindRequest extends Request<BranetecBindResponse> {
    /**
     * Action name that JsonUtil.getParamsWithAction wraps around the parameter object, so the
     * shared HANDSET1 endpoint can tell this call from the others.
     */
    public static final String JCA_BRANETEC_BIND = "bandBraneTec";
    public static final String JCP_UID = "uid";
    public static final String JCP_SID = "sid";
    public static final String JCP_SNAPFIS_ID = "braneTecId";
    private final Response.Listener<BranetecBindResponse> mListener;
    private String mRequestParams;
    private Context mContext;

    public BranetecBindRequest(Context context,
                              Response.Listener<BranetecBindResponse> listener, Response.ErrorListener errorListener) {
        super(Method.POST, API.getInstance(context).HANDSET1, errorListener);
        mContext = context;
        mListener = listener;
    }

    /**
     * Must be called before the request is queued, because getBody reads the string built here. If
     * a JSONException is thrown, mRequestParams keeps its previous value.
     */
    public void setParams(String uid, String sid, String snapfishid) {
        try {
            JSONObject jsonPara = new JSONObject();
            jsonPara.put(JCP_UID, uid);
            jsonPara.put(JCP_SID, sid);
            jsonPara.put(JCP_SNAPFIS_ID, snapfishid);
            mRequestParams = JsonUtil.getParamsWithAction(JCA_BRANETEC_BIND, jsonPara);
        } catch (JSONException e) {

        }
    }

    @Override
    public byte[] getBody() {
        // Encodes with the platform default charset.
        return mRequestParams.getBytes();
    }

    @Override
    protected Response<BranetecBindResponse> parseNetworkResponse(NetworkResponse response) {
        // The null cache entry means the reply is delivered without being stored in Volley's
        // cache.
        return Response.success(
                new BranetecBindResponseParser(response).parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {

    }

    @Override
    protected void accessFilesystem(Response<?> response) {

    }

    @Override
    protected void deliverResponse(BranetecBindResponse response) {
        mListener.onResponse(response);
    }
}
