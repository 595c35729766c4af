/*
 * Maps one row of the notification_msg table to public fields, and reads, inserts and soft-deletes
 * those rows through the shared database manager, acquiring and releasing the database around each
 * access. Network methods queue Volley requests that fetch messages or answer a shared message,
 * and their callbacks report success through MessageController events. Queries are scoped to the
 * current user's uid, taken from the runtime preferences. A message can carry child messages,
 * which delete and rejectAll act on. MessageTableInitializer creates, rebuilds and empties the
 * table.
 */
package com.nornevik.android.library.message.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.controller.MessageController;
import com.nornevik.android.library.message.request.DealWithSharedMsgRequest;
import com.nornevik.android.library.message.request.GetMessageRequest;
import com.nornevik.android.library.message.request.GetSharedMsgRequest;
import com.nornevik.android.library.message.response.MessageResponse;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.util.DbUtil;

import java.util.LinkedList;
import java.util.List;

/**
 * This is message model.
 */
public class MessageModel {

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("MessageModel");

    /**
     * Read once at class load, so the app instance must exist before this class is first touched.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    public static final MessageTableInitializer INITIALIZER = new MessageTableInitializer();


    //table's fields' name
    public static final String TABLE_NAME = "notification_msg";

    /**
     * _id is the local autoincrement key and is left out of INSERT_ITEM, so SQLite assigns it on
     * insert.
     */
    public static final String COL__ID = "_id";
    public static final String TYPE__ID = "INTEGER";

    /**
     * The id from the server, stored as text; MAX_ID_SORT casts it so it compares as a number.
     */
    public static final String COL_SERVER_ID = "server_id";
    public static final String TYPE_SERVER_ID = "VARCHAR(63)";

    public static final String COL_H5_URL = "h5_url";
    public static final String TYPE_H5_URL = "VARCHAR(255)";

    public static final String COL_TITLE = "title";
    public static final String TYPE_TITLE = "VARCHAR(255)";

    public static final String COL_SUBTITLE = "sub_title";
    public static final String TYPE_SUBTITLE = "VARCHAR(255)";

    public static final String COL_BODY = "body";
    public static final String TYPE_BODY = "VARCHAR(511)";

    public static final String COL_TYPE = "type";
    public static final String TYPE_TYPE = "VARCHAR(31)";

    public static final String COL_IMG_URL = "img_url";
    public static final String TYPE_IMG_URL = "VARCHAR(255)";

    /**
     * The three date columns are INTEGER and are read back with getLong.
     */
    public static final String COL_CREATE_DATE = "created_at";
    public static final String TYPE_CREATE_DATE = "INTEGER";

    public static final String COL_EXPIRED_DATE = "expired_at";
    public static final String TYPE_EXPIRED_DATE = "INTEGER";

    public static final String COL_SEND_DATE = "send_at";
    public static final String TYPE_SEND_DATE = "INTEGER";

    public static final String COL_OPERATOR_UID = "operator_uid";
    public static final String TYPE_OPERATOR_UID = "VARCHAR(63)";

    public static final String COL_OPERATOR_NAME = "operator_name";
    public static final String TYPE_OPERATOR_NAME = "VARCHAR(63)";

    /**
     * read, state and deleted hold the ReadState, SharedState and DeletedState codes declared
     * below.
     */
    public static final String COL_READ = "read";
    public static final String TYPE_READ = "INTEGER";

    public static final String COL_STATE = "state";
    public static final String TYPE_STATE = "INTEGER";

    public static final String COL_DELETED = "deleted";
    public static final String TYPE_DELETED = "INTEGER";

    public static final String COL_UID = "uid";
    public static final String TYPE_UID = "VARCHAR(63)";

    /**
     * Selections use ? placeholders, so values are bound as arguments rather than spliced into the
     * SQL.
     */
    public static final String DB_ID_SELECTION = COL__ID + " = ? ";

    public static final String UID_SELECTION = COL_UID + " = ? ";

    private static final String TYPE_SELECTION = COL_TYPE + " = ? ";
    //end table's fields' name

