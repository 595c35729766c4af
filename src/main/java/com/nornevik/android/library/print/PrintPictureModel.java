/*
 * ORMLite entity for a print_picture row that describes a file or directory by its node ids, size,
 * modification time, name, path, and share and host identifiers, with each column named by a
 * public constant. Static helpers turn the current cursor row into a model, read the whole
 * print_picture table through PrintPictureDbHelper, and build a filtered, sorted query over the
 * "file" table opened by FileDbHelper.
 */
package com.nornevik.android.library.print;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.model.file.FileDbHelper;

import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "print_picture")
public class PrintPictureModel {
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("PrintPictureModel");

    /**
     * Values stored in fileType; isDir compares the field against DIR.
     */
    public static final int FILE = 0;

    public static final int DIR = 1;

    public static final int ALL = 2;

    /**
     * Column names shared by the annotations and the cursor readers below, so renaming a column
     * means changing only its constant.
     */
    public static final String COL__ID = "_id";

    public static final String COL_FILE_TYPE = "file_type";

    public static final String COL_NODE_ID = "node_id";

    public static final String COL_PARENT_NODE_ID = "parent_node_id";

    public static final String COL_FILE_LENGTH = "file_length";

    public static final String COL_LAST_MODIFY_DATE = "last_modify_date";

    public static final String COL_GCID = "gcid";

    public static final String COL_FILE_NAME = "file_name";

    public static final String COL_FILE_PATH = "file_path";

    public static final String COL_SHARE_ID = "share_id";

    public static final String COL_LAN_SHARE_ID = "lan_share_id";

    public static final String COL_HOST_ID = "host_id";
    
    public static final String COL_M_ID = "mid";
    
    public static final String COL_DJANGO_ID = "django_id";
    
    /**
     * ORMLite assigns this auto-incremented key when the row is created, so new models need not
     * set it.
     */
    @DatabaseField(columnName = COL__ID, generatedId = true)
    public int _id;
    
    @DatabaseField(columnName = COL_FILE_TYPE)
    public int fileType;

    @DatabaseField(columnName = COL_NODE_ID)
    public String nodeID;

    @DatabaseField(columnName = COL_PARENT_NODE_ID)
    public String parentNodeID;

    @DatabaseField(columnName = COL_FILE_LENGTH)
    public long fileLength;

    @DatabaseField(columnName = COL_LAST_MODIFY_DATE)
    public long lastModifyDate;

    @DatabaseField(columnName = COL_GCID)
    public String gcid;

    /**
     * Defaults to an empty string rather than null, so a model built from an empty cursor still
     * has a non-null name.
     */
    @DatabaseField(columnName = COL_FILE_NAME)
    public String fileName = "";

    @DatabaseField(columnName = COL_FILE_PATH)
    public String filePath;

    @DatabaseField(columnName = COL_SHARE_ID)
    public String shareId;
    
    @DatabaseField(columnName = COL_LAN_SHARE_ID)
    public String lanShareId;
    
    @DatabaseField(columnName = COL_HOST_ID)
    public String hostId;
    
    @DatabaseField(columnName = COL_M_ID)
    public String mId;

    @DatabaseField(columnName = COL_DJANGO_ID)
    public String djangoid;

