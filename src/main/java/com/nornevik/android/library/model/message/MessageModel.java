/*
 * Represents one row of the local notification_msg SQLite table and holds the operations the app
 * runs on that table and on the server. Rows are read through createFromCursor and the get
 * methods, written through INSERT_ITEM with bindStatement filling its sixteen placeholders,
 * soft-deleted by setting the deleted flag, and marked read by _id. Queries that list or rank
 * messages are limited to the uid of the current user from NornevikAppRuntime. Server calls
 * enqueue Volley requests and report their outcome only through MessageController events, never
 * through return values.
 */
package com.nornevik.android.library.model.message;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.controller.message.MessageController;
import com.nornevik.android.library.db.NornevikDbHelper;
import com.nornevik.android.library.db.NornevikDbManager;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.common.BaseModel;
import com.nornevik.android.library.model.message.request.DealWithSharedMsgRequest;
import com.nornevik.android.library.model.message.request.GetMessageRequest;
import com.nornevik.android.library.model.message.request.GetSharedMsgRequest;
import com.nornevik.android.library.model.message.response.MessageResponse;
import com.nornevik.android.library.util.DbUtil;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;

import java.util.LinkedList;
import java.util.List;

public class MessageModel extends BaseModel {

    /**
     * Local AUTOINCREMENT key assigned by SQLite. INSERT_ITEM leaves it out, so it stays 0 on a
     * model until it is loaded from a row.
     */
    public int _id;
    public String serverId;
    public String h5Url;
    public String title;
    public String subTitle;
    public String body;
    public String type;
    public String imgUrl;
    public long createAt;
    public long expiredAt;
    public long sendedAt;
    public String operatorUid;
    public String operatorName;
    /**
     * Holds a ReadState value; markRead changes only the stored row, not this field.
     */
    public int read;
    /**
     * Holds a SharedState value; agree and reject act only while it is NORMAL.
     */
    public int state;
    /**
     * Holds a DeletedState value; rows set to TRUE stay in the table but drop out of
     * getMessageCursor.
     */
    public int deleted;
    public String uid;

    /**
     * Related messages grouped under this one. copyModel and createFromCursor never fill it, while
     * delete and rejectAll act on every entry.
     */
    public List<MessageModel> children = new LinkedList<MessageModel>();

    public MessageModel() {

    }

    /**
     * Copies every column field from pModel. children is not copied, so the copy starts with its
     * own empty list, and a null pModel gives an all-default model.
     */
    public MessageModel(MessageModel pModel) {
        copyModel(pModel);
    }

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
     * Reads the row the cursor currently points at, by column name, so the caller must have moved
     * it onto a row with all columns selected. A null cursor yields a model with default values.
     */
    public static MessageModel createFromCursor(Cursor pCursor) {
        MessageModel sResult = new MessageModel();
        if (pCursor != null) {
            sResult._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
            sResult.serverId = pCursor.getString(pCursor.getColumnIndex(COL_SERVER_ID));
            sResult.h5Url = pCursor.getString(pCursor.getColumnIndex(COL_H5_URL));
            sResult.title = pCursor.getString(pCursor.getColumnIndex(COL_TITLE));
            sResult.subTitle = pCursor.getString(pCursor.getColumnIndex(COL_SUBTITLE));
            sResult.body = pCursor.getString(pCursor.getColumnIndex(COL_BODY));
            sResult.type = pCursor.getString(pCursor.getColumnIndex(COL_TYPE));
            sResult.imgUrl = pCursor.getString(pCursor.getColumnIndex(COL_IMG_URL));
            sResult.createAt = pCursor.getLong(pCursor.getColumnIndex(COL_CREATE_DATE));
            sResult.expiredAt = pCursor.getLong(pCursor.getColumnIndex(COL_EXPIRED_DATE));
            sResult.sendedAt = pCursor.getLong(pCursor.getColumnIndex(COL_SEND_DATE));
            sResult.operatorUid = pCursor.getString(pCursor.getColumnIndex(COL_OPERATOR_UID));
            sResult.operatorName = pCursor.getString(pCursor.getColumnIndex(COL_OPERATOR_NAME));
            sResult.read = pCursor.getInt(pCursor.getColumnIndex(COL_READ));
            sResult.state = pCursor.getInt(pCursor.getColumnIndex(COL_STATE));
            sResult.deleted = pCursor.getInt(pCursor.getColumnIndex(COL_DELETED));
            sResult.uid = pCursor.getString(pCursor.getColumnIndex(COL_UID));
        }
        return sResult;
    }

