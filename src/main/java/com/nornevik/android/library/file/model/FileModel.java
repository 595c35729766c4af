/*
 * Caches one file or directory row and maps it to and from SQLite as a Cursor, ContentValues or a
 * prepared INSERT, and builds directory-listing queries that sort directories ahead of files. The
 * same object also starts Volley requests for server-side delete, rename, listing, directory
 * creation, move or copy, share link and search. Each request sends the uid and sid from the
 * stored user info. Every operation method returns void, and results come back only as events
 * posted to EventBus or sent through FileController. A model whose _id is 0 can act as a batch
 * holder: batch operations include the model itself only when _id is non-zero, followed by each
 * entry in children. The nested initializer owns the table's schema.
 */
package com.nornevik.android.library.file.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.file.controller.FileController;
import com.nornevik.android.library.file.event.FileDeletedEvent;
import com.nornevik.android.library.file.event.FileMovedCopiedEvent;
import com.nornevik.android.library.file.event.FileRenamedEvent;
import com.nornevik.android.library.file.request.DirMakeRequest;
import com.nornevik.android.library.file.request.FileDeleteRequest;
import com.nornevik.android.library.file.request.FileLinkGetRequest;
import com.nornevik.android.library.file.request.FileListGetRequest;
import com.nornevik.android.library.file.request.FileMoveCopyRequest;
import com.nornevik.android.library.file.request.FileRenameRequest;
import com.nornevik.android.library.file.request.FileSearchRequest;
import com.nornevik.android.library.file.response.FileLinkResponse;
import com.nornevik.android.library.file.response.FileResponse;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.util.DbUtil;
import com.nornevik.android.library.util.FileOprType;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Model for a row of the "file" table.
 */
public class FileModel {

    /**
     * Tag used for debug logging in getHostId when the stored host id cannot be parsed.
     */
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("FileModel");

    public static final String TABLE_NAME = "file";
    /**
     * Returned by FileTableInitializer.getTableVersion; the initializer's upgradeTable drops and
     * recreates the table, so cached rows do not carry over an upgrade.
     */
    public static final int    TABLE_VERSION = 4;
    public static final FileTableInitializer INITIALIZER = new FileTableInitializer();

    public static final String COL__ID = "_id"; // database row id
    public static final String TYPE__ID = "INTEGER";
    public static final String COL_FILE_TYPE = "file_type";
    public static final String TYPE_FILE_TYPE = "INTEGER";

    /**
     * Values stored in file_type. ALL is never written to a row; createCursorFromDB treats it, or
     * any other value, as "no type condition". Because DIR is 1 and FILE is 0, ordering by
     * file_type desc lists directories first.
     */
    public static final int FILE = 0;
    public static final int DIR  = 1;
    public static final int ALL  = 2;

    public static final String COL_NODE_ID = "node_id";
    public static final String TYPE_NODE_ID = "VARCHAR(255)";

    public static final String COL_PARENT_NODE_ID = "parent_node_id";
    public static final String TYPE_PARENT_NODE_ID = "VARCHAR(255)";

    public static final String COL_FILE_LENGTH = "file_length";
    public static final String TYPE_FILE_LENGTH = "INTEGER";

    public static final String COL_LAST_MODIFY_DATE = "last_modify_date";
    public static final String TYPE_LAST_MODIFY_DATE = "INTEGER";

    public static final String COL_GCID = "gcid";
    public static final String TYPE_GCID = "VARCHAR(255)";

    public static final String COL_FILE_NAME = "file_name";
    public static final String TYPE_FILE_NAME = "VARCHAR(255)";

    public static final String COL_FILE_PATH = "file_path"; // without fileName
    public static final String TYPE_FILE_PATH = "VARCHAR(1023)";

    public static final String COL_SHARE_ID = "share_id";
    public static final String TYPE_SHARE_ID = "VARCHAR(255)";

