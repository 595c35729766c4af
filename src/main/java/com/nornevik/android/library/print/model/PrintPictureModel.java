/*
 * Maps rows of the print_picture SQLite table to PrintPictureModel objects and back. Reads go
 * through cursors: createCursorFromDB or createImageCursorFromDB query the table, and
 * createModelFromCursor turns the cursor's current row into a model. Writes take a model plus its
 * one-level children list and insert or delete them together in a single transaction. Each write,
 * including deleteAllPictures, then calls PrintPictureController to announce a data change. Every
 * database call is bracketed by acquireDb and releaseDb on the shared NornevikDbManager, and
 * PrintPicTableInitializer supplies the create, upgrade and erase steps for the table.
 */
package com.nornevik.android.library.print.model;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.print.controller.PrintPictureController;
import com.nornevik.android.library.util.DbUtil;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 打印用照片的 Model 类
 * 
 */
public class PrintPictureModel{
    /**
     * Values for fileType; createImageCursorFromDB sorts on this column descending, so rows with
     * higher values come first.
     */
    public static final int FILE = 0;

    public static final int DIR = 1;

    public static final int ALL = 2;

    // 表名
    static public final String TABLE_NAME = "print_picture";

    // 列名
    static public final String COL__ID = "_id";

    /**
     * Column names shared by INSERT_ITEM, TABLE_CREATE and the cursor readers; an existing
     * database keeps its old columns until upgradeTable recreates the table.
     */
    static public final String COL_GCID = "gcid";

    static public final String COL_FILE_NAME = "file_name";

    static public final String COL_FILE_PATH = "file_path";

    static public final String COL_NODE_ID = "node_id";

    static public final String COL_PARENT_NODE_ID = "parent_node_id";
    
    static public final String COL_HOST_ID = "host_id";
    
    static public final String COL_M_ID = "mid";

    static public final String COL_FILE_LENGTH = "file_length";

    static public final String COL_LAST_MODIFY_DATE = "last_modify_date";

    static public final String COL_FILE_TYPE = "file_type";

    static public final String COL_SHARE_ID = "share_id";
    
    static public final String COL_LAN_SHARE_ID ="lan_share_id";
    
    static public final String COL_DJANGO_ID = "django_id" ;

    // 列类型
    static public final String TYPE__ID = "INTEGER";

    /**
     * SQL column types used only in TABLE_CREATE; a change takes effect when the table is created
     * or recreated by upgradeTable.
     */
    static public final String TYPE_GCID = "VARCHAR(255)";

    static public final String TYPE_FILE_NAME = "VARCHAR(255)";

    static public final String TYPE_FILE_PATH = "VARCHAR(255)";

    static public final String TYPE_NODE_ID = "VARCHAR(255)";

    static public final String TYPE_PARENT_NODE_ID = "VARCHAR(255)";

    static public final String TYPE_FILE_LENGTH = "INTEGER";

    static public final String TYPE_LAST_MODIFY_DATE = "INTEGER";

    static public final String TYPE_FILE_TYPE = "INTEGER";

    static public final String TYPE_SHARE_ID = "VARCHAR(255)" ;
    
    static public final String TYPE_LAN_SHARE_ID = "VARCHAR(255)" ;
    
    static public final String TYPE_HOST_ID = "VARCHAR(255)" ;
    
    static public final String TYPE_M_ID = "VARCHAR(255)" ;
    
    static public final String TYPE_DJANGO_ID = "VARCHAR(255)" ;

    // 版本号记录
    public static final int TABLE_VERSION = 3;

    // Log Id
    private static final KbLog.LogId LOG_ID = KbLog
            .getKbLogId(PrintPictureModel.class.getSimpleName());

    // Context
    private static final Context CONTEXT = NorneVikApp.getInstance()
            .getApplicationContext();

    // 各种语句
    public static final String INSERT_ITEM = "INSERT INTO " + TABLE_NAME + "("
            + COL_FILE_TYPE + ", " + COL_NODE_ID + ", " + COL_PARENT_NODE_ID + ", "
            + COL_FILE_LENGTH + ", " + COL_LAST_MODIFY_DATE + ", " + COL_GCID + ", "
            + COL_FILE_NAME + ", " + COL_FILE_PATH + ", " + COL_SHARE_ID +", "
            + COL_LAN_SHARE_ID + ", " + COL_HOST_ID + ", " + COL_M_ID + ", "+ COL_DJANGO_ID + ") "
            + "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Matches exactly one row by primary key; delete() binds the model's _id as parameter 1.
     */
    public static final String DELETE_ITEM_BY__ID = "DELETE FROM " + TABLE_NAME + " WHERE "
            + COL__ID + " = ? ";

