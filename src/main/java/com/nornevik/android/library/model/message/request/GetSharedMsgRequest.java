/*
 * Posts a getUnCheckInfoList query built from uid, sid and type and, when the reply has code 0,
 * stores each returned message whose server id is not yet stored as a "shared" row for that user.
 * setParams must be called before sending, because it builds the body and sets the uid the
 * database step uses. The models actually inserted are collected in mInsertedModels.
 * deliverResponse hands that list to the listener in place of the parsed one, so it depends on
 * accessDatabase having run first.
 */
package com.nornevik.android.library.model.message.request;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.API;
import com.nornevik.android.library.db.NornevikDbHelper;
import com.nornevik.android.library.db.NornevikDbManager;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.message.MessageModel;
import com.nornevik.android.library.model.message.response.MessageResponse;
import com.nornevik.android.library.model.message.response.MessageResponseParser;
import com.nornevik.android.library.util.JsonUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSharedMsgRequest extends Request<MessageResponse> {

    private static final String JCA_GET_UNCHECKINFOLIST = "getUnCheckInfoList";
    private static final String JCP_TYPE = "type";
    private static final String JCP_UID = "uid";
    private static final String JCP_SID = "sid";

    private static final String SELECTION_SQL_FIND_EXIST = "type = ? AND uid = ?";
    private static final String[] PROJECT_SQL_FIND_DEL_NOR_MSG = new String[] {"server_id"};

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetSharedMsgRequest", "Database");

    private String mReqStr;
    private String mUid;

    /**
     * Filled by insertSharedMsgs and delivered by deliverResponse. It stays empty if nothing was
     * new or the database step returned early.
     */
    private List<MessageModel> mInsertedModels = new LinkedList<MessageModel>();

    private Response.Listener<MessageResponse> mListener;

    private Response.ErrorListener mErrListener;

    public GetSharedMsgRequest(Context pContext, Response.Listener<MessageResponse> pListener,
            Response.ErrorListener pErrListener) {

        super(Request.Method.POST, API.getInstance(pContext).FILE_DATA_API, pErrListener);
        setNeedAccessDatabase(true);
        mListener = pListener;
        mErrListener = pErrListener;
    }

    /**
     * If building the JSON fails, mReqStr keeps its earlier value, which is null on a fresh
     * request, and getBody then sends no body.
     */
    public void setParams(String pUid, String pSid, String pType) {

        mUid = pUid;
        final JSONObject jsonPara = new JSONObject();
        try {
            jsonPara.put(JCP_UID, pUid);
            jsonPara.put(JCP_SID, pSid);
            jsonPara.put(JCP_TYPE, pType);
            mReqStr = JsonUtil.getParamsWithAction(JCA_GET_UNCHECKINFOLIST, jsonPara);
            KbLog.debug(LOG_ID, mReqStr);
        } catch (JSONException e) {
            KbLog.error(LOG_ID, "setParams exception");
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return null == mReqStr ? null : mReqStr.getBytes();
    }

    @Override
    protected Response<MessageResponse> parseNetworkResponse(NetworkResponse pResponse) {

        final MessageResponseParser parser = new MessageResponseParser(pResponse);
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> pResponse) {
        final MessageResponse resp = (MessageResponse) pResponse.result;
        // A reply without a notifications list is left alone, just like a failed reply.
        if (resp == null || resp.code != 0 || resp.notifications == null) {
            return;
        }
        final NornevikDbHelper nornevikDbHelper = NornevikDbManager.getInstance().newDbHelperInstance();
        final SQLiteDatabase db = nornevikDbHelper.getWritableDatabase();

        // needInsert holds the server ids from the reply that the table does not yet have as
        // shared rows for mUid.
        final Set<String> needInsert = getToBeInsertMsgs(db, resp.notifications);
        insertSharedMsgs(db, resp.notifications, needInsert);

        db.close();
        nornevikDbHelper.close();
    }

    @Override
    protected void accessFilesystem(Response<?> pResponse) {
    }

    @Override
    protected void deliverResponse(MessageResponse pResp) {

        if (null == pResp || pResp.code != 0) {
            mErrListener.onErrorResponse(new VolleyError("null resp."));
        } else {

            if (pResp.notifications != null) {
                // The parsed list is emptied and replaced by the inserted models. If the reply
                // held A, B and C and B was already stored, the listener gets A and C.
                pResp.notifications.clear();
            }
            pResp.notifications = mInsertedModels;
            mListener.onResponse(pResp);
        }

    }

    /**
     * Starts from every server id in the reply and removes each one already present, so the set
     * that is left holds the ids to insert.
     */
    private Set<String> getToBeInsertMsgs(SQLiteDatabase pDb, List<MessageModel> pNew) {

        final Set<String> idSet = new HashSet<String>();
        for(MessageModel msg : pNew) {
            idSet.add(msg.serverId);
        }

        // Only rows with type "shared" and uid mUid count as present.
        final Cursor cursor = pDb.query("notification_msg",
                PROJECT_SQL_FIND_DEL_NOR_MSG, SELECTION_SQL_FIND_EXIST, new String[] {
                "shared", mUid
                }, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                final String servId = cursor.getString(0);
                if (idSet.contains(servId)) {
                    idSet.remove(servId);
                }
            } while(cursor.moveToNext());
        }
        cursor.close();
        return idSet;
    }

    private void insertSharedMsgs(SQLiteDatabase pDb, List<MessageModel> pNew, Set<String> pInsert) {

        // An empty reply list adds nothing to mInsertedModels, so the listener gets an empty list.
        if (pNew == null || pNew.isEmpty()) {
            KbLog.debug(LOG_ID, "insertSharedMsgs() empty model.");
            return;
        }
        final SQLiteStatement statement = pDb.compileStatement("INSERT INTO notification_msg"
                + "(server_id"
                + ", h5_url"
                + ", title"
                + ", sub_title"
                + ", body"
                + ", type"
                + ", img_url"
                + ", created_at"
                + ", expired_at"
                + ", send_at"
                + ", operator_uid"
                + ", operator_name"
                + ", read"
                + ", state"
                + ", deleted"
                + ", uid)"
                + " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        pDb.beginTransaction();

        for (MessageModel model : pNew) {
            // Models whose id was already stored are skipped and never reach the listener.
            if (!pInsert.contains(model.serverId)) {
                continue;
            }
            model.uid = mUid;
            model.bindStatement(statement);
            statement.execute();
            // Each model is recorded only after its insert has executed.
            mInsertedModels.add(model);
        }
        pDb.setTransactionSuccessful();
        pDb.endTransaction();
        statement.close();
    }

}