    public static final String COL_LAN_SHARE_ID = "lan_share_id";
    public static final String TYPE_LAN_SHARE_ID = "VARCHAR(255)";

    public static final String COL_HOST_ID = "host_id";
    public static final String TYPE_HOST_ID = "VARCHAR(255)";

    public static final String COL_M_ID = "mid";
    public static final String TYPE_M_ID = "VARCHAR(255)";
    
    public static final String COL_DJANGO_ID = "django_id";
    public static final String TYPE_DJANGO_ID = "VARCHAR(255)";

    /**
     * The thirteen placeholders follow exactly this column order, and bindStatement binds indexes
     * 1 to 13 in the same order. Adding, removing or reordering a column here means changing
     * bindStatement, toContentValues, createFileModelFromCursor and TABLE_CREATE together. _id is
     * left out so SQLite assigns it.
     */
    public static final String INSERT_ITEM = "INSERT INTO " + TABLE_NAME + "(" +
                                             COL_FILE_TYPE  + ", " +
                                             COL_NODE_ID  + ", " +
                                             COL_PARENT_NODE_ID + ", " +
                                             COL_FILE_LENGTH + ", " +
                                             COL_LAST_MODIFY_DATE + ", " +
                                             COL_GCID  + ", " +
                                             COL_FILE_NAME  + ", " +
                                             COL_FILE_PATH  + ", " +
                                             COL_SHARE_ID  + ", " +
                                             COL_LAN_SHARE_ID + ", " +
                                             COL_HOST_ID + ", " +
                                             COL_M_ID + ", " +
                                             COL_DJANGO_ID + ")" +
                                             " VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    private static final String SELECTION_BY_DB_ID = COL__ID + " = ?";

    /**
     * Taken from the application singleton when each instance is created, and passed to every
     * request this model builds.
     */
    private final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * Row id from the table; 0 means "not a real row", which is how delete, moveOrCopyFiles,
     * getAllInArray and getAllInList tell a batch holder apart from a file.
     */
    public int _id;
    public int fileType;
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
     * Files that batch operations act on together with this model; copy() shares this list by
     * reference rather than duplicating it.
     */
    public List<FileModel> children = new LinkedList<FileModel>();

    public FileModel() {
    }

    /**
     * Because copy() assigns the list reference, the new model and the source share one children
     * list, so adding a child through either one shows up in both.
     */
    public FileModel(FileModel fileModel) {
        this();
        this.copy(fileModel);
    }

    public void copy(FileModel fileModel) {
        this._id = fileModel._id;
        this.fileType = fileModel.fileType;
        this.nodeID = fileModel.nodeID;
        this.parentNodeID = fileModel.parentNodeID;
        this.fileLength = fileModel.fileLength;
        this.lastModifyDate = fileModel.lastModifyDate;
        this.gcid = fileModel.gcid;
        this.fileName = fileModel.fileName;
        this.filePath = fileModel.filePath;
        this.shareId = fileModel.shareId;
        this.lanShareId = fileModel.lanShareId;
        this.hostId = fileModel.hostId;
        this.mId = fileModel.mId;
        this.djangoid = fileModel.djangoid;
        this.children = fileModel.children;
    }