    // 表格初始化器
    public static final PrintPicTableInitializer INITIALIZER = new PrintPicTableInitializer();

    /**
     * Stays 0 for a model not read from the table; add() does not write the assigned key back
     * here, so after add() this is still 0.
     */
    public int _id; // _id of this record in database

    public int fileType; // 0 = file; 1 = dir; 2 = all

    public String nodeID;

    public String parentNodeID;

    public long fileLength;

    public long lastModifyDate;

    public String gcid;

    public String fileName = "";

    public String filePath;

    public String shareId;
    
    public String lanShareId;
    
    public String hostId;
    
    public String mId;
    
    public String djangoid;
    

    /**
     * add() and delete() act on these direct children only; a child's own children list is
     * ignored.
     */
    public List<PrintPictureModel> children = new LinkedList<PrintPictureModel>();

    /** 创建一个 Cursor */
    public static Cursor createCursorFromDB() {
        // Returns every column and row, unsorted and not yet positioned; the caller owns the
        // cursor and must close it.
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cs = db.query(TABLE_NAME, null, null, null, null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return cs;
    }

    /** 从 Cursor 里面创建出一个 Model */
    public static PrintPictureModel createModelFromCursor(Cursor pCursor) {
        PrintPictureModel model = new PrintPictureModel();

        // A null or empty cursor yields a blank model with _id 0 and zero numeric fields.
        // Otherwise values come from whatever row the cursor currently points at, so the caller
        // must move it first, for example with moveToFirst or moveToNext.
        if (pCursor == null || pCursor.getCount() == 0) {
            return model;
        }

        model._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
        model.fileType = pCursor.getInt(pCursor.getColumnIndex(COL_FILE_TYPE));
        model.nodeID = pCursor.getString(pCursor.getColumnIndex(COL_NODE_ID));
        model.parentNodeID = pCursor.getString(pCursor.getColumnIndex(COL_PARENT_NODE_ID));
        model.fileLength = pCursor.getLong(pCursor.getColumnIndex(COL_FILE_LENGTH));
        model.lastModifyDate = pCursor.getLong(pCursor.getColumnIndex(COL_LAST_MODIFY_DATE));
        model.gcid = pCursor.getString(pCursor.getColumnIndex(COL_GCID));
        model.fileName = pCursor.getString(pCursor.getColumnIndex(COL_FILE_NAME));
        model.filePath = pCursor.getString(pCursor.getColumnIndex(COL_FILE_PATH));
        model.shareId = pCursor.getString(pCursor.getColumnIndex(COL_SHARE_ID)) ;
        model.lanShareId = pCursor.getString(pCursor.getColumnIndex(COL_LAN_SHARE_ID));
        model.hostId = pCursor.getString(pCursor.getColumnIndex(COL_HOST_ID));
        model.mId = pCursor.getString(pCursor.getColumnIndex(COL_M_ID));
        model.djangoid = pCursor.getString(pCursor.getColumnIndex(COL_DJANGO_ID)) ;

        return model;
    }

    /** 根据路径从数据库中查询图片文件信息 */
    public static Cursor createImageCursorFromDB(String pPath, String pOrderByCol,
            boolean pIsAsc, String... pImageSuffix) {
        // Builds file_path = ? AND (file_name LIKE ? OR ...), with one LIKE per suffix. For
        // example, suffixes ".jpg" and ".png" give two LIKE terms with arguments [pPath, "%.jpg",
        // "%.png"], so a name matches when it ends with either suffix; SQLite LIKE ignores ASCII
        // case, so ".JPG" also matches.
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append(COL_FILE_PATH).append(" = ? AND ");
        selectionArgs.add(String.valueOf(pPath));
        StringBuilder nameSuffix = new StringBuilder();
        if (pImageSuffix != null) {
            for (String suffix : pImageSuffix) {
                // The OR goes only between terms, never before the first one.
                if (nameSuffix.length() > 0) {
                    nameSuffix.append(" OR ");
                }
                nameSuffix.append(COL_FILE_NAME).append(" LIKE ?");
                selectionArgs.add("%" + suffix);
            }
        }
        // The parentheses keep the ORs grouped, so the path test applies to every suffix term.
        selection.append("(").append(nameSuffix).append(")");
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        // Orders by file_type descending first, then by pOrderByCol with Android's LOCALIZED
        // collation; for example pOrderByCol file_name with pIsAsc true sorts each type group by
        // name in locale order, A to Z.
        Cursor cs = db.query(TABLE_NAME, null, selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null, null, COL_FILE_TYPE +" desc, "+  pOrderByCol
                        + " COLLATE LOCALIZED " + (pIsAsc ? " asc" : " desc"));
        NornevikDbManager.getInstance().releaseDb();
        return cs;

    }

    /** 新建一个文件或文件夹 */
    public void add() {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

        // 将文件夹以及子项捆在一起
        List<PrintPictureModel> list = new LinkedList<PrintPictureModel>();
        // 如果改项已经包含有数据了，就被当作是文件或文件夹，否则就只是一个空夹(有可能有子项目)
        if (this._id != 0 || !TextUtils.isEmpty(gcid) || !TextUtils.isEmpty(nodeID)) {
            list.add(this);
        }
        // Children go after the parent, so the parent row is inserted first.
        list.addAll(this.children);

        // All inserts share one transaction: if any throws, the error is logged,
        // setTransactionSuccessful is skipped and endTransaction rolls back every insert, so none
        // of the batch is kept.
        db.beginTransaction();
        try {
            // Compiled once and rebound per item; _id is not among the bound columns, so SQLite
            // assigns it through AUTOINCREMENT.
            SQLiteStatement insertStmt = db.compileStatement(INSERT_ITEM);
            for (PrintPictureModel item : list) {
                // Resets all 13 parameters so nothing from the previous item carries over.
                insertStmt.clearBindings();

                bindStatement(insertStmt, item);

                insertStmt.execute();
            }
            insertStmt.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, e + "");
        } finally {
            db.endTransaction();
        }
        // Called after endTransaction, pairing the acquireDb at the top of the method.
        NornevikDbManager.getInstance().releaseDb();

        // The notification is sent even when the transaction was rolled back.
        PrintPictureController.getInstance().notifyPrintPictureDataChange();
    }