    public static final String TABLE_NAME = "notification_msg";
    public static final String COL__ID = "_id";
    public static final String COL_SERVER_ID = "server_id";
    public static final String COL_H5_URL = "h5_url";
    public static final String COL_TITLE = "title";
    public static final String COL_SUBTITLE = "sub_title";
    public static final String COL_BODY = "body";
    public static final String COL_TYPE = "type";
    public static final String COL_IMG_URL = "img_url";
    public static final String COL_CREATE_DATE = "created_at";
    public static final String COL_EXPIRED_DATE = "expired_at";
    public static final String COL_SEND_DATE = "send_at";
    public static final String COL_OPERATOR_UID = "operator_uid";
    public static final String COL_OPERATOR_NAME = "operator_name";
    public static final String COL_READ = "read";
    public static final String COL_STATE = "state";
    public static final String COL_DELETED = "deleted";
    public static final String COL_UID = "uid";

    public static final String TYPE__ID = "INTEGER";
    public static final String TYPE_SERVER_ID = "VARCHAR(63)";
    public static final String TYPE_H5_URL = "VARCHAR(255)";
    public static final String TYPE_TITLE = "VARCHAR(255)";
    public static final String TYPE_SUBTITLE = "VARCHAR(255)";
    public static final String TYPE_BODY = "VARCHAR(511)";
    public static final String TYPE_TYPE = "VARCHAR(31)";
    public static final String TYPE_IMG_URL = "VARCHAR(255)";
    public static final String TYPE_CREATE_DATE = "INTEGER";
    public static final String TYPE_EXPIRED_DATE = "INTEGER";
    public static final String TYPE_SEND_DATE = "INTEGER";
    public static final String TYPE_OPERATOR_UID = "VARCHAR(63)";
    public static final String TYPE_OPERATOR_NAME = "VARCHAR(63)";
    public static final String TYPE_READ = "INTEGER";
    public static final String TYPE_STATE = "INTEGER";
    public static final String TYPE_DELETED = "INTEGER";
    public static final String TYPE_UID = "VARCHAR(63)";

    /**
     * Binds columns 1 to 16 in exactly this order, which bindStatement mirrors. Adding or
     * reordering a column means changing both; _id is left for SQLite to assign.
     */
    public static final String INSERT_ITEM = "INSERT INTO " + TABLE_NAME + "("
            + COL_SERVER_ID + ", " +
            COL_H5_URL + ", " +
            COL_TITLE + ", " +
            COL_SUBTITLE + ", " +
            COL_BODY + ", " +
            COL_TYPE + ", " +
            COL_IMG_URL + ", " +
            COL_CREATE_DATE + ", " +
            COL_EXPIRED_DATE + ", " +
            COL_SEND_DATE + ", " +
            COL_OPERATOR_UID + ", " +
            COL_OPERATOR_NAME + ", " +
            COL_READ + ", " +
            COL_STATE + ", " +
            COL_DELETED + ", " +
            COL_UID + ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    public static final String UID_SELECTION = COL_UID + " = ? ";
    public static final String DB_ID_SELECTION = COL__ID + " = ? ";
    /**
     * DeletedState.TRUE is concatenated into the SQL, so only the row _id is bound per execution.
     */
    private static final String SOFT_DEL_PRE_STATEMENT = "UPDATE " + TABLE_NAME + " SET " +
            COL_DELETED + " = " + DeletedState.TRUE + " WHERE " + COL__ID + " = ? ";
    /**
     * Used with the arguments uid and DeletedState.FALSE, so it returns only the current user's
     * rows that are not soft-deleted.
     */
    private static final String QUERY_BUILDER_SELECTION =
            COL_UID + " = ? " + " AND " + COL_DELETED + " = ? ";
    /**
     * Newest created_at comes first; ties go to the later send_at, then to the earlier expired_at.
     * Rows created at 200 and 100 come out 200 first, and two rows both created at 200 are ordered
     * by send_at.
     */
    private static final String QUERY_BUILDER_ORDER =
            COL_CREATE_DATE + " DESC, " + COL_SEND_DATE + " DESC, " +
                    COL_EXPIRED_DATE + " ASC";
    private static final String SERV_ID_SELECTION = COL_SERVER_ID + " = ? ";
    private static final String TYPE_SELECTION = COL_TYPE + " = ? ";
    /**
     * Matches one user's rows of one type; unlike the list query, it does not filter on deleted.
     */
    private static final String MAX_ID_SELECTION = COL_UID + " = ? " + " AND " + TYPE_SELECTION;
    /**
     * server_id is VARCHAR, so it is cast to INTEGER here to sort by numeric value rather than as
     * text.
     */
    private static final String MAX_ID_SORT = "CAST(" + COL_SERVER_ID + " AS INTEGER) DESC ";

    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("MessageModel");
    /**
     * Read once when the class is initialized, so NorneVikApp.getInstance() must already return
     * the running application by then.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * Collects the _id of each child in list order and returns an empty list when there are no
     * children.
     */
    public List<Integer> getChildenIds() {
        List<Integer> sResult = new LinkedList<Integer>();
        if (this.children != null && !this.children.isEmpty()) {
            for (MessageModel sModel : children) {
                sResult.add(sModel._id);
            }
        }
        return sResult;
    }