    /**
     * Copies each column of the cursor's current row, so the caller must first move the cursor
     * onto a row. A null or empty cursor yields a model with default values instead of null.
     */
    public static PrintPictureModel createModelFromCursor(Cursor pCursor) {
        PrintPictureModel builder = new PrintPictureModel();

        if (null == pCursor || 0 == pCursor.getCount()) {
            return builder;
        }

        // getColumnIndex returns -1 for an absent column, so the cursor must contain every one of
        // these columns, as a cursor from createCursorFromDB does.
        builder._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
        builder.fileType = pCursor.getInt(pCursor.getColumnIndex(COL_FILE_TYPE));
        builder.nodeID = pCursor.getString(pCursor.getColumnIndex(COL_NODE_ID));
        builder.parentNodeID = pCursor.getString(pCursor.getColumnIndex(COL_PARENT_NODE_ID));
        builder.fileLength = pCursor.getLong(pCursor.getColumnIndex(COL_FILE_LENGTH));
        builder.lastModifyDate = pCursor.getLong(pCursor.getColumnIndex(COL_LAST_MODIFY_DATE));
        builder.gcid = pCursor.getString(pCursor.getColumnIndex(COL_GCID));
        builder.fileName = pCursor.getString(pCursor.getColumnIndex(COL_FILE_NAME));
        builder.filePath = pCursor.getString(pCursor.getColumnIndex(COL_FILE_PATH));
        builder.shareId = pCursor.getString(pCursor.getColumnIndex(COL_SHARE_ID));
        builder.lanShareId = pCursor.getString(pCursor.getColumnIndex(COL_LAN_SHARE_ID));
        builder.hostId = pCursor.getString(pCursor.getColumnIndex(COL_HOST_ID));
        builder.mId = pCursor.getString(pCursor.getColumnIndex(COL_M_ID));
        builder.djangoid = pCursor.getString(pCursor.getColumnIndex(COL_DJANGO_ID));
        
        return builder;
    }

    /**
     * Selects all columns of all print_picture rows, unfiltered and unordered. The caller owns the
     * returned cursor and must close it.
     */
    public static Cursor createCursorFromDB(final Context pContext) {
        SQLiteDatabase db = PrintPictureDbHelper.getInstance(pContext).getReadableDatabase();
        return db.query(
            "print_picture", null,
            null,
            null, null, null,
            null);
    }

    /**
     * Selects rows of the "file" table whose file_path equals pPrintPicture and whose name ends
     * with any of the given suffixes. For example, ".jpg" and ".png" give "file_path = ? AND
     * (file_name LIKE ? OR file_name LIKE ?)" with the arguments [path, "%.jpg", "%.png"].
     */
    public static Cursor createImageCursorFromDB(
        Context pContext, String pPrintPicture, String pOrderType, boolean pAsc, String... pSuffix) {
        SQLiteDatabase db = FileDbHelper.getInstance(pContext).getReadableDatabase();
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append("file_path").append(" = ?").append(" AND ");
        selectionArgs.add(String.valueOf(pPrintPicture));
        StringBuilder imageFilter = new StringBuilder();
        if (null != pSuffix && pSuffix.length > 0) {
            for (String s : pSuffix) {
                if (imageFilter.length() > 0) {
                    imageFilter.append(" OR ");
                }
                imageFilter.append("file_name").append(" LIKE ?");
                // The leading % makes LIKE match names that end in the suffix.
                selectionArgs.add("%" + s);
            }
        }

        selection.append("(").append(imageFilter).append(")");

        // Orders rows by file_type descending, then by the pOrderType column with Android's
        // LOCALIZED collation, ascending or descending according to pAsc. For example, "file_name"
        // with true gives "file_type desc, file_name COLLATE LOCALIZED  asc".
        return db.query(
            "file", null,
            selection.toString(),
            selectionArgs.toArray(new String[selectionArgs.size()]), null, null,
            new StringBuilder().append("file_type").append(" desc, ")
                .append(pOrderType).append(" COLLATE LOCALIZED ").append(pAsc ? " asc" : " desc")
                .toString());
    }

    public boolean isDir() {
        return fileType == DIR;
    }

    @Override
    public String toString() {
        return "PrintPictureModel{" +
            "_id=" + _id +
            ", fileType=" + fileType +
            ", nodeID='" + nodeID + '\'' +
            ", parentNodeID='" + parentNodeID + '\'' +
            ", fileLength=" + fileLength +
            ", lastModifyDate=" + lastModifyDate +
            ", gcid='" + gcid + '\'' +
            ", fileName='" + fileName + '\'' +
            ", filePath='" + filePath + '\'' +
            ", shareId='" + shareId + '\'' +
            ", lanShareId=" + lanShareId +
            ", hostId=" + hostId +
            ", mId=" + mId +
            ", djangoid='" + djangoid + '\'' +
            '}';
    }
}