    /**
     * Binds parameters 1 to 13 in exactly the column order of INSERT_ITEM: index starts at 0 and
     * is pre-incremented, so fileType goes to 1 and djangoid to 13. Adding a column means changing
     * both, in the same order.
     */
    public static void bindStatement(SQLiteStatement stmt, PrintPictureModel info) {
        int index = 0;
        stmt.bindLong(++index, info.fileType);
        DbUtil.bindStringParam(stmt, ++index, info.nodeID);
        DbUtil.bindStringParam(stmt, ++index, info.parentNodeID);
        stmt.bindLong(++index, info.fileLength);
        stmt.bindLong(++index, info.lastModifyDate);
        DbUtil.bindStringParam(stmt, ++index, info.gcid);
        DbUtil.bindStringParam(stmt, ++index, info.fileName);
        DbUtil.bindStringParam(stmt, ++index, info.filePath);
        DbUtil.bindStringParam(stmt, ++index, info.shareId) ;
        DbUtil.bindStringParam(stmt, ++index, info.lanShareId) ;
        DbUtil.bindStringParam(stmt, ++index, info.hostId) ;
        DbUtil.bindStringParam(stmt, ++index, info.mId) ;
        DbUtil.bindStringParam(stmt, ++index, info.djangoid) ;
    }

    /** 将自身从数据库删除 */
    public void delete() {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

        List<PrintPictureModel> list = new LinkedList<PrintPictureModel>();
        // Unlike add(), gcid and nodeID play no part here: rows are matched only by primary key,
        // so the model itself is included only when it has an _id.
        if (this._id != 0) {
            list.add(this);
        }
        list.addAll(this.children);

        // Same pattern as add(): a failure on any item rolls back every delete in the batch.
        db.beginTransaction();
        try {
            SQLiteStatement stmt = db.compileStatement(DELETE_ITEM_BY__ID);
            for (PrintPictureModel item : list) {
                stmt.clearBindings();

                // A child with _id 0 deletes nothing, since AUTOINCREMENT keys start at 1.
                stmt.bindLong(1, item._id);

                stmt.execute();
            }
            stmt.close();

            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, e + "");
        } finally {
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();

        // Sent whether or not the deletes were committed.
        PrintPictureController.getInstance().notifyPrintPictureDataChange();
    }

