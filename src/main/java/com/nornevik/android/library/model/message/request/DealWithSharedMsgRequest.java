/*
 * Posts an accept or reject answer for a shared item and, when the reply has code 0, writes that
 * answer into the matching notification_msg row. doAgree or doReject must be called before
 * sending, because they build the body and set the row id and action that accessDatabase uses. A
 * null reply or a non-zero code goes to the error listener, and any other reply goes to the
 * success listener.
 */
package com.nornevik.android.library.model.message.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.db.NornevikDbHelper;
import com.nornevik.android.library.db.NornevikDbManager;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.message.response.MessageResponse;
import com.nornevik.android.library.model.message.response.MessageResponseParser;
import com.nornevik.android.library.util.JsonUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DealWithSharedMsgRequest extends Request<MessageResponse> {

    private static final String JCA_GET_ACCEPTSHAREGROUP = "acceptShareGroup";
    private static final String JCP_UID = "uid";
    private static final String JCP_SID = "sid";
    private static final String JCP_NSID = "nsid";
    private static final String JCP_ACTIONTYPE = "actiontype";

    /**
     * The action codes are 201 and 202. Each is sent as actiontype and also chooses the local
     * state that accessDatabase writes.
     */
    private static final int CODE_AGREE = 1 + 200;
    private static final int CODE_REJECT = 2 + 200;

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("DealWithSharedMsgRequest");

    private int mDbId;
    private int mActionType;
    private String mReqStr;

    private Response.Listener<MessageResponse> mListener;
    private Response.ErrorListener mErrListener;

    public DealWithSharedMsgRequest(Context pContext, Response.Listener<MessageResponse> pListener,
            Response.ErrorListener pErrListener) {
        super(Request.Method.POST, API.getInstance(pContext).FILE_DATA_API, pErrListener);
        // Turns the database hook on and the filesystem hook off; the filesystem hook's body is
        // empty here.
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
     * Records the row id and action for accessDatabase, then wraps uid, sid, nsid and actiontype
     * with the acceptShareGroup action through JsonUtil.getParamsWithAction. If building the JSON
     * fails, the body becomes an empty string.
     */
    private void setParams(String pUid, String pSid, String pNsId, int pDbId, int pActionType) {

        mDbId = pDbId;
        mActionType = pActionType;
        final JSONObject jsonPara = new JSONObject();
        try {

            jsonPara.put("uid", pUid);
            jsonPara.put("sid", pSid);
            jsonPara.put("nsid", pNsId);
            jsonPara.put("actiontype", pActionType);
            mReqStr = JsonUtil.getParamsWithAction(JCA_GET_ACCEPTSHAREGROUP, jsonPara);

        } catch (JSONException e) {

            KbLog.error(LOG_ID, "" + e);
            mReqStr = "";

        }

    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // Encodes the body with the platform default charset.
        return mReqStr.getBytes();
    }

    @Override
    protected Response<MessageResponse> parseNetworkResponse(NetworkResponse pResponse) {

        final MessageResponseParser parser = new MessageResponseParser(pResponse);
        // Passing null as the cache entry means Volley keeps nothing in its cache for this reply.
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> pResponse) {

       final MessageResponse resp = (MessageResponse) pResponse.result;
       // Only a reply with code 0 changes the local row, so a failed answer leaves the row's state
       // as it was.
       if (null == resp || 0 != resp.code) {
           return;
       }

       final ContentValues values = new ContentValues();
       // CODE_AGREE writes state 1 and CODE_REJECT writes state 2; for example, doReject with row
       // id 15 sets state 2 on the row whose _id is 15.
       switch (mActionType) {

           case CODE_AGREE :
               values.put("state", 1);
               break;
           case CODE_REJECT :
               values.put("state", 2);
               break;

       }
       // A fresh helper is opened for this one update, and both the helper and the database are
       // closed right after it.
       final NornevikDbHelper dbHelper = NornevikDbManager.getInstance().newDbHelperInstance();
       final SQLiteDatabase db = dbHelper.getWritableDatabase();
       db.update("notification_msg", values, "_id = ? ", new String[] {String.valueOf(mDbId)});
       db.close();
       dbHelper.close();

    }

    @Override
    protected void accessFilesystem(Response<?> pResponse) {
    }

    @Override
    protected void deliverResponse(MessageResponse response) {

        // The code is checked again here because parseNetworkResponse returns a success even for a
        // parsed reply with a non-zero code.
        if (null == response || response.code != 0) {
            mErrListener.onErrorResponse(new VolleyError("null resp or not code 0."));
        } else {
            mListener.onResponse(response);
        }

    }

}
