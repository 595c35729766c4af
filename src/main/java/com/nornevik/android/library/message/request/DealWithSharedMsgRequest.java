/*
 * Posts an accept or reject answer for a shared-group invitation and then records the answer on
 * the matching local notification_msg row. First construct the request, then call doAgree or
 * doReject before it is sent, because getBody returns the string those calls build. After a
 * response with code 0, accessDatabase sets the row's state column to 1 for agree or 2 for reject.
 * deliverResponse sends code 0 to the success listener and anything else to the error listener.
 */
package com.nornevik.android.library.message.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.response.MessageResponse;
import com.nornevik.android.library.message.response.MessageResponseParser;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DealWithSharedMsgRequest extends Request<MessageResponse> {

    /**
     * Each code is sent to the server as actiontype, and it also selects the state value written
     * to the local row.
     */
    private static final int CODE_AGREE = 201;
    private static final int CODE_REJECT = 202;

    private static final String JCA_GET_ACCEPTSHAREGROUP = "acceptShareGroup";
    private static final String JCP_UID = "uid";
    private static final String JCP_SID = "sid";
    private static final String JCP_NSID = "nsid";
    private static final String JCP_ACTIONTYPE = "actiontype";

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("DealWithSharedMsgRequest");

    private Response.Listener<MessageResponse> mListener;
    private Response.ErrorListener mErrListener;
    private String mReqStr;
    private int mActionType;
    /**
     * The local row _id to update. It is not a server id.
     */
    private int mDbId;

    public DealWithSharedMsgRequest(Context pContext, Response.Listener<MessageResponse> pListener, Response
            .ErrorListener pErrListener) {
        super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
        setNeedAccessDatabase(true);
        setNeedAccessFilesystem(false);
        mListener = pListener;
        mErrListener = pErrListener;
    }

    public void doAgree(String pUid, String pSid, String pNsId, int pDbId) {
        setParams(pUid, pSid, pNsId, pDbId, CODE_AGREE);
    }

    public void doReject(String pUid, String pSid, String pNsId, int pDbId) {
        setParams(pUid, pSid, pNsId, pDbId, CODE_REJECT);
    }

    /**
     * Wraps uid, sid, nsid and actiontype with the acceptShareGroup action through JsonUtil. If
     * building the JSON fails, the body falls back to an empty string.
     */
    private void setParams(String pUid, String pSid, String pNsId, int pDbId, int pActionType) {
        mDbId = pDbId;
        mActionType = pActionType;
        JSONObject jsonPara = new JSONObject();
        try {
            jsonPara.put(JCP_UID, pUid);
            jsonPara.put(JCP_SID, pSid);
            jsonPara.put(JCP_NSID, pNsId);
            jsonPara.put(JCP_ACTIONTYPE, pActionType);
            mReqStr = JsonUtil.getParamsWithAction(JCA_GET_ACCEPTSHAREGROUP,
                    jsonPara);
        } catch (JSONException e) {
            KbLog.error(LOG_ID, "" + e);
            mReqStr = "";
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Converts to bytes with the platform default charset. mReqStr must already be set by
        // doAgree or doReject.
        return mReqStr.getBytes();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<MessageResponse> parseNetworkResponse(NetworkResponse
            response) {
        MessageResponseParser parser = new MessageResponseParser(response);
        // The null cache entry means this response is not cached.
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> response) {
        MessageResponse resp = (MessageResponse) response.result;
        // An unparsed or failed response leaves the local row unchanged.
        if (resp == null || resp.code != 0) {
            return;
        }
        ContentValues values = new ContentValues();
        // mActionType is set only through doAgree or doReject, so it holds one of these two codes.
        switch (mActionType) {
            case CODE_AGREE :
                values.put("state", Integer.valueOf(1));
                break;
            case CODE_REJECT :
                values.put("state", Integer.valueOf(2));
                break;
        }

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        // Matches on the local _id. If no row has that id, the update changes nothing.
        db.update("notification_msg", values, "_id = ? ", new String[]{String.valueOf
                (mDbId)});
        // Releases the database obtained by acquireDb above. The two calls go in pairs.
        NornevikDbManager.getInstance().releaseDb();
    }

    @Override
    protected void accessFilesystem(Response<?> response) {
        // do nothing.
    }

    @Override
    protected void deliverResponse(MessageResponse response) {
        // The request counts as successful only when the parsed response has code 0.
        if (response == null || response.code != 0) {
            mErrListener.onErrorResponse(new VolleyError("null resp or not code 0."));
        } else {
            mListener.onResponse(response);
        }
    }
}