    private static final MessageTableInitializer INITIALIZER = new MessageTableInitializer();

    /**
     * Supplies the table DDL to BaseModel. upgradeTable drops and recreates the table, so every
     * stored message is discarded on a schema upgrade.
     */
    public static class MessageTableInitializer implements DbInitializer {

        /**
         * Same columns as INSERT_ITEM, plus _id as the AUTOINCREMENT primary key.
         */
        private static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME + " (" +
                        COL__ID + " " + TYPE__ID + " PRIMARY KEY AUTOINCREMENT, " +
                        COL_SERVER_ID + " " + TYPE_SERVER_ID + ", " +
                        COL_H5_URL + " " + TYPE_H5_URL + ", " +
                        COL_TITLE + " " + TYPE_TITLE + ", " +
                        COL_SUBTITLE + " " + TYPE_SUBTITLE + ", " +
                        COL_BODY + " " + TYPE_BODY + ", " +
                        COL_TYPE + " " + TYPE_TYPE + ", " +
                        COL_IMG_URL + " " + TYPE_IMG_URL + ", " +
                        COL_CREATE_DATE + " " + TYPE_CREATE_DATE + ", " +
                        COL_EXPIRED_DATE + " " + TYPE_EXPIRED_DATE + ", " +
                        COL_SEND_DATE + " " + TYPE_SEND_DATE + ", " +
                        COL_OPERATOR_UID + " " + TYPE_OPERATOR_UID + ", " +
                        COL_OPERATOR_NAME + " " + TYPE_OPERATOR_NAME + ", " +
                        COL_READ + " " + TYPE_READ + ", " +
                        COL_STATE + " " + TYPE_STATE + ", " +
                        COL_DELETED + " " + TYPE_DELETED + ", " +
                        COL_UID + " " + TYPE_UID +
                        " )";
        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