    private static final String QUERY_BUILDER_ORDER = COL_CREATE_DATE + " DESC, " + COL_SEND_DATE
            + " DESC, " + COL_EXPIRED_DATE + " ASC";

    /**
     * Keeps only one user's rows that are not soft-deleted; getMessageCursor binds the uid and
     * DeletedState.FALSE. Rows come newest creation first, then newest send, then earliest expiry:
     * two rows created at 100 with send times 50 and 60 list the 60 row first.
     */
    private static final String QUERY_BUILDER_SELECTION = UID_SELECTION + " AND " + COL_DELETED
            + " = ? ";

    /**
     * Sixteen placeholders in this column order; bindStatement binds index 1 to serverId through
     * index 16 to uid, so the two must change together.
     */
    public static final String INSERT_ITEM = "INSERT INTO " + TABLE_NAME
            + "("
            + COL_SERVER_ID + ", "
            + COL_H5_URL + ", "
            + COL_TITLE + ", "
            + COL_SUBTITLE + ", "
            + COL_BODY + ", "
            + COL_TYPE + ", "
            + COL_IMG_URL + ", "
            + COL_CREATE_DATE + ", "
            + COL_EXPIRED_DATE + ", "
            + COL_SEND_DATE + ", "
            + COL_OPERATOR_UID + ", "
            + COL_OPERATOR_NAME + ", "
            + COL_READ + ", "
            + COL_STATE + ", "
            + COL_DELETED + ", "
            + COL_UID
            + ")"
            + " VALUES"
            + " (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Marks the row as deleted instead of removing it; getMessageCursor then skips it because it
     * selects only deleted = 0.
     */
    private static final String SOFT_DEL_PRE_STATEMENT = "UPDATE " + TABLE_NAME + " SET "
            + COL_DELETED + " = 1 WHERE " + COL__ID + " = ? ";

    private static final String SERV_ID_SELECTION = COL_SERVER_ID + " = ? ";

    /**
     * server_id is a VARCHAR, so it is cast to an integer here to sort numerically: "10" sorts
     * above "9", and the top row is the numerically largest id.
     */
    private static final String MAX_ID_SORT = "CAST(" + COL_SERVER_ID + " AS INTEGER) DESC ";
    /**
     * getMaxCommonMsgServIdStr binds this to the current uid and the activity type.
     */
    private static final String MAX_ID_SELECTION = UID_SELECTION + " AND " + COL_TYPE + " = ? ";

    //table version
    public static final int TABLE_VERSION = 3;
    //end table version

    //Message types
    public final class Type {
        /**
         * Values stored in the type column; only shared messages pass the guard in agree and
         * reject.
         */
        public static final String SHAREINFO = "shared";
        public static final String ACTIVITY = "activity";
        public static final String IGNORE = "ignore";
    }

    //Message read states
    public final class ReadState {
        public static final int UNREAD = 0;
        public static final int READ = 1;
    }

    //Message shared states
    public final class SharedState {
        /**
         * Only NORMAL messages can be agreed or rejected; AGREE and REJECT also choose the call in
         * dealWithSharedMsg.
         */
        public static final int NORMAL = 0;
        public static final int AGREE = 1;
        public static final int REJECT = 2;
    }

    public final class DeletedState {
        /**
         * The deleted column holds 0 or 1; SOFT_DEL_PRE_STATEMENT writes the literal 1.
         */
        public static final int FALSE = 0;
        public static final int TRUE = 1;
    }

    /**
     * Local row key; it stays 0 on a model that was not loaded from the table.
     */
    public int _id;

    public String serverId;

    public String h5Url;

    public String title;

    public String subTitle;

    public String body;

    //shared, activity, ignore
    public String type;

    public String imgUrl;

    public long createAt;

    public long expiredAt;

    public long sendedAt;

    public String operatorUid;

    public String operatorName;

    public int read;

    //0: not reacted, 1: agreed, 2: rejected
    public int state;

    public int deleted;

    public String uid;

    /**
     * Not a column: createFromCursor and copyModel neither read nor write it, while delete and
     * rejectAll act on it.
     */
    public List<MessageModel> children = new LinkedList<MessageModel>();

    public MessageModel() {

    }

