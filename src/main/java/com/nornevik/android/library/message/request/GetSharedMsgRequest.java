/*
 * Posts a getUnCheckInfoList query and stores the shared messages it returns that are new.
 * setParams must run before the request is sent, because it builds the body and sets the uid used
 * by the database step. accessDatabase keeps the response's server ids that have no stored
 * "shared" row for this uid, inserts those models in one transaction, and records each one in
 * mInsertedModels. deliverResponse then replaces the response's list with mInsertedModels, so the
 * listener sees only the messages newly stored by this request.
 */
package com.nornevik.android.library.message.request;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ext.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.config.API;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.message.response.MessageResponse;
import com.nornevik.android.library.message.response.MessageResponseParser;
import com.nornevik.android.library.util.JsonUtil;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class GetSharedMsgRequest extends Request<MessageResponse> {

    private static final String JCA_GET_UNCHECKINFOLIST = "getUnCheckInfoList";
    private static final String JCP_UID = "uid";
    private static final String JCP_TYPE = "type";
    private static final String JCP_SID = "sid";

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetSharedMsgRequest", "Database");

    /**
     * Bound with "shared", the same type SharedMsgModel writes. The query has no condition on the
     * deleted column, so rows flagged as deleted still count as existing.
     */
    private static final String SELECTION_SQL_FIND_EXIST = "type = ? AND uid = ?";
    private static final String[] PROJECT_SQL_FIND_DEL_NOR_MSG = new String[]{"server_id"};

    private Response.Listener<MessageResponse> mListener;
    private Response.ErrorListener mErrListener;
    private String mUid;
    /**
     * Filled by insertSharedMsgs and handed to the listener in place of the parsed list. It stays
     * empty when the database step returns early.
     */
    private List<MessageModel> mInsertedModels = new LinkedList<>();
    private String mReqStr;

    public GetSharedMsgRequest(Context pContext, Response.Listener<MessageResponse> pListener, Response
            .ErrorListener pErrListener) {
        super(Method.POST, API.getInstance(pContext).HANDSET1, pErrListener);
        setNeedAccessDatabase(true);
        mListener = pListener;
        mErrListener = pErrListener;
    }

    /**
     * Set some parameters
     *
     * @param pUid The uid.
     * @param pSid The sid.
     * @param pType The type.
     */
    public void setParams(String pUid, String pSid, String pType) {
        // The same uid is bound in the lookup query and stamped on each inserted row.
        mUid = pUid;
        JSONObject jsonPara = new JSONObject();
        try {
            jsonPara.put(JCP_UID, pUid);
            jsonPara.put(JCP_SID, pSid);
            jsonPara.put(JCP_TYPE, pType);

            mReqStr = JsonUtil.getParamsWithAction(JCA_GET_UNCHECKINFOLIST,
                    jsonPara);
            KbLog.debug(LOG_ID, "setParams() request built.");
        } catch (JSONException e) {
            // On failure mReqStr keeps its previous value, which is null on a new request, so
            // getBody returns a null body.
            KbLog.error(LOG_ID, "setParams exception");
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        return (mReqStr == null) ? null : mReqStr.getBytes();
    }

    @SuppressWarnings("unchecked")
    @Override
    protected Response<MessageResponse> parseNetworkResponse(NetworkResponse
            response) {
        MessageResponseParser parser = new MessageResponseParser(response);
        return Response.success(parser.parse(), null);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void accessDatabase(Response<?> response) {
        // A null or non-zero-code response writes nothing to the database, and mInsertedModels
        // stays empty.
        MessageResponse resp = (MessageResponse) response.result;
        if (resp == null || resp.code != 0) {
            return;
        }
        // Find all the shared message exist, including deleted
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Set<String> needInsert = getToBeInsertMsgs(db, resp.notifications);
        insertSharedMsgs(db, resp.notifications, needInsert);
        NornevikDbManager.getInstance().releaseDb();
    }

    @Override
    protected void accessFilesystem(Response<?> response) {
        // do nothing.
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void deliverResponse(MessageResponse response) {
        if (response == null || response.code != 0) {
            mErrListener.onErrorResponse(new VolleyError("null resp."));
        } else {
            if (response.notifications != null) {
                // clear() empties only the parsed list. The same model objects stay referenced
                // from mInsertedModels, which is assigned next.
                response.notifications.clear();
            }
            response.notifications = mInsertedModels;
            mListener.onResponse(response);
        }
    }

    /**
     * Example: the response ids {a, b, c} and the stored shared ids {b, x} give the result {a, c}.
     * A null list gives an empty set, and duplicate ids in the response collapse into one entry.
     */
    private Set<String> getToBeInsertMsgs(SQLiteDatabase db, List<MessageModel> pNew) {
        Set<String> idSet = new HashSet<>();
        if (pNew != null) {
            for (MessageModel model : pNew) {
                idSet.add(model.serverId);
            }
        }

        Cursor cursor = db.query("notification_msg", PROJECT_SQL_FIND_DEL_NOR_MSG,
                SELECTION_SQL_FIND_EXIST, new String[]{"shared", mUid}, null, null, null);
        if (cursor.moveToFirst()) {
            do {
                String servId = cursor.getString(0);
                if (idSet.contains(servId)) {
                    idSet.remove(servId);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return idSet;
    }

    private void insertSharedMsgs(SQLiteDatabase db, List<MessageModel> pNew, Set<String> pInsert) {

        // Nothing is inserted, so the listener later receives an empty list.
        if (pNew == null || pNew.isEmpty()) {
            KbLog.debug(LOG_ID, "insertSharedMsgs() empty model.");
            return;
        }

        // MessageModel.bindStatement fills these 16 placeholders, so the column order must match
        // that method.
        SQLiteStatement statement = db.compileStatement("INSERT INTO notification_msg(server_id, h5_url, " +
                "title, sub_title, body, type, img_url, created_at, expired_at, send_at, operator_uid, " +
                "operator_name, read, state, deleted, uid) VALUES (?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        db.beginTransaction();
        try {
            for (MessageModel model : pNew) {
                // Membership is tested against the set, which is not changed here. So if a server
                // id appears twice in the response, both copies are inserted and both are
                // reported.
                if (pInsert.contains(model.serverId)) {
                    model.uid = mUid;
                    model.bindStatement(statement);
                    statement.execute();
                    // Each model is recorded right after its insert executes, before the commit on
                    // the next line.
                    mInsertedModels.add(model);
                }
            }
            // Any exception skips this call, so endTransaction rolls back the whole batch. The
            // error is only logged.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

}
