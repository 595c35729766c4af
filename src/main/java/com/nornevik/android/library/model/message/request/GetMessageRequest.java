/*
 * Fetches up to 100 messages for a user with a GET and, when the reply has code 0, stores each
 * message whose server id is not yet stored as an activity row for that user. accessDatabase first
 * collects the existing server ids and then inserts the rest in one transaction. A null reply or a
 * non-zero code goes to the error listener; otherwise the parsed reply goes to the success
 * listener.
 */
package com.nornevik.android.library.model.message.request;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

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

import java.util.HashSet;
import java.util.Set;

public class GetMessageRequest extends Request<MessageResponse> {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetNotificationRequest",
            "Database");

    private static final int MAX_SIZE = 100;

    /**
     * Only rows of type activity for mUid count as already stored, so rows of other types with the
     * same server id do not block an insert.
     */
    private static final String SELECTION_SQL_GET_ALL_SERVID = 
            "type = 'activity' AND uid = ?";

    private static final String[] PROJECT_SQL_GET_ALL_SERVID = {
        "server_id",
    };

    /**
     * Holds the user id used in the URL, the lookup and each inserted row. It starts as "0" until
     * the constructor replaces it.
     */
    private String mUid = "0";

    private Response.Listener<MessageResponse> mListener;

    private Response.ErrorListener mErrListener;

    public GetMessageRequest(Context pContext, String pUid,
            long maxServerId, Response.Listener<MessageResponse> pListener,
            Response.ErrorListener pErrListener) {
        // With maxServerId 0, the URL ends with the uid and the size only; otherwise id and
        // type=activity are added. For example, uid "42" with maxServerId 7 gives NOTIFICATION_API
        // + "42&size=100&id=7&type=activity".
        super(Request.Method.GET, (0L == maxServerId) ? (API.getInstance(pContext).NOTIFICATION_API
                + pUid + "&size=" + MAX_SIZE)
                : API.getInstance(pContext).NOTIFICATION_API + pUid + "&size=" + MAX_SIZE + "&id=" + maxServerId + "&type=activity", pErrListener);
        setNeedAccessDatabase(true);
        mListener = pListener;
        mErrListener = pErrListener;
        mUid = pUid;
    }

    @Override
    protected Response<MessageResponse> parseNetworkResponse(NetworkResponse pResponse) {
        final MessageResponseParser parser = new MessageResponseParser(pResponse);
        return Response.success(parser.parse(), null);
    }

    @Override
    protected void accessDatabase(Response<?> pResponse) {
        final MessageResponse resp = (MessageResponse) pResponse.result;
        if (resp == null || resp.code != 0) {
            return;
        }
        final NornevikDbHelper nornevikDbHelper = NornevikDbManager.getInstance().newDbHelperInstance();
        final SQLiteDatabase db = nornevikDbHelper.getWritableDatabase();

        // The existing ids are read before inserting so that messages already stored are skipped
        // rather than added twice.
        final Set<String> servIdSet = getAllServerIds(db);
        insertMessages(db, resp, servIdSet);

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
            mListener.onResponse(pResp);
        }
    }

    private Set<String> getAllServerIds(SQLiteDatabase pDb) {

        final Set<String> servIdSet = new HashSet<String>();
        final Cursor cursor = pDb.query("notification_msg",
                PROJECT_SQL_GET_ALL_SERVID, SELECTION_SQL_GET_ALL_SERVID, new String[] {mUid}, null, null, null);
        // A null or empty cursor gives an empty set, so every message in the reply is inserted.
        if (cursor != null && cursor.moveToFirst()) {
            do {
                final String servId = cursor.getString(0);
                servIdSet.add(servId);
            } while(cursor.moveToNext());
        }
        if (null != cursor) {
            cursor.close();
        }
        return servIdSet;
    }

    private void insertMessages(SQLiteDatabase pDb, MessageResponse pResp, Set<String> pSet) {

        // When the reply holds no messages, nothing is compiled and no transaction is opened.
        if (pResp == null || pResp.notifications == null || pResp.notifications.size() == 0) {
            KbLog.debug(LOG_ID, "insertMessages() empty model.");
            return;
        }

        // MessageModel.bindStatement fills these 16 placeholders, so this column list must stay in
        // the order it binds them.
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
        // All inserts share one transaction, which commits only if setTransactionSuccessful is
        // reached before endTransaction.
        pDb.beginTransaction();
        for (MessageModel model : pResp.notifications) {
            if (pSet.contains(model.serverId)) {
                continue;
            }
            // Stamps the owning user on the model before binding, which also changes the model
            // held in the reply object.
            model.uid = mUid;
            model.bindStatement(statement);
            statement.execute();
        }
        pDb.setTransactionSuccessful();
        pDb.endTransaction();
        statement.close();
    }

}