    /**
     * Copies only the column fields, so children starts empty instead of sharing pModel's list.
     */
    public MessageModel(MessageModel pModel) {
        copyModel(pModel);
    }

    /**
     * A null pModel is ignored and every field keeps its value.
     */
    private void copyModel(MessageModel pModel) {
        if (pModel != null) {
            this._id = pModel._id;
            this.serverId = pModel.serverId;
            this.h5Url = pModel.h5Url;
            this.title = pModel.title;
            this.subTitle = pModel.subTitle;
            this.body = pModel.body;
            this.type = pModel.type;
            this.imgUrl = pModel.imgUrl;
            this.createAt = pModel.createAt;
            this.expiredAt = pModel.expiredAt;
            this.sendedAt = pModel.sendedAt;
            this.operatorUid = pModel.operatorUid;
            this.operatorName = pModel.operatorName;
            this.read = pModel.read;
            this.state = pModel.state;
            this.deleted = pModel.deleted;
            this.uid = pModel.uid;
        }
    }

    /**
     * The cursor must already sit on a row and include every column, as a null projection does; a
     * null cursor yields a model with default values.
     */
    public static MessageModel createFromCursor(Cursor pCursor) {
        MessageModel n = new MessageModel();
        if (pCursor != null) {
            n._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
            n.serverId = pCursor.getString(pCursor.getColumnIndex(COL_SERVER_ID));
            n.h5Url = pCursor.getString(pCursor.getColumnIndex(COL_H5_URL));
            n.title = pCursor.getString(pCursor.getColumnIndex(COL_TITLE));
            n.subTitle = pCursor.getString(pCursor.getColumnIndex(COL_SUBTITLE));
            n.body = pCursor.getString(pCursor.getColumnIndex(COL_BODY));
            n.type = pCursor.getString(pCursor.getColumnIndex(COL_TYPE));
            n.imgUrl = pCursor.getString(pCursor.getColumnIndex(COL_IMG_URL));
            n.createAt = pCursor.getLong(pCursor.getColumnIndex(COL_CREATE_DATE));
            n.expiredAt = pCursor.getLong(pCursor.getColumnIndex(COL_EXPIRED_DATE));
            n.sendedAt = pCursor.getLong(pCursor.getColumnIndex(COL_SEND_DATE));
            n.operatorUid = pCursor.getString(pCursor.getColumnIndex(COL_OPERATOR_UID));
            n.operatorName = pCursor.getString(pCursor.getColumnIndex(COL_OPERATOR_NAME));
            n.read = pCursor.getInt(pCursor.getColumnIndex(COL_READ));
            n.state = pCursor.getInt(pCursor.getColumnIndex(COL_STATE));
            n.deleted = pCursor.getInt(pCursor.getColumnIndex(COL_DELETED));
            n.uid = pCursor.getString(pCursor.getColumnIndex(COL_UID));
        }

        return n;
    }

    /**
     * Returns a new list in the order of children, empty when there are none.
     */
    public List<Integer> getChildenIds() {
        List<Integer> list = new LinkedList<Integer>();
        if (children != null && !children.isEmpty()) {
            for (MessageModel m : children) {
                list.add(m._id);
            }
        }
        return list;
    }

    /**
     * Lists the current user's rows that are not soft-deleted, in the order of
     * QUERY_BUILDER_ORDER; the caller owns the returned cursor and must close it.
     */
    public static synchronized Cursor getMessageCursor() {
        String uid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();

        final SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

        Cursor c = db.query(
                MessageModel.TABLE_NAME,
                null,
                QUERY_BUILDER_SELECTION,
                new String[]{uid, String.valueOf(DeletedState.FALSE)},
                null,
                null,
                QUERY_BUILDER_ORDER);
        NornevikDbManager.getInstance().releaseDb();

        return c;
    }


