/*
 * Builds a signed POST request that asks the HANDSET1 endpoint for one user's info by uid, parses
 * the reply into a UserInfoResponse, stores its data when errno is 0, and passes the result to the
 * caller's listener. Call setParam before the request is queued, because getBody sends the string
 * that setParam stores.
 */
package com.nornevik.android.library.user.request;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.user.response.UserInfoResponse;
import com.nornevik.android.library.user.response.UserInfoResponseParser;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetUserInfoRequest extends Request<UserInfoResponse> {
    private static final String ACTION = "getUserInfoById";
    private static final String JCP_UID = "uid";
    private static final String JCP_SIGN = "sign";
    private Response.Listener<UserInfoResponse> mListner;
    private Response.ErrorListener mErrListener;
    private static final String TAG = GetUserInfoRequest.class.getName();
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(TAG);
    private String mPostData;
    public GetUserInfoRequest(Context pContext,Response.Listener<UserInfoResponse> pListner,
                              Response.ErrorListener pErrListener) {
        // Always a POST; the error listener goes to the base class as well as being kept for
        // deliverResponse.
        super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);

        mListner = pListner;
        mErrListener = pErrListener;
        // Paired with the hooks below: accessDatabase is empty, while accessFilesystem saves the
        // parsed user data.
        setNeedAccessDatabase(false);
        setNeedAccessFilesystem(true);
    }

    /**
     * pUid must be non-empty, since charAt(0) fails on "". Example: "123456789" has length 9, so
     * index is 3 and centerName is "456", and the digested text is "123456789" + "1" + "456" +
     * "9". When the uid is shorter than 3, index is 0 and centerName is empty.
     */
    public void setParam(String pUid ){
        char firstChar = pUid.charAt(0);
        char lastChar = pUid.charAt(pUid.length()-1);

        int index = pUid.length()/3;
        String centerName = pUid.substring(index , index+index);
        String sign = Common.encryption("MD5",(pUid+firstChar+centerName+lastChar).getBytes());
        JSONObject jsonPara = new JSONObject();
        try {

            jsonPara.put(JCP_UID, pUid);
            jsonPara.put(JCP_SIGN,sign);
            // mPostData is set only when both puts succeed; on JSONException the error is logged
            // and the field keeps its earlier value.
            mPostData = JsonUtil.getParamsWithAction(ACTION, jsonPara);
        } catch (JSONException e) {
            KbLog.error(LOG_ID, "setParam: " + e);
        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encodes with the platform default charset.
        return mPostData.getBytes();
    }

    @Override
    protected Response<UserInfoResponse> parseNetworkResponse(NetworkResponse response) {
        UserInfoResponseParser parser = new UserInfoResponseParser(response);
        // The parsed model is wrapped with a null cache entry.
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {

    }

    @Override
    protected void accessFilesystem(Response<?> response) {
        // Saves only a parsed reply whose errno is 0; error replies leave stored data as it was.
        if (null != response && null != response.result) {
            UserInfoResponse resp = (UserInfoResponse) response.result;
            if (0 == resp.errno) {
                resp.data.save();
            }

        }
    }

    @Override
    protected void deliverResponse(UserInfoResponse response) {
        // A null result is reported to the error listener as a VolleyError; either listener may be
        // absent, and then nothing is called.
        if (null == response) {
            if (null != mErrListener) {
                mErrListener.onErrorResponse(new VolleyError("null response"));
            }
        } else if (null != mListner) {
            mListner.onResponse(response);
        }
    }
}