    /**
     * Reads the cursor's current row and does not move the cursor, so the caller must position it
     * first, as get() does with moveToFirst. A null or empty cursor gives a blank model with _id 0
     * and fileName "". Any column may come back null from the row.
     */
    public static FileModel createFileModelFromCursor(Cursor cursor) {
        FileModel fileModel = new FileModel();
        if ((cursor != null) && (cursor.getCount() != 0)) {
            fileModel._id = cursor.getInt(cursor.getColumnIndex(COL__ID));
            fileModel.fileType = cursor.getInt(cursor.getColumnIndex(COL_FILE_TYPE));
            fileModel.nodeID = cursor.getString(cursor.getColumnIndex(COL_NODE_ID));
            fileModel.parentNodeID = cursor.getString(cursor.getColumnIndex(COL_PARENT_NODE_ID));
            fileModel.fileLength = cursor.getLong(cursor.getColumnIndex(COL_FILE_LENGTH));
            fileModel.lastModifyDate = cursor.getLong(cursor.getColumnIndex(COL_LAST_MODIFY_DATE));
            fileModel.gcid = cursor.getString(cursor.getColumnIndex(COL_GCID));
            fileModel.fileName = cursor.getString(cursor.getColumnIndex(COL_FILE_NAME));
            fileModel.filePath = cursor.getString(cursor.getColumnIndex(COL_FILE_PATH));
            fileModel.shareId = cursor.getString(cursor.getColumnIndex(COL_SHARE_ID));
            fileModel.lanShareId = cursor.getString(cursor.getColumnIndex(COL_LAN_SHARE_ID));
            fileModel.hostId = cursor.getString(cursor.getColumnIndex(COL_HOST_ID));
            fileModel.mId = cursor.getString(cursor.getColumnIndex(COL_M_ID));
            fileModel.djangoid = cursor.getString(cursor.getColumnIndex(COL_DJANGO_ID));
        }
        return fileModel;
    }

    /**
     * _id is not included, so inserting these values lets SQLite allocate a new row id rather than
     * reuse this model's.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(COL_FILE_TYPE, fileType);
        values.put(COL_NODE_ID, nodeID);
        values.put(COL_PARENT_NODE_ID, parentNodeID);
        values.put(COL_FILE_LENGTH, fileLength);
        values.put(COL_LAST_MODIFY_DATE, lastModifyDate);
        values.put(COL_GCID, gcid);
        values.put(COL_FILE_NAME, fileName);
        values.put(COL_FILE_PATH, filePath);
        values.put(COL_SHARE_ID, shareId);
        values.put(COL_LAN_SHARE_ID, lanShareId);
        values.put(COL_HOST_ID, hostId);
        values.put(COL_M_ID, mId);
        values.put(COL_DJANGO_ID, djangoid);
        return values;
    }

    /**
     * Returns an open cursor that the caller must close. Example: filePath "/a", fileType DIR and
     * filter "x" give the selection "file_path = ? AND file_type = 1 AND file_name <> ?" with args
     * ["/a", "x"], so the entry named x is hidden from the listing.
     */
    public static synchronized Cursor createCursorFromDB(String filePath, int fileType, String orderByCol, boolean isAsc, String... fileNameFilter) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append(FileModel.COL_FILE_PATH).append(" = ? ");
        selectionArgs.add(String.valueOf(filePath));
        // Only FILE and DIR narrow the query; ALL falls through with no type condition and returns
        // both kinds.
        switch (fileType) {
            case FILE:
            case DIR:
                selection.append(" AND ").append(FileModel.COL_FILE_TYPE).append(" = ").append(fileType);
                break;
        }
        // Each excluded name adds its own "<>" condition; a null varargs array or zero names adds
        // none.
        if (fileNameFilter != null) {
            for (String fileName : fileNameFilter) {
                selection.append(" AND ").append(FileModel.COL_FILE_NAME).append(" <> ? ");
                selectionArgs.add(String.valueOf(fileName));
            }
        }

        StringBuilder ordery = new StringBuilder();
        // Directories always come first; within each type, orderByCol is compared with the
        // platform's LOCALIZED collation in the requested direction.
        ordery.append(FileModel.COL_FILE_TYPE).append(" desc, ").append(orderByCol).append(" COLLATE LOCALIZED ").append(isAsc ? " asc" : " desc");