    /**
     * A null or empty list returns without touching the database.
     */
    private static synchronized void softDeleteMessages(List<Integer> pIds) {
        if (pIds != null && !pIds.isEmpty()) {
            final SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

            // One compiled statement is rebound for each id instead of being compiled per row.
            final SQLiteStatement sqliteStatement = db.compileStatement(SOFT_DEL_PRE_STATEMENT);

            db.beginTransaction();
            try {
                for (Integer i : pIds) {
                    // Bindings are reset so that each pass carries only the current id.
                    sqliteStatement.clearBindings();
                    sqliteStatement.bindLong(1, i);
                    sqliteStatement.execute();
                }
                sqliteStatement.close();
                // Marked successful only after every id is updated; if any execute throws,
                // endTransaction rolls all of them back, so the whole list is deleted or none of
                // it is.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                // Errors are logged, not rethrown.
                KbLog.error(LOG_ID, "" + e);
            } finally {
                db.endTransaction();
            }

            NornevikDbManager.getInstance().releaseDb();
        }
    }

    /**
     * Soft-deletes this row together with its children: _id 5 with children 7 and 8 marks rows 5,
     * 7 and 8 in one transaction.
     */
    public void delete() {
        List<Integer> list = new LinkedList<Integer>();
        list.add(_id);
        list.addAll(getChildenIds());
        softDeleteMessages(list);
    }

    /**
     * Updates only the row with this _id; the read field of this object is not changed.
     */
    public void markRead() {
        ContentValues cv = new ContentValues();
        cv.put(COL_READ, ReadState.READ);
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.update(TABLE_NAME, cv, DB_ID_SELECTION, new String[]{String.valueOf(this._id)});
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * Loads the row with this local id into this object; when no row matches, every field keeps
     * its value.
     */
    public void get(int pDbId) {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, null, DB_ID_SELECTION,
                new String[]{String.valueOf(pDbId)}, null, null, null);

        MessageModel n;
        if (cursor.moveToFirst()) {
            n = createFromCursor(cursor);
            copyModel(n);
        }

        cursor.close();
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * Works like get(int) but matches server_id and takes the first matching row.
     */
    public void get(String pServerId) {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, null, SERV_ID_SELECTION,
                new String[]{pServerId}, null, null, null);

        MessageModel n;
        if (cursor.moveToFirst()) {
            n = createFromCursor(cursor);
            copyModel(n);
        }

        cursor.close();
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * When no row matches, the result is a blank model with _id 0.
     */
    public static synchronized MessageModel getWithDbId(int pDbId) {
        MessageModel n = new MessageModel();
        n.get(pDbId);
        return n;
    }

    public static synchronized MessageModel getWithServId(String pServId) {
        MessageModel n = new MessageModel();
        n.get(pServId);
        return n;
    }

    /**
     * Returns the largest server id among the user's activity messages, or "0" when there are
     * none; the sort puts the largest first, so only the first row is read.
     */
    public static synchronized String getMaxCommonMsgServIdStr() {
        String maxId = "0";

        String uid = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();

        final SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, new String[]{MessageModel.COL_SERVER_ID},
                MAX_ID_SELECTION, new String[]{uid, Type.ACTIVITY}, null, null,
                MAX_ID_SORT);


        if (cursor.moveToFirst()) {
            maxId = cursor.getString(0);
        }
        cursor.close();
        NornevikDbManager.getInstance().releaseDb();

        return maxId;
    }

    /**
     * Parses the text id as a long; with no stored activity messages, this is 0.
     */
    public static synchronized long getMaxCommonMsgServId() {
        return Long.parseLong(getMaxCommonMsgServIdStr());
    }

    /**
     * Queues a request for the user's messages that carries maxServerId, then returns at once; the
     * outcome arrives later as a GotMessagesEvent.
     */
    @SuppressWarnings(value = "unchecked")
    public static synchronized void getMessages(long maxServerId) {
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();

        GetMessageRequest req = new GetMessageRequest(CONTEXT, userInfo.getUid(), maxServerId,
                new Response.Listener<MessageResponse>() {
                    @Override
                    public void onResponse(MessageResponse pMessageResponse) {
                        KbLog.debug(LOG_ID, "getMessages, response");
                        // Success needs both a response and its notifications to be non-null, so
                        // an empty but non-null list still counts as success.
                        MessageController.getsInstance().sendLoadMessageDoneEvent(pMessageResponse != null
                                && pMessageResponse.notifications != null);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KbLog.debug(LOG_ID, "getMessages, onErrorResponse");
                // Errors report false, so subscribers still get a completion event.
                MessageController.getsInstance().sendLoadMessageDoneEvent(false);
            }
        }
        );

        NornevikAppRuntime.getInstance().getRequestQueue().add(req);

    }