        @Override
        public void createTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_CREATE);
        }

        @Override
        public void upgradeTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_DROP);
            pDb.execSQL(TABLE_CREATE);
        }

    }

    /**
     * Both table methods delegate to BaseModel with the one shared INITIALIZER instance.
     */
    public static void createTable(SQLiteDatabase pDb) {
        BaseModel.createTable(INITIALIZER, pDb);
    }

    public static void upgradeTable(SQLiteDatabase pDb) {
        BaseModel.upgradeTable(INITIALIZER, pDb);
    }

    /**
     * Returns the current user's rows that are not soft-deleted, in QUERY_BUILDER_ORDER. The
     * helper and database are left open, and the caller owns the cursor and must close it.
     */
    public static synchronized Cursor getMessageCursor() {
        String sUid = NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getUserInfo().getUid();
        NornevikDbHelper sDbHelper = NornevikDbManager.getInstance().newDbHelperInstance();
        SQLiteDatabase sDb = sDbHelper.getReadableDatabase();
        Cursor sCursor = sDb.query(TABLE_NAME, null, QUERY_BUILDER_SELECTION,
                new String[] { sUid, String.valueOf(DeletedState.FALSE) }, null,
                null, QUERY_BUILDER_ORDER);

        return sCursor;
    }

    /**
     * Runs one compiled UPDATE per id inside a single transaction, so all ids are committed
     * together. clearBindings resets the reused statement before each bind, and a null or empty
     * list touches nothing.
     */
    private static synchronized void softDeleteMessages(List<Integer> pIds) {
        if (pIds != null && !pIds.isEmpty()) {
            NornevikDbHelper sDbHelper = NornevikDbManager.getInstance().newDbHelperInstance();
            SQLiteDatabase sDb = sDbHelper.getWritableDatabase();
            SQLiteStatement sStatemnet = sDb.compileStatement(SOFT_DEL_PRE_STATEMENT);
            sDb.beginTransaction();
            for (Integer tId : pIds) {
                sStatemnet.clearBindings();
                sStatemnet.bindLong(1, tId);
                sStatemnet.execute();
            }
            sDb.setTransactionSuccessful();
            sDb.endTransaction();
            sStatemnet.close();
            sDb.close();
            sDbHelper.close();
        }
    }

    /**
     * Soft-deletes this row and all children together; for example, _id 5 with children 7 and 8
     * marks 5, 7 and 8. The in-memory deleted field stays as it was.
     */
    public void delete() {
        List<Integer> tIds = new LinkedList<Integer>();
        tIds.add(_id);
        tIds.addAll(getChildenIds());
        softDeleteMessages(tIds);
    }

    /**
     * Updates only the stored row whose _id matches this model's _id; no other field is written.
     */
    public void markRead() {
        NornevikDbHelper sHelper = NornevikDbManager.getInstance()
                .newDbHelperInstance();
        SQLiteDatabase sDb = sHelper.getWritableDatabase();
        ContentValues sCv = new ContentValues();
        sCv.put(COL_READ, ReadState.READ);
        sDb.update(TABLE_NAME, sCv, DB_ID_SELECTION, new String[] { String.valueOf(_id) });
        sDb.close();
        sHelper.close();
    }

    /**
     * Overwrites this model's column fields with the first row whose _id equals pDbId. When no row
     * matches, the fields are left unchanged, and children is never touched.
     */
    public void get(int pDbId) {
        NornevikDbHelper sHelper = NornevikDbManager.getInstance()
                .newDbHelperInstance();
        SQLiteDatabase sDb = sHelper.getReadableDatabase();
        Cursor sCursor = sDb.query(TABLE_NAME, null, DB_ID_SELECTION,
                new String[]{String.valueOf(pDbId)}, null, null, null);
        if (sCursor.moveToFirst()) {
            MessageModel sModel = MessageModel.createFromCursor(sCursor);
            copyModel(sModel);
        }
        sCursor.close();
        sDb.close();
        sHelper.close();
    }

    /**
     * Works like the int overload but matches on server_id. With no ORDER BY, SQLite decides which
     * row is used when several share the id.
     */
    public void get(String pServerId) {
        NornevikDbHelper sHelper = NornevikDbManager.getInstance()
                .newDbHelperInstance();
        SQLiteDatabase sDb = sHelper.getReadableDatabase();
        Cursor sCursor = sDb.query(TABLE_NAME, null, SERV_ID_SELECTION,
                new String[] { pServerId }, null, null, null);
        if (sCursor.moveToFirst()) {
            MessageModel sModel = MessageModel.createFromCursor(sCursor);
            copyModel(sModel);
        }
        sCursor.close();
        sDb.close();
        sHelper.close();
    }

    /**
     * Returns a new model even when no row matches, in which case _id is 0 and the strings are
     * null.
     */
    public static synchronized MessageModel getWithDbId(int pDbId) {
        MessageModel sResult = new MessageModel();
        sResult.get(pDbId);
        return sResult;
    }

    public static synchronized MessageModel getWithServId(String pServId) {
        MessageModel sResult = new MessageModel();
        sResult.get(pServId);
        return sResult;
    }

    /**
     * Finds the largest numeric server_id among the current user's activity messages, soft-deleted
     * rows included, using MAX_ID_SORT. Rows "9" and "10" give "10" rather than "9"; with no rows
     * the result is "0".
     */
    public static synchronized String getMaxCommonMsgServIdStr() {
        String sResult = "0";
        String sUid = NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getUserInfo().getUid();
        NornevikDbHelper sHelper = NornevikDbManager.getInstance()
                .newDbHelperInstance();
        SQLiteDatabase sDb = sHelper.getReadableDatabase();
        Cursor sCursor = sDb.query(TABLE_NAME, new String[] { COL_SERVER_ID },
                MAX_ID_SELECTION, new String[] { sUid, Type.ACTIVITY }, null,
                null, MAX_ID_SORT);
        if (sCursor.moveToFirst()) {
            sResult = sCursor.getString(0);
        }
        sCursor.close();
        sDb.close();
        sHelper.close();
        return sResult;
    }

    /**
     * Long.parseLong throws NumberFormatException if the stored server_id text is not a plain
     * integer.
     */
    public static synchronized long getMaxCommonMsgServId() {
        long sResult = 0L;
        String sInStr = getMaxCommonMsgServIdStr();
        sResult = Long.parseLong(sInStr);
        return sResult;
    }

    /**
     * 获取服务器消息，携带客户端最大MsgId
     * 
     * @param maxServerId
     */
    public synchronized static void getMessages(long maxServerId) {
        // The request carries the current uid and maxServerId. The outcome is published only
        // through sendLoadMessageDoneEvent: true when the response and its notifications list are
        // non-null, false on any Volley error. The class lock covers building and enqueuing the
        // request, not the later callbacks.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getUserInfo();
        GetMessageRequest sGetMsgRequest = new GetMessageRequest(CONTEXT,
                sUserInfo.getUid(), maxServerId,
                new Response.Listener<MessageResponse>() {

                    @Override
                    public void onResponse(MessageResponse pResponse) {
                        KbLog.debug(LOG_ID, "getMessages, response");
                        MessageController.getsInstance()
                                .sendLoadMessageDoneEvent(
                                        pResponse != null
                                                && pResponse.notifications != null);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError pError) {
                        KbLog.debug(LOG_ID, "getMessages, onErrorResponse");
                        MessageController.getsInstance()
                                .sendLoadMessageDoneEvent(false);
                    }
                });
        NornevikAppRuntime.getInstance().getRequestQueue().add(sGetMsgRequest);
    }

    public static synchronized void getSharedMsgs(
            final boolean pNeedNotification) {
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getUserInfo();
        GetSharedMsgRequest sReq = new GetSharedMsgRequest(CONTEXT,
                new Response.Listener<MessageResponse>() {

                    @Override
                    public void onResponse(MessageResponse pResponse) {
                        KbLog.debug(LOG_ID, "getSharedMsgs, response");
                        // Uses the same success test as getMessages; server ids are broadcast only
                        // on success and only when pNeedNotification is true.
                        boolean sOk = pResponse != null
                                && pResponse.notifications != null;
                        MessageController.getsInstance().sendLoadMessageDoneEvent(
                                sOk);
                        if (sOk && pNeedNotification) {
                            MessageController.getsInstance().sendMsgBroadcast(
                                    pResponse.getMsgsServerIds());
                        }
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError pError) {
                        KbLog.debug(LOG_ID, "getSharedMsgs, onErrorResponse");
                        MessageController.getsInstance()
                                .sendLoadMessageDoneEvent(false);
                    }
                });
        sReq.setParams(sUserInfo.getUid(), sUserInfo.getSid(), "0");
        NornevikAppRuntime.getInstance().getRequestQueue().add(sReq);
    }

    /**
     * 参数1-同意，2-拒绝（忽略）
     * 
     * @param pType
     */
    private void dealWithSharedMsg(final int pType) {
        // Builds a request whose done event reports success only for response code 0. It echoes
        // pType so listeners know whether an agree or a reject finished, and Volley errors report
        // false with the same pType.
        UserInfo sUserInfo = NornevikAppRuntime.getInstance().getUserInfoPreference()
                .getUserInfo();
        DealWithSharedMsgRequest sReq = new DealWithSharedMsgRequest(CONTEXT,
                new Response.Listener<MessageResponse>() {

                    @Override
                    public void onResponse(MessageResponse pResponse) {
                        MessageController.getsInstance()
                                .sendDealWithMessageDoneEvent(
                                        pResponse != null
                                                && pResponse.code == 0, pType);
                    }

                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MessageController.getsInstance()
                                .sendDealWithMessageDoneEvent(false, pType);
                    }
                });
        // The request identifies the share by the converted model's sId and the local row by _id.
        SharedMsgModel sSharedMsgModel = SharedMsgModel
                .convertFromMessageModel(this);
        switch (pType) {
            case 1:
                sReq.doAgree(sUserInfo.getUid(), sUserInfo.getSid(),
                        sSharedMsgModel.sId, _id);
                break;
            case 2:
                sReq.doReject(sUserInfo.getUid(), sUserInfo.getSid(),
                        sSharedMsgModel.sId, _id);
                break;
            default:
                break;
        }

        NornevikAppRuntime.getInstance().getRequestQueue().add(sReq);

    }

    /**
     * Sends an agree only for shared-type messages still in NORMAL state; otherwise nothing is
     * sent and no event fires.
     */
    public void agree() {
        if (TextUtils.equals(type, Type.SHAREINFO)
                && state == SharedState.NORMAL) {
            dealWithSharedMsg(1);
        }
    }

    /**
     * Uses the same guard as agree but sends code 2.
     */
    public void reject() {
        if (TextUtils.equals(type, Type.SHAREINFO)
                && state == SharedState.NORMAL) {
            dealWithSharedMsg(2);
        }
    }

    /**
     * Rejects each child through its own guard, so children that are not pending shared messages
     * are skipped; this message itself is not rejected.
     */
    public void rejectAll() {
        for (MessageModel messageModel : children) {
            messageModel.reject();
        }
    }

    /**
     * Clears old bindings, then binds the sixteen fields in INSERT_ITEM's column order; a null
     * statement is ignored. Executing the statement is left to the caller.
     */
    public void bindStatement(SQLiteStatement pInsertStatement) {
        if (pInsertStatement != null) {
            pInsertStatement.clearBindings();
            DbUtil.bindStringParam(pInsertStatement, 1, serverId);
            DbUtil.bindStringParam(pInsertStatement, 2, h5Url);
            DbUtil.bindStringParam(pInsertStatement, 3, title);
            DbUtil.bindStringParam(pInsertStatement, 4, subTitle);
            DbUtil.bindStringParam(pInsertStatement, 5, body);
            DbUtil.bindStringParam(pInsertStatement, 6, type);
            DbUtil.bindStringParam(pInsertStatement, 7, imgUrl);
            pInsertStatement.bindLong(8, createAt);
            pInsertStatement.bindLong(9, expiredAt);
            pInsertStatement.bindLong(10, sendedAt);
            DbUtil.bindStringParam(pInsertStatement, 11, operatorUid);
            DbUtil.bindStringParam(pInsertStatement, 12, operatorName);
            pInsertStatement.bindLong(13, read);
            pInsertStatement.bindLong(14, state);
            pInsertStatement.bindLong(15, deleted);
            DbUtil.bindStringParam(pInsertStatement, 16, uid);
        }
    }

    /**
     * Values of the deleted column; TRUE is inlined into SOFT_DEL_PRE_STATEMENT.
     */
    public final class DeletedState {

        public static final int FALSE = 0;
        public static final int TRUE = 1;

    }

    /**
     * Values of the read column; markRead writes READ.
     */
    public final class ReadState {

        public static final int UNREAD = 0;
        public static final int READ = 1;

    }

    /**
     * Values of the type column: ACTIVITY limits the max server id query, and SHAREINFO gates
     * agree and reject.
     */
    public final class Type {
        public static final String ACTIVITY = "activity";
        public static final String SHAREINFO = "shared";
        public static final String IGNORE = "ignore";
    }

    /**
     * Values of the state column; AGREE and REJECT share the numbers 1 and 2 that
     * dealWithSharedMsg takes as pType.
     */
    public final class SharedState {
        public static final int NORMAL = 0;
        public static final int AGREE = 1;
        public static final int REJECT = 2;
    }
}