        Cursor cursor;
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        cursor = db.query(FileModel.TABLE_NAME, null, //column is null:all
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null,
                null,
                ordery.toString());
        NornevikDbManager.getInstance().releaseDb();
        return cursor;
    }

    /**
     * Lists entries in filePath whose names end with any of the given suffixes. Example: suffixes
     * ".jpg" and ".png" give "file_path = ? AND (file_name LIKE ? OR file_name LIKE ?)" with args
     * ["/a", "%.jpg", "%.png"]. Ordering works as in createCursorFromDB, and the caller closes the
     * cursor.
     */
    public static Cursor createImageCursorFromDB(String filePath, String orderByCol, boolean isAsc, String... imagePostfix) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<String>();
        selection.append(FileModel.COL_FILE_PATH).append(" = ? AND ");
        selectionArgs.add(String.valueOf(filePath));
        StringBuilder imageSelection = new StringBuilder();
        if (imagePostfix != null) {
            for (String postfix : imagePostfix) {
                if (imageSelection.length() > 0) {
                    imageSelection.append(" OR ");
                }
                imageSelection.append(FileModel.COL_FILE_NAME).append(" LIKE ?");
                selectionArgs.add("%" + postfix);
            }
        }
        // Wraps the OR chain in parentheses so it binds as one unit after the AND on file_path.
        imageSelection.insert(0, "(").append(")");
        selection.append(imageSelection);

        StringBuilder ordery = new StringBuilder();
        ordery.append(FileModel.COL_FILE_TYPE).append(" desc, ").append(orderByCol).append(" COLLATE LOCALIZED ").append(isAsc ? " asc" : " desc");

        Cursor cursor;
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        cursor = db.query(FileModel.TABLE_NAME, null, //column is null:all
                selection.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]),
                null,
                null,
                ordery.toString());
        NornevikDbManager.getInstance().releaseDb();
        return cursor;
    }

    /**
     * Reloads every field from the row whose id equals _id. copy() also replaces children with the
     * fresh model's empty list. If no row matches, the model stays unchanged.
     */
    public void get() {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(FileModel.TABLE_NAME, null, SELECTION_BY_DB_ID,
                new String[]{String.valueOf(this._id)}, null, null, null);

        if(cursor.moveToFirst()){
            this.copy(FileModel.createFileModelFromCursor(cursor));
        }
        cursor.close();
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * The returned model always carries dbId, even when no row exists; in that case the other
     * fields keep their defaults.
     */
    public static synchronized FileModel getModel(int dbId) {
        FileModel fileModel = new FileModel();
        fileModel._id = dbId;
        fileModel.get();
        return fileModel;
    }

    /**
     * The outcome is reported only as a FileDeletedEvent: the count from the server on success, or
     * FileDeletedEvent.CODE_FAIL on a Volley error.
     */
    public void delete() {
        final List<FileModel> fileList = new LinkedList<FileModel>();
        // A holder with _id 0 sends only its children, so a multi-selection can be deleted by
        // filling children on a blank model.
        if (this._id != 0) {
            fileList.add(this);
        }
        fileList.addAll(this.children);
        FileDeleteRequest request = new FileDeleteRequest(CONTEXT, new Response.Listener<Integer>() {
            public void onResponse(Integer deleteCount) {
                EventBus.getInstance().post(new FileDeletedEvent(deleteCount));
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                EventBus.getInstance().post(new FileDeletedEvent(FileDeletedEvent.CODE_FAIL));
            }
        });
        // uid and sid come from the stored user info, the same way in each request method below.
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        request.setParams(userInfo.getUid(), userInfo.getSid(), fileList);
        nornevikAppRuntime.getRequestQueue().add(request);
    }

    /**
     * The request carries this whole model and the new name; the result arrives as a
     * FileRenamedEvent holding the response integer or CODE_FAIL.
     */
    public void rename(String newName) {
        FileRenameRequest request = new FileRenameRequest(CONTEXT, new Response.Listener<Integer>() {
            public void onResponse(Integer response) {
                EventBus.getInstance().post(new FileRenamedEvent(response));
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                EventBus.getInstance().post(new FileRenamedEvent(FileRenamedEvent.CODE_FAIL));
            }
        });
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        request.setParams(userInfo.getUid(), userInfo.getSid(), this, newName);
        nornevikAppRuntime.getRequestQueue().add(request);
    }

    /**
     * Builds a temporary model whose lastModifyDate carries fromDate, because getFileList sends
     * that field as the paging start along with filePath and pageSize.
     */
    public static synchronized void asyncGetFileList(String filePath, int pageSize, long fromDate) {
        FileModel fileModel = new FileModel();
        fileModel.filePath = filePath;
        fileModel.lastModifyDate = fromDate;
        fileModel.getFileList(pageSize);
    }

    /**
     * Reports through FileController: on success with the response's space-info map, on failure
     * with false and null. The listing data itself is handled by the request and response classes,
     * not here.
     */
    public void getFileList(int pageSize) {
        FileListGetRequest fileListGetRequest = new FileListGetRequest(CONTEXT, new Response.Listener<FileResponse>() {
            @Override
            public void onResponse(FileResponse response) {
            FileController.getInstance().sendGetFileListDoneEvent(true, response.getSpaceInfoMap());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            FileController.getInstance().sendGetFileListDoneEvent(false, null);
            }
        });
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        fileListGetRequest.setParams(userInfo.getUid(), userInfo.getSid(), filePath, pageSize, lastModifyDate);
        nornevikAppRuntime.getRequestQueue().add(fileListGetRequest);
    }

    /**
     * Wraps the path in a temporary model so mkDir can send it; completion is reported through
     * FileController.sendMkdirDoneEvent.
     */
    public static synchronized void makeDir(String path){
        FileModel fileModel = new FileModel();
        fileModel.filePath = path;
        fileModel.mkDir();
    }

    public void mkDir() {
        DirMakeRequest makeRequest = new DirMakeRequest(CONTEXT, new Response.Listener<FileResponse>() {
            @Override
            public void onResponse(FileResponse fileResponse) {
                FileController.getInstance().sendMkdirDoneEvent(true);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                FileController.getInstance().sendMkdirDoneEvent(false);
            }
        });
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        makeRequest.setParams(userInfo.getSid(), userInfo.getUid(), filePath);
        nornevikAppRuntime.getRequestQueue().add(makeRequest);
    }

    /**
     * type is one of the FileOprType codes; moveTo and copyTo differ only in the code they pass.
     */
    public void moveTo(String desPath) {
        this.moveOrCopyFiles(FileOprType.MOVE, desPath);
    }

    public void copyTo(String desPath) {
        this.moveOrCopyFiles(FileOprType.COPY, desPath);
    }

    /**
     * type and desPath are final so both callbacks can put them in the FileMovedCopiedEvent,
     * letting listeners tell which operation and destination the count belongs to. The file list
     * is built the same way as in delete.
     */
    protected void moveOrCopyFiles(final int type, final String desPath){
        final List<FileModel> fileList = new LinkedList<FileModel>();
        if(this._id != 0){
            fileList.add(this);
        }
        fileList.addAll(this.children);
        FileMoveCopyRequest moveCopyRequest = new FileMoveCopyRequest(CONTEXT, new Response.Listener<Integer>() {
            public void onResponse(Integer successCount) {
                EventBus.getInstance().post(new FileMovedCopiedEvent(successCount, type, desPath));
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                EventBus.getInstance().post(new FileMovedCopiedEvent(FileMovedCopiedEvent.CODE_FAIL, type, desPath));
            }
        });
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        moveCopyRequest.setParams(userInfo.getUid(), userInfo.getSid(), desPath, type, fileList);
        nornevikAppRuntime.getRequestQueue().add(moveCopyRequest);
    }

    /**
     * The request is given the user info and this model directly; on success FileController
     * receives the shared URL, key and status, and on failure it receives nulls and false.
     */
    public void getShareLink() {
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        FileLinkGetRequest request = new FileLinkGetRequest(CONTEXT, userInfo, this, new Response.Listener<FileLinkResponse>() {
            public void onResponse(FileLinkResponse response) {
                FileController.getInstance().sendLinkGotEvent(response.sharedUrl, response.sharedKey, response.sharedStatus, true);
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
          FileController.getInstance().sendLinkGotEvent(null, null, null, false);
            }
        });
        nornevikAppRuntime.getRequestQueue().add(request);
    }

    public void getVideoPreviewLink(){
    }

    /**
     * filePath scopes the search, and offset and limit page through the results; the found
     * entries, or null on failure, go to FileController.sendSearchedEvent.
     */
    public void search(int offset, int limit, String... keywords){
        NornevikAppRuntime nornevikAppRuntime = NornevikAppRuntime.getInstance();
        UserInfoPreference userInfoPreference = nornevikAppRuntime.getUserInfoPreference();
        UserInfo userInfo = userInfoPreference.getUserInfo();
        FileSearchRequest request = new FileSearchRequest(CONTEXT, new Response.Listener<FileResponse>() {
        public void onResponse(FileResponse fileResponse) {
            FileController.getInstance().sendSearchedEvent(fileResponse.fileInfo, true);
        }
        }, new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            FileController.getInstance().sendSearchedEvent(null, false);
        }
        }
        );
        request.setParams(userInfo.getUid(), userInfo.getSid(), keywords, offset, limit, filePath);
        nornevikAppRuntime.getRequestQueue().add(request);
    }

    /**
     * Static entry point that wraps the path in a temporary model and searches from it.
     */
    public static synchronized void searchNetworkFiles(String path, int offset, int limit, String... keywords){
        FileModel fileModel = new FileModel();
        fileModel.filePath = path;
        fileModel.search(offset, limit, keywords);
    }

    /**
     * Returns null, not an empty array, when there is nothing to return. Example: _id 5 with two
     * children gives a three-element array with this model first.
     */
    public FileModel[] getAllInArray() {
        int count = (this._id == 0 ? 0 : 1) + (this.children == null ? 0 : this.children.size());
        if (count == 0) {
            return null;
        }
        FileModel[] fileModels = new FileModel[count];
        // count is reused as the write index once the array has been sized.
        count = 0;
        if (this._id != 0) {
            fileModels[count++] = this;
        }
        if (this.children != null) {
            for (FileModel child : this.children) {
                fileModels[count++] = child;
            }
        }
        return fileModels;
    }

    /**
     * Same members and order as getAllInArray, but returns an empty list instead of null when
     * there is nothing to return.
     */
    public List<FileModel> getAllInList() {
        List<FileModel> allFileModels = new LinkedList<FileModel>();
        if (this._id != 0) {
            allFileModels.add(this);
        }
        if (this.children != null && !this.children.isEmpty()) {
            allFileModels.addAll(this.children);
        }
        return allFileModels;
    }

    public boolean isDir(){
        return this.fileType == FileModel.DIR;
    }

    /**
     * Prefers djangoid whenever it is non-empty and falls back to gcid otherwise.
     */
    public String getFileId(){
        return TextUtils.isEmpty(this.djangoid) ? this.gcid : this.djangoid;
    }

    /**
     * Joins the directory path and the name with the platform separator, e.g. "/docs" and "a.txt"
     * give "/docs/a.txt". java.io.File treats a null parent as absent, so a null filePath yields
     * just the name.
     */
    public String getFullPath(){
        return new File(this.filePath, this.fileName).getPath();
    }

    /**
     * hostId is stored as text; a null or non-numeric value is logged and yields 0. For example,
     * "12" gives 12 and "abc" gives 0.
     */
    public int getHostId() {
        int hostId = 0;
        try {
            hostId = Integer.parseInt(this.hostId);
        } catch (Exception e) {
            KbLog.debug(FileModel.LOG_ID, "getHostId(): " + e);
        }
        return hostId;
    }

    /**
     * Binds fields to INSERT_ITEM's placeholders by position, so the indexes must follow that
     * statement's column order.
     */
    public static void bindStatement(SQLiteStatement statement, FileModel fileModel) {
        statement.bindLong(1, fileModel.fileType);
        DbUtil.bindStringParam(statement, 2, fileModel.nodeID);
        DbUtil.bindStringParam(statement, 3, fileModel.parentNodeID);
        statement.bindLong(4, fileModel.fileLength);
        statement.bindLong(5, fileModel.lastModifyDate);
        DbUtil.bindStringParam(statement, 6, fileModel.gcid);
        DbUtil.bindStringParam(statement, 7, fileModel.fileName);
        DbUtil.bindStringParam(statement, 8, fileModel.filePath);
        DbUtil.bindStringParam(statement, 9, fileModel.shareId);
        DbUtil.bindStringParam(statement, 10, fileModel.lanShareId);
        DbUtil.bindStringParam(statement, 11, fileModel.hostId);
        DbUtil.bindStringParam(statement, 12, fileModel.mId);
        DbUtil.bindStringParam(statement, 13, fileModel.djangoid);
    }

    /**
     * Holds the table's DDL and the create, upgrade and erase steps used through the DbInitializer
     * interface.
     */
    public static class FileTableInitializer implements DbInitializer {

        /**
         * Column order and types mirror the COL_ and TYPE_ constants; _id is an autoincrement
         * primary key, so ids are not reused after deletes.
         */
        private static final String TABLE_CREATE = "CREATE TABLE " + FileModel.TABLE_NAME + " ("
                                                   + FileModel.COL__ID + " " + FileModel.TYPE__ID + " PRIMARY KEY AUTOINCREMENT, "
                                                   + FileModel.COL_FILE_TYPE + " " + FileModel.TYPE_FILE_TYPE + ", "
                                                   + FileModel.COL_NODE_ID + " " + FileModel.TYPE_NODE_ID + ", "
                                                   + FileModel.COL_PARENT_NODE_ID + " " + FileModel.TYPE_PARENT_NODE_ID + ", "
                                                   + FileModel.COL_FILE_LENGTH + " " + FileModel.TYPE_FILE_LENGTH + ", "
                                                   + FileModel.COL_LAST_MODIFY_DATE + " " + FileModel.TYPE_LAST_MODIFY_DATE + ", "
                                                   + FileModel.COL_GCID + " " + FileModel.TYPE_GCID + ", "
                                                   + FileModel.COL_FILE_NAME + " " + FileModel.TYPE_FILE_NAME + ", "
                                                   + FileModel.COL_FILE_PATH + " " + FileModel.TYPE_FILE_PATH + ", "
                                                   + FileModel.COL_SHARE_ID + " " + FileModel.TYPE_SHARE_ID + ", "
                                                   + FileModel.COL_LAN_SHARE_ID + " " + FileModel.TYPE_LAN_SHARE_ID + ", "
                                                   + FileModel.COL_HOST_ID + " " + FileModel.TYPE_HOST_ID + ", "
                                                   + FileModel.COL_M_ID + " " + FileModel.TYPE_M_ID + ", "
                                                   + FileModel.COL_DJANGO_ID + " " + FileModel.TYPE_DJANGO_ID + " )";
        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + FileModel.TABLE_NAME;

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        /**
         * Any version change drops the table and rebuilds it empty, discarding every cached row
         * instead of migrating it.
         */
        @Override
        public void upgradeTable(SQLiteDatabase db) {
            db.execSQL(TABLE_DROP);
            db.execSQL(TABLE_CREATE);
        }

        /**
         * Removes all rows but keeps the table and its schema.
         */
        @Override
        public void eraseTable(SQLiteDatabase db) {
            db.delete(TABLE_NAME, null, null);
        }

        @Override
        public String getTableName() {
            return FileModel.TABLE_NAME;
        }

        @Override
        public int getTableVersion() {
            return FileModel.TABLE_VERSION;
        }
    }

    /**
     * Includes every field except children, so logging a batch holder does not print its members.
     */
    @Override
    public String toString() {
        return "FileInfo{" +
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