    /**
     * Fetches shared messages; pNeedNotification adds a system broadcast of the returned server
     * ids after a successful load.
     */
    public static synchronized void getSharedMsgs(final boolean pNeedNotification) {
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();

        GetSharedMsgRequest req = new GetSharedMsgRequest(CONTEXT,
                new Response.Listener<MessageResponse>() {
                    @Override
                    public void onResponse(MessageResponse pShareMsgResponse) {
                        KbLog.debug(LOG_ID, "getSharedMsgs, response");
                        final boolean success = pShareMsgResponse != null
                                && pShareMsgResponse.notifications != null;
                        MessageController.getsInstance().sendLoadMessageDoneEvent(success);
                        // The load event is posted first; the broadcast follows only when the load
                        // succeeded and the caller asked for it.
                        if (success && pNeedNotification) {
                            //send broadcast.
                            MessageController.getsInstance().sendMsgBroadcast(
                                    pShareMsgResponse.getMsgsServerIds());
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                KbLog.debug(LOG_ID, "getSharedMsgs, onErrorResponse");
                MessageController.getsInstance().sendLoadMessageDoneEvent(false);
            }
        }
        );


        // Parameters are set before the request is queued, because the queue may send it at any
        // time after add.
        req.setParams(userInfo.getUid(), userInfo.getSid(), "0");
        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    /**
     * Sends the agree or reject answer for this shared message; the result comes back as a
     * DealedWithMessageEvent that carries pType, so subscribers know which action finished.
     */
    @SuppressWarnings(value = "unchecked")
    private void dealWithSharedMsg(final int pType) {
        UserInfo userInfo = NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo();

        DealWithSharedMsgRequest req = new DealWithSharedMsgRequest(CONTEXT,
                new Response.Listener<MessageResponse>() {
                    @Override
                    public void onResponse(MessageResponse
                                                   pMessageResponse) {
                        // Success requires a response whose code is 0.
                        MessageController.getsInstance().sendDealWithMessageDoneEvent(
                                pMessageResponse != null && pMessageResponse.code == 0, pType);

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                MessageController.getsInstance().sendDealWithMessageDoneEvent(false, pType);
            }
        }
        );

        // The share id comes from SharedMsgModel, and the request also carries this row's _id.
        SharedMsgModel model = SharedMsgModel.convertFromMessageModel(this);

        switch (pType) {
            case SharedState.AGREE:
                req.doAgree(userInfo.getUid(), userInfo.getSid(), model.sId, _id);
                break;
            case SharedState.REJECT:
                req.doReject(userInfo.getUid(), userInfo.getSid(), model.sId, _id);
                break;
            case SharedState.NORMAL:
            default: break;
        }

        NornevikAppRuntime.getInstance().getRequestQueue().add(req);
    }

    /**
     * Only a shared message still in NORMAL state is answered; otherwise nothing is sent and no
     * event is posted. TextUtils.equals treats a null type as not shared.
     */
    public void agree() {
        if (TextUtils.equals(type, Type.SHAREINFO) && state == SharedState.NORMAL) {
            dealWithSharedMsg(SharedState.AGREE);
        }
    }

    /**
     * Uses the same guard as agree.
     */
    public void reject() {
        if (TextUtils.equals(type, Type.SHAREINFO) && state == SharedState.NORMAL) {
            dealWithSharedMsg(SharedState.REJECT);
        }
    }

    /**
     * Rejects each child that passes the guard in reject, one request per child; this message
     * itself is not rejected.
     */
    public void rejectAll() {
        for (MessageModel m : children) {
            m.reject();
        }
    }

    /**
     * Clears old bindings first so a reused statement carries no values from the previous model;
     * indexes 1 to 16 follow the column order of INSERT_ITEM, and a null statement is ignored.
     */
    public void bindStatement(SQLiteStatement pStatement) {
        if (pStatement != null) {
            pStatement.clearBindings();

            DbUtil.bindStringParam(pStatement, 1, serverId);
            DbUtil.bindStringParam(pStatement, 2, h5Url);
            DbUtil.bindStringParam(pStatement, 3, title);
            DbUtil.bindStringParam(pStatement, 4, subTitle);
            DbUtil.bindStringParam(pStatement, 5, body);
            DbUtil.bindStringParam(pStatement, 6, type);
            DbUtil.bindStringParam(pStatement, 7, imgUrl);
            pStatement.bindLong(8, createAt);
            pStatement.bindLong(9, expiredAt);
            pStatement.bindLong(10, sendedAt);
            DbUtil.bindStringParam(pStatement, 11, operatorUid);
            DbUtil.bindStringParam(pStatement, 12, operatorName);
            pStatement.bindLong(13, read);
            pStatement.bindLong(14, state);
            pStatement.bindLong(15, deleted);
            DbUtil.bindStringParam(pStatement, 16, uid);
        }
    }


    /**
     * Supplies the table's SQL: _id as the autoincrement primary key, followed by the sixteen data
     * columns.
     */
    public static class MessageTableInitializer implements DbInitializer {

        private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COL_SERVER_ID + " " + TYPE_SERVER_ID + ", "
                + COL_H5_URL + " " + TYPE_H5_URL + ", "
                + COL_TITLE + " " + TYPE_TITLE + ", "
                + COL_SUBTITLE + " " + TYPE_SUBTITLE + ", "
                + COL_BODY + " " + TYPE_BODY + ", "
                + COL_TYPE + " " + TYPE_TYPE + ", "
                + COL_IMG_URL + " " + TYPE_IMG_URL + ", "
                + COL_CREATE_DATE + " " + TYPE_CREATE_DATE + ", "
                + COL_EXPIRED_DATE + " " + TYPE_EXPIRED_DATE + ", "
                + COL_SEND_DATE + " " + TYPE_SEND_DATE + ", "
                + COL_OPERATOR_UID + " " + TYPE_OPERATOR_UID + ", "
                + COL_OPERATOR_NAME + " " + TYPE_OPERATOR_NAME + ", "
                + COL_READ + " " + TYPE_READ + ", "
                + COL_STATE + " " + TYPE_STATE + ", "
                + COL_DELETED + " " + TYPE_DELETED + ", "
                + COL_UID + " " + TYPE_UID + " "
                + ")";

        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;


        @Override
        public void createTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_CREATE);
        }

        /**
         * Drops and recreates the table, so every stored message is lost on upgrade.
         */
        @Override
        public void upgradeTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_DROP);
            pDb.execSQL(TABLE_CREATE);
        }

        @Override
        public void eraseTable(SQLiteDatabase pDb) {
            // Deletes every row but keeps the table and its schema.
            pDb.delete(TABLE_NAME, null, null);
        }

        @Override
        public int getTableVersion() {
            return TABLE_VERSION;
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

    }

    /**
     * Also prints children through their own toString, so nested messages appear recursively.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("MessageModel{");
        sb.append("_id=").append(_id);
        sb.append(", serverId='").append(serverId).append('\'');
        sb.append(", h5Url='").append(h5Url).append('\'');
        sb.append(", title='").append(title).append('\'');
        sb.append(", subTitle='").append(subTitle).append('\'');
        sb.append(", body='").append(body).append('\'');
        sb.append(", type='").append(type).append('\'');
        sb.append(", imgUrl='").append(imgUrl).append('\'');
        sb.append(", createAt=").append(createAt);
        sb.append(", expiredAt=").append(expiredAt);
        sb.append(", sendedAt=").append(sendedAt);
        sb.append(", operatorUid='").append(operatorUid).append('\'');
        sb.append(", operatorName='").append(operatorName).append('\'');
        sb.append(", read=").append(read);
        sb.append(", state=").append(state);
        sb.append(", deleted=").append(deleted);
        sb.append(", uid='").append(uid).append('\'');
        sb.append(", children=").append(children);
        sb.append('}');
        return sb.toString();
    }
}