    /** 删除所有文件 */
    public synchronized static void deleteAllPictures() {
        // A null where clause removes every row while the table itself stays; the method is
        // synchronized on the class, as getCount is.
        NornevikDbManager.getInstance().acquireDb().delete(TABLE_NAME, null, null);
        NornevikDbManager.getInstance().releaseDb();

        PrintPictureController.getInstance().notifyPrintPictureDataChange();
    }

    /** 总共有多少条数据 */
    public synchronized static long getCount() {
        long count = 0;

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        // Counts by loading a full cursor over all rows; the cursor is closed after counting. An empty
        // table gives 0 because moveToFirst fails.
        Cursor cs = db.query(TABLE_NAME, null, null, null, null, null, null);
        if (cs.moveToFirst()) {
            count = cs.getCount();
        }
        cs.close();

        NornevikDbManager.getInstance().releaseDb();

        return count;
    }

    @Override
    public String toString() {
        return "FileInfo{" + "_id=" + _id + ", fileType=" + fileType + ", nodeID='" + nodeID
                + '\'' + ", parentNodeID='" + parentNodeID + '\'' + ", fileLength=" + fileLength
                + ", lastModifyDate=" + lastModifyDate + ", gcid='" + gcid + '\'' + ", fileName='"
                + fileName + '\'' + ", filePath='" + filePath + '\'' + ", shareId='" + shareId
                + '\'' + ", lanShareId=" + lanShareId + ", hostId=" + hostId + ", mId="
                + mId + ", djangoid='" + djangoid + '\'' + '}';
    }

    /**
     * Schema handler for print_picture, used through the DbInitializer interface; getTableVersion
     * reports TABLE_VERSION, which is 3.
     */
    public static class PrintPicTableInitializer implements DbInitializer {
        /**
         * _id is INTEGER PRIMARY KEY AUTOINCREMENT, which is why INSERT_ITEM leaves it out; the
         * other columns appear in the same order as in INSERT_ITEM.
         */
        private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " ("
                + COL__ID + " " + TYPE__ID + " PRIMARY KEY AUTOINCREMENT, " + COL_FILE_TYPE + " "
                + TYPE_FILE_TYPE + ", " + COL_NODE_ID + " " + TYPE_NODE_ID + ", "
                + COL_PARENT_NODE_ID + " " + TYPE_PARENT_NODE_ID + ", " + COL_FILE_LENGTH + " "
                + TYPE_FILE_LENGTH + ", " + COL_LAST_MODIFY_DATE + " " + TYPE_LAST_MODIFY_DATE
                + ", " + COL_GCID + " " + TYPE_GCID + ", " + COL_FILE_NAME + " " + TYPE_FILE_NAME
                + ", " + COL_FILE_PATH + " " + TYPE_FILE_PATH + ", " + COL_SHARE_ID + " " + TYPE_SHARE_ID
                + ", " + COL_LAN_SHARE_ID + " " + TYPE_LAN_SHARE_ID + ", "
                +  COL_HOST_ID + " " + TYPE_HOST_ID + ", "
                +  COL_M_ID + " " + TYPE_M_ID + ", "
                + COL_DJANGO_ID + " " + TYPE_DJANGO_ID + " )";

        private static final String TABLE_DROP = "DROP TABLE IF EXISTS  " + TABLE_NAME;

        @Override
        public void createTable(SQLiteDatabase pDB) {
            pDB.execSQL(TABLE_CREATE);
        }

        @Override
        public void upgradeTable(SQLiteDatabase pDB) {
            // Upgrading drops the table and recreates it with the current schema, so every stored
            // row is lost and no data is migrated.
            pDB.execSQL(TABLE_DROP);
            pDB.execSQL(TABLE_CREATE);
        }

        @Override
        public void eraseTable(SQLiteDatabase pDB) {
            // Keeps the table and its schema and removes only the rows.
            pDB.delete(TABLE_NAME, null, null);
        }

        @Override
        public String getTableName() {
            return TABLE_NAME;
        }

        @Override
        public int getTableVersion() {
            return TABLE_VERSION;
        }
    }


}
