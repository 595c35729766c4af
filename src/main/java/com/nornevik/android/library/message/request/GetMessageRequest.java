/*
 * Fetches up to 100 notifications for one user with a GET and stores the new ones locally. The URL
 * depends on maxServerId; see the constructor. In the database step, the server_ids of this user's
 * stored "activity" rows are collected first. Then only the notifications whose serverId is not in
 * that set are inserted, all inside one transaction. The listener receives the full parsed list,
 * not just the rows that were inserted.
 */
package com.nornevik.android.library.message.request;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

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

import java.util.HashSet;
import java.util.Set;

public class GetMessageRequest extends Request<MessageResponse> {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("GetNotificationRequest", "Database");

    /**
     * Only rows of type 'activity' count toward duplicate detection. Stored rows of other types
     * never stop an insert.
     */
    private static final String SELECTION_SQL_GET_ALL_SERVID = "type = 'activity' AND uid = ?";
    private static final String[] PROJECT_SQL_GET_ALL_SERVID = new String[]{"server_id"};
    private static final int MAX_SIZE = 100;

    private Response.Listener<MessageResponse> mListener;
    private Response.ErrorListener mErrListener;
    private String mUid = "0";

    public GetMessageRequest(Context pContext, String pUid, long maxServerId, Response.Listener<MessageResponse>
            pListener, Response.ErrorListener pErrListener) {
        // The uid is appended directly to NOTIFICATION_API. With uid "42" and maxServerId 0 the
        // tail is "42&size=100". With maxServerId 7 it becomes "42&size=100&id=7&type=activity".
        super(Method.GET, (0 == maxServerId) ? API.getInstance(pContext).NOTIFICATION_API + pUid + "&size=" + MAX_SIZE
                : API.getInstance(pContext).NOTIFICATION_API + pUid + "&size=" + MAX_SIZE + "&id=" + maxServerId +
                "&type=activity", pErrListener);
        setNeedAccessDatabase(true);
        mListener = pListener;
        mErrListener = pErrListener;
        mUid = pUid;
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
        // A null or non-zero-code response writes nothing to the database.
        MessageResponse resp = (MessageResponse) response.result;
        if (resp == null || resp.code != 0) {
            return;
        }
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        // The existing ids are read before inserting, on the same database handle, which is
        // released after both steps.
        Set<String> servIdSet = getAllServerIds(db);
        insertMessages(db, resp, servIdSet);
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
            mListener.onResponse(response);
        }
    }

    /**
     * Returns an empty set when the user has no activity rows. A null cursor is also treated as no
     * rows.
     */
    private Set<String> getAllServerIds(SQLiteDatabase db) {
        Set<String> servIdSet = new HashSet<>();
        Cursor cursor = db.query("notification_msg", PROJECT_SQL_GET_ALL_SERVID,
                SELECTION_SQL_GET_ALL_SERVID, new String[]{mUid}, null, null, null);
        if (cursor != null && cursor.moveToFirst()) {
            do {
                String nsId = cursor.getString(0);
                servIdSet.add(nsId);
            } while (cursor.moveToNext());
        }
        if (cursor != null) {
            cursor.close();
        }

        return servIdSet;
    }

    /**
     * Inserts the messages whose server ids are not in the given set.
     */
    private void insertMessages(SQLiteDatabase db, MessageResponse pResp, Set<String> pSet) {

        if (pResp == null || pResp.notifications == null || pResp.notifications.size() == 0) {
            KbLog.debug(LOG_ID, "insertMessages() empty model.");
            return;
        }

        // MessageModel.bindStatement fills these 16 placeholders, so this column list must stay in
        // the order that method binds.
        SQLiteStatement statement = db.compileStatement("INSERT INTO notification_msg(server_id, h5_url, " +
                "title, sub_title, body, type, img_url, created_at, expired_at, send_at, operator_uid, " +
                "operator_name, read, state, deleted, uid) VALUES (?, ?, " +
                "?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
        db.beginTransaction();
        try {
            for (MessageModel model : pResp.notifications) {
                // Checks only against rows that were stored before this call. The set is not
                // updated here, so two entries with the same serverId in one response are both
                // inserted.
                if (!pSet.contains(model.serverId)) {
                    model.uid = mUid;
                    model.bindStatement(statement);
                    statement.execute();
                }
            }
            // If an exception stops the loop first, this line is skipped and endTransaction rolls
            // back every insert in the batch. The error is logged and the response is still
            // delivered.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        } finally {
            statement.close();
            db.endTransaction();
        }
    }

}
