/*
 * Stores download tasks in the SQLite table download_file and also holds each task's in-memory
 * transfer state. A model is built in one of two ways: from a FileModel, which derives the local
 * paths under the local file directory, or from a cursor row. It is written through the compiled
 * INSERT_ITEM, whose placeholders bindStatement fills in column order, and read back through the
 * query methods, whose cursors the caller must close. Updates are a delete keyed on file id,
 * remote path and file name, followed by a fresh insert. Every database call acquires the database
 * from NornevikDbManager and releases it afterwards. The nested initializer lets the manager
 * create, recreate or empty the table.
 */
package com.nornevik.android.library.transfer.download;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.localfile.LocalFileManager;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.DbUtil;
import com.nornevik.sdk.NornevikTransferAPIDelegate;

import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * One download_file row plus runtime fields. Only _id, mTaskId, mFileId, both paths, mPriority,
 * the three status columns, mLocalModifiedTime and the FileModel fields reach the table. mHandle,
 * mOffset, mDelegate, mStatus, mSpeed, mProgress, the flags, mInterruptType and mDispatchCount
 * live only in memory.
 */
public class DownloadTaskModel {
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("DownloadTaskModel");

    public static final String TABLE_NAME = "download_file";
    /**
     * Reported by the initializer's getTableVersion. When the manager calls upgradeTable, the
     * table is dropped and recreated, so raising this number discards every stored row.
     */
    public static final int TABLE_VERSION = 5;

    public static final String COL__ID = "_id";
    public static final String TYPE__ID = "INTEGER";

    public static final String COL_TASK_ID = "task_id";
    public static final String TYPE_TASK_ID = "INTEGER";

    public static final String COL_FILEID = "file_id";
    public static final String TYPE_FILEID = "VARCHAR(255)";

    public static final String COL_LOCAL_FULL_PATH = "local_full_path";
    public static final String TYPE_LOCAL_FULL_PATH = "VARCHAR(1023)";

    public static final String COL_LOCAL_PATH = "local_path";
    public static final String TYPE_LOCAL_PATH = "VARCHAR(1023)";

    public static final String COL_PRIORITY = "priority";
    public static final String TYPE_PRIORITY = "INTEGER";

    public static final String COL_RECORD_STATUS = "record_status";
    public static final String TYPE_RECORD_STATUS = "INTEGER";

    public static final String COL_LOCAL_STATUS = "local_status";
    public static final String TYPE_LOCAL_STATUS = "INTEGER";

    public static final String COL_LOCAL_MODIFIED_TIME = "local_modified_time";
    public static final String TYPE_LOCAL_MODIFIED_TIME = "INTEGER";

    public static final String COL_PREST_STATUS = "prest_status";
    public static final String TYPE_PREST_STATUS = "INTEGER";

    /**
     * Shared initializer instance that hands this table's create, upgrade and erase logic to the
     * database layer.
     */
    public static final DownloadFileTableInitializer INITIALIZER = new DownloadFileTableInitializer();

    /**
     * In-memory task states kept in mStatus and never written to the table. isActive relies on the
     * numeric order, treating 3 and 4 (running and paused) as active.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_NEW = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_CANCELED = 6;
    public static final int STATUS_ERROR = 7;

    // 被中断的线程
    public static final int INTERRUPT_INTERRUPTED = 0;
    // 中断线程
    public static final int INTERRUPT_INTERRUPTER = 1;
    // 正常线程
    public static final int INTERRUPT_NORMAL = 2;

    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_INTERRUPT = 10;

    /**
     * Stored in record_status. The query methods select rows by exact match, and
     * getRecordByLocalPath and getCompletedRecord look only at RECORD_STATUS_COMPLETE rows.
     */
    public static final int RECORD_STATUS_WAITING = 0;
    public static final int RECORD_STATUS_ACTIVE = 1;
    public static final int RECORD_STATUS_COMPLETE = 2;

    /**
     * Stored in local_status. The two-argument query keeps only values below
     * LOCAL_STATUS_NOT_EXIST, so synced and modified rows pass and missing or unrecorded ones are
     * hidden.
     */
    public static final int LOCAL_STATUS_SYNCED = 0;
    public static final int LOCAL_STATUS_MODIFIED = 1;
    public static final int LOCAL_STATUS_NOT_EXIST = 2;
    public static final int LOCAL_STATUS_NOT_RECORDED = 3;

    /**
     * Stored in prest_status. queryRecords keeps only rows below PREST_STATUS_NOT_IN_DOWNLOADLIST,
     * which is how deleteFromDownloadList hides a row without deleting it.
     */
    public static final int PREST_STATUS_ALL = 0;
    public static final int PREST_STATUS_NOT_IN_DOWNLOADLIST = 1;

    public static final int STATUS_PROGRESS = 100;

    /**
     * Lists every column except _id, so AUTOINCREMENT assigns a new _id on each insert. The 22
     * placeholders are filled positionally by bindStatement, so column order here and there must
     * match.
     */
    public static final String INSERT_ITEM = "INSERT INTO download_file(" +
            "task_id, file_id, local_full_path, local_path, priority, record_status, local_status, " +
            "local_modified_time, prest_status, file_type, node_id, parent_node_id, file_length, " +
            "last_modify_date, gcid, file_name, file_path, share_id, lan_share_id, host_id, mid, django_id" +
            ") VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";

    /**
     * Matches a row by its local directory and its file name. deleteFromDb(String) fills these
     * from the parent and the name of one path.
     */
    public static final String DELETE_ITEM_BY_FULLPATH = "DELETE FROM download_file WHERE "
            + COL_LOCAL_PATH + " = ? AND file_name = ?";

    /**
     * Identifies a task by file id, remote file path and file name. This is the key that
     * updateDbItem deletes on before re-inserting.
     */
    public static final String DELETE_ITEM_IDENTICAL = "DELETE FROM download_file WHERE "
            + COL_FILEID + " = ? AND file_path = ? AND file_name = ?";

    /**
     * Row key from the table. It is only set when a model is read from a cursor, and the INSERT
     * never writes it.
     */
    public int _id;

    public String mFileId;
    /**
     * Local file location, which init builds as mLocalPath plus the remote file name.
     */
    public File mLocalFullPath;
    /**
     * Local directory, which init builds as the local file directory plus the remote filePath.
     */
    public File mLocalPath;
    public int mPriority;

    // 是否记录在下载库里
    public int mRecordStatus;
    public int mLocalStatus;
    public long mLocalModifiedTime;
    public int mPrestStatus;

    public FileModel mFileModel;
    public long mHandle;
    public long mOffset = 0;

    public NornevikTransferAPIDelegate mDelegate;

    public int mStatus;
    public int mSpeed;
    public double mProgress;
    public boolean isBlocking;
    public boolean isPendingCancel;

    public int mInterruptType;
    public int mTaskId;
    public int mDispatchCount = 2;

    /**
     * Creates a task with priority 0, equal to PRIORITY_DEFAULT.
     */
    public DownloadTaskModel(int pTaskId, FileModel pFileModel){
        init(pTaskId, pFileModel, 0);
    }

    public DownloadTaskModel(int pTaskId, FileModel pFileModel, int pPriority){
        init(pTaskId, pFileModel, pPriority);
    }

    /**
     * Creates a task with task id 0 and default priority.
     */
    public DownloadTaskModel(FileModel pFileModel){
        init(0, pFileModel, 0);
    }

    /**
     * Maps the remote location to a local one. For example, filePath "/docs" and fileName "a.pdf"
     * give mLocalPath "<fileDir>/docs" and mLocalFullPath "<fileDir>/docs/a.pdf". pFileModel must
     * be non-null. mInterruptType is set explicitly here because its zero default equals
     * INTERRUPT_INTERRUPTED.
     */
    void init(int pTaskId, FileModel pFileModel, int pPriority) {
        mFileModel = pFileModel;
        mTaskId = pTaskId;
        mFileId = pFileModel.getFileId();
        mLocalPath = new File(LocalFileManager.getInstance().getFileDirPath(), mFileModel.filePath);
        mLocalFullPath = new File(mLocalPath, mFileModel.fileName);
        mPriority = pPriority;
        mStatus = STATUS_WAITING;
        mRecordStatus = RECORD_STATUS_WAITING;
        mLocalStatus = LOCAL_STATUS_SYNCED;
        mPrestStatus = PREST_STATUS_ALL;

        mInterruptType = INTERRUPT_NORMAL;
    }

    /**
     * Used by createModelFromCursor. Only mFileModel is allocated, so all other fields keep Java
     * defaults: status 0 (STATUS_WAITING), mInterruptType 0 (INTERRUPT_INTERRUPTED), and null
     * paths and file id.
     */
    public DownloadTaskModel(){
        mFileModel = new FileModel();
    }

    /**
     * Reads the row the cursor currently points at, so the caller must position the cursor first.
     * A null or empty cursor returns the blank model from the no-argument constructor. The local
     * paths are rebuilt from their stored strings, not re-derived from the FileModel as init does.
     */
    public static DownloadTaskModel createModelFromCursor(Cursor pCursor) {
        DownloadTaskModel model = new DownloadTaskModel();

        if(pCursor == null || pCursor.getCount() == 0) {
            return model;
        }

        model._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
        model.mTaskId = pCursor.getInt(pCursor.getColumnIndex(COL_TASK_ID));
        model.mFileId = pCursor.getString(pCursor.getColumnIndex(COL_FILEID));
        model.mLocalFullPath = new File(pCursor.getString(pCursor.getColumnIndex(COL_LOCAL_FULL_PATH)));
        model.mLocalPath = new File(pCursor.getString(pCursor.getColumnIndex(COL_LOCAL_PATH)));
        model.mPriority = pCursor.getInt(pCursor.getColumnIndex(COL_PRIORITY));
        model.mRecordStatus = pCursor.getInt(pCursor.getColumnIndex(COL_RECORD_STATUS));
        model.mLocalStatus = pCursor.getInt(pCursor.getColumnIndex(COL_LOCAL_STATUS));
        model.mLocalModifiedTime = pCursor.getLong(pCursor.getColumnIndex(COL_LOCAL_MODIFIED_TIME));
        model.mPrestStatus = pCursor.getInt(pCursor.getColumnIndex(COL_PREST_STATUS));

        model.mFileModel.fileType = pCursor.getInt(pCursor.getColumnIndex("file_type"));
        model.mFileModel.nodeID = pCursor.getString(pCursor.getColumnIndex("node_id"));
        model.mFileModel.parentNodeID = pCursor.getString(pCursor.getColumnIndex("parent_node_id"));
        model.mFileModel.fileLength = pCursor.getLong(pCursor.getColumnIndex("file_length"));
        model.mFileModel.lastModifyDate = pCursor.getLong(pCursor.getColumnIndex("last_modify_date"));
        model.mFileModel.gcid = pCursor.getString(pCursor.getColumnIndex("gcid"));
        model.mFileModel.fileName = pCursor.getString(pCursor.getColumnIndex("file_name"));
        model.mFileModel.filePath = pCursor.getString(pCursor.getColumnIndex("file_path"));
        model.mFileModel.shareId = pCursor.getString(pCursor.getColumnIndex("share_id"));
        model.mFileModel.lanShareId = pCursor.getString(pCursor.getColumnIndex("lan_share_id"));
        model.mFileModel.hostId = pCursor.getString(pCursor.getColumnIndex("host_id"));
        model.mFileModel.mId = pCursor.getString(pCursor.getColumnIndex("mid"));
        model.mFileModel.djangoid = pCursor.getString(pCursor.getColumnIndex("django_id"));

        return model;
    }

    /**
     * Fills INSERT_ITEM's 22 placeholders in column order. Index 1 is task_id and index 22 is
     * django_id. Both local paths must be non-null because getPath is called on them.
     */
    public static void bindStatement(SQLiteStatement ps, DownloadTaskModel task) {
        // 修改顺序时，请同时修改INSERT_ITEM中字段的顺序
        ps.bindLong(1, task.mTaskId);
        DbUtil.bindStringParam(ps, 2, task.mFileId);
        DbUtil.bindStringParam(ps, 3, task.mLocalFullPath.getPath());
        DbUtil.bindStringParam(ps, 4, task.mLocalPath.getPath());
        ps.bindLong(5, task.mPriority);
        ps.bindLong(6, task.mRecordStatus);
        ps.bindLong(7, task.mLocalStatus);
        ps.bindLong(8, task.mLocalModifiedTime);
        ps.bindLong(9, task.mPrestStatus);
        ps.bindLong(10, task.mFileModel.fileType);
        DbUtil.bindStringParam(ps, 11, task.mFileModel.nodeID);
        DbUtil.bindStringParam(ps, 12, task.mFileModel.parentNodeID);
        ps.bindLong(13, task.mFileModel.fileLength);
        ps.bindLong(14, task.mFileModel.lastModifyDate);
        DbUtil.bindStringParam(ps, 15, task.mFileModel.gcid);
        DbUtil.bindStringParam(ps, 16, task.mFileModel.fileName);
        DbUtil.bindStringParam(ps, 17, task.mFileModel.filePath);
        DbUtil.bindStringParam(ps, 18, task.mFileModel.shareId);
        DbUtil.bindStringParam(ps, 19, task.mFileModel.lanShareId);
        DbUtil.bindStringParam(ps, 20, task.mFileModel.hostId);
        DbUtil.bindStringParam(ps, 21, task.mFileModel.mId);
        DbUtil.bindStringParam(ps, 22, task.mFileModel.djangoid);
    }

    /**
     * Builds the WHERE clause from the record status, an optional remote file_path, and
     * local_status below LOCAL_STATUS_NOT_EXIST. For example, status 2 with path "/docs" yields
     * "record_status = 2 AND file_path = ? AND local_status < 2" with args ["/docs"]. A null or
     * empty path adds no path filter.
     */
    public static synchronized Cursor query(int pRecordStatus, String pFilePath) {
        StringBuilder builder = new StringBuilder();
        List<String> selectionArgs = new LinkedList<String>();

        // The status is an int and is appended directly; only the string arguments go through
        // placeholders.
        builder.append(COL_RECORD_STATUS).append(" = ").append(pRecordStatus);

        if (pFilePath != null && !pFilePath.equals("")) {
            builder.append(" AND ").append("file_path").append(" = ? ");
            selectionArgs.add(pFilePath);
        }

        builder.append(" AND ").append(COL_LOCAL_STATUS).append(" < ").append(LOCAL_STATUS_NOT_EXIST);

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, null, builder.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return cursor;
    }

    /**
     * Returns completed rows still shown in the download list, meaning prest_status below
     * PREST_STATUS_NOT_IN_DOWNLOADLIST, newest first by local_modified_time. The caller closes the
     * cursor.
     */
    public static synchronized Cursor queryRecords() {
        StringBuilder builder = new StringBuilder();
        builder.append(COL_RECORD_STATUS).append(" = ").append(RECORD_STATUS_COMPLETE);
        builder.append(" AND ");
        builder.append(COL_PREST_STATUS).append(" < ").append(PREST_STATUS_NOT_IN_DOWNLOADLIST);

        String orderBy = COL_LOCAL_MODIFIED_TIME + " COLLATE LOCALIZED  desc";

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, null, builder.toString(), null, null, null, orderBy);
        NornevikDbManager.getInstance().releaseDb();
        return cursor;
    }

    /**
     *
     * @param pFilePath 可为null
     * @param pLocalPath 可为null
     * @param pFileFullPath 文件名，可为null
     * @param pFileId 可为null
     */
    public static synchronized Cursor query(int pRecordStatus, String pFilePath, String pLocalPath, String pFileFullPath, String pFileId) {
        // Each non-empty argument adds one equality filter and one bound argument, in the order
        // file_path, local_path, file_name, file_id. Unlike the two-argument query, local_status
        // is not filtered, so rows for missing local files are returned too.
        StringBuilder builder = new StringBuilder();
        List<String> selectionArgs = new LinkedList<String>();

        builder.append(COL_RECORD_STATUS).append(" = ").append(pRecordStatus);

        if (pFilePath != null && !pFilePath.equals("")) {
            builder.append(" AND ").append("file_path").append(" = ? ");
            selectionArgs.add(pFilePath);
        }

        if (pLocalPath != null && !pLocalPath.equals("")) {
            builder.append(" AND ").append(COL_LOCAL_PATH).append(" = ? ");
            selectionArgs.add(pLocalPath);
        }

        if (pFileFullPath != null && !pFileFullPath.equals("")) {
            builder.append(" AND ").append("file_name").append(" = ? ");
            selectionArgs.add(pFileFullPath);
        }

        if (pFileId != null && !pFileId.equals("")) {
            builder.append(" AND ").append(DownloadTaskModel.COL_FILEID).append(" = ? ");
            selectionArgs.add(pFileId);
        }

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor cursor = db.query(TABLE_NAME, null, builder.toString(),
                selectionArgs.toArray(new String[selectionArgs.size()]), null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return cursor;
    }

    /**
     * Collects every completed row matching the local directory and file name, then returns the
     * first one, or null if none match. The cursor is closed before returning.
     */
    public static DownloadTaskModel getRecordByLocalPath(String pLocalPath, String pLocalName) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        Cursor c = DownloadTaskModel.query(RECORD_STATUS_COMPLETE, null, pLocalPath, pLocalName, null);
        while (c.moveToNext()) {
            DownloadTaskModel task = DownloadTaskModel.createModelFromCursor(c);
            list.add(task);
        }
        c.close();

        DownloadTaskModel model = null;
        if (!list.isEmpty()) {
            model = list.get(0);
        }
        return model;
    }

    /**
     * Returns the first completed row matching the id, remote path and name, or null when the
     * cursor is empty. Null or empty arguments widen the match, as in the five-argument query.
     */
    public static DownloadTaskModel getCompletedRecord(String pFileId, String pFilePath, String pFileName) {
        Cursor c = DownloadTaskModel.query(RECORD_STATUS_COMPLETE, pFilePath, null, pFileName, pFileId);

        DownloadTaskModel model = null;

        if(c.moveToFirst()){
            model = DownloadTaskModel.createModelFromCursor(c);
        }

        c.close();
        return model;
    }

    /**
     * Wraps a single task so it shares writeToDb's transaction and error handling.
     */
    public static void writeTodb(DownloadTaskModel pTask) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        list.add(pTask);
        writeToDb(list);
    }

    /**
     * Inserts each task in one transaction. If any bind or execute throws, the error is logged,
     * setTransactionSuccessful is skipped, and endTransaction rolls back every insert in the
     * batch. No existing row is replaced, so callers that need an update go through updateDbItem.
     */
    public static void writeToDb(List<DownloadTaskModel> pTaskList){
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

        db.beginTransaction();
        try{
            // 遍历Files，增量更新数据库
            SQLiteStatement ps = db.compileStatement(INSERT_ITEM);

            for (DownloadTaskModel task : pTaskList) {
                // Clears the previous task's values so none carry over into the reused statement.
                ps.clearBindings();
                // 修改顺序时，请同时修改INSERT_ITEM中字段的顺序
                bindStatement(ps, task);
                ps.execute();
            }
            ps.close();
            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        }
        finally{
            db.endTransaction();
        }
        // Runs after endTransaction in every case, including after a logged failure.
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * Splits the path into parent and name. For example, "/x/y/z.mp4" deletes rows with local_path
     * "/x/y" and file_name "z.mp4". A path with no parent directory gives a null parent, which
     * bindString rejects; that exception is caught and logged, and nothing is deleted.
     */
    public static void deleteFromDb(String pFullPath){
        File file = new File(pFullPath);
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.beginTransaction();
        try{
            SQLiteStatement ps = db.compileStatement(DELETE_ITEM_BY_FULLPATH);

            ps.clearBindings();
            ps.bindString(1, file.getParent());
            ps.bindString(2, file.getName());
            ps.execute();
            ps.close();

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        }
        finally{
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }

    public static void deleteFromDb(DownloadTaskModel pTask) {
        List<DownloadTaskModel> list = new LinkedList<DownloadTaskModel>();
        list.add(pTask);
        deleteFromDb(list);
    }

    /**
     * Deletes all rows sharing each task's file id, remote path and file name in one transaction.
     * A failure on any task is logged and rolls the whole batch back. bindString throws on null,
     * so mFileId, filePath and fileName must be set.
     */
    public static void deleteFromDb(List<DownloadTaskModel> pTaskList){
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();

        db.beginTransaction();
        try{
            SQLiteStatement ps = db.compileStatement(DELETE_ITEM_IDENTICAL);

            for (DownloadTaskModel task : pTaskList) {
                ps.clearBindings();
                // 修改顺序时，请同时修改DELETE_ITEM_IDENTICAL中字段的顺序
                ps.bindString(1, task.mFileId);
                ps.bindString(2, task.mFileModel.filePath);
                ps.bindString(3, task.mFileModel.fileName);

                ps.execute();
            }
            ps.close();

            db.setTransactionSuccessful();
        }
        catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        }
        finally{
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * When files are removed, the rows are deleted first and then LocalFileManager deletes the
     * files for the same tasks. Otherwise each task is marked not-in-download-list and rewritten,
     * which hides it from queryRecords while the row and file remain.
     */
    public static void deleteFromDownloadList(List<DownloadTaskModel> pTaskList, boolean removePhysicalFile){
        if (removePhysicalFile) {
            deleteFromDb(pTaskList);
            LocalFileManager.deleteFile(pTaskList);
        } else {
            for (DownloadTaskModel task : pTaskList) {
                task.mPrestStatus = PREST_STATUS_NOT_IN_DOWNLOADLIST;
            }
            updateDbItem(pTaskList);
        }
    }

    /**
     * Wraps one model so it follows the list update path.
     */
    public static void updateDbItem(DownloadTaskModel pNewModel){
        List<DownloadTaskModel> questioner = new LinkedList<DownloadTaskModel>();
        questioner.add(pNewModel);
        updateDbItem(questioner);
    }

    /**
     * Performs the update as a delete then an insert, each in its own transaction. If the insert
     * fails after the delete succeeded, the rows are gone. The rewritten rows also receive new _id
     * values.
     */
    public static void updateDbItem(List<DownloadTaskModel> pTaskList){
        deleteFromDb(pTaskList);
        writeToDb(pTaskList);
    }

    /**
     * Sets local_status on rows whose local directory and file name match. String.valueOf turns a
     * null argument into the text "null" instead of passing null.
     */
    public static void updateDbOnLocalChange(int pNewVal, String pLocalPath, String pLocalName){
        String strFilter = COL_LOCAL_PATH + " = ? AND file_name = ?";
        ContentValues args = new ContentValues();
        args.put(COL_LOCAL_STATUS, pNewVal);
        NornevikDbManager.getInstance().acquireDb().update(TABLE_NAME, args, strFilter,
                new String[] { String.valueOf(pLocalPath), String.valueOf(pLocalName) });
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * Updates the row for this exact path and every row beneath it as a directory. For example,
     * "/s/a" gives prefix "/s/a/", which matches "/s/a" itself and "/s/a/b.txt" (its first
     * length("/s/a/") characters equal the prefix), but not "/s/ab.txt". Appending the separator
     * is what keeps sibling names sharing the same text prefix from matching.
     */
    public static void updateDbOnLocalChange(int pNewVal, String pLocalFullPath){
        String strFilter = COL_LOCAL_FULL_PATH + " = ? OR substr(" + COL_LOCAL_FULL_PATH + ", 1, length(?)) = ?";
        String prefix = pLocalFullPath != null && pLocalFullPath.endsWith(File.separator)
                ? pLocalFullPath : pLocalFullPath + File.separator;
        ContentValues args = new ContentValues();
        args.put(COL_LOCAL_STATUS, pNewVal);
        NornevikDbManager.getInstance().acquireDb().update(TABLE_NAME, args, strFilter,
                new String[] { String.valueOf(pLocalFullPath), prefix, prefix });
        NornevikDbManager.getInstance().releaseDb();
    }

    public DownloadTaskModel getItemFromDb(DownloadTaskModel model) {
        return null;
    }

    /**
     * Matches on file id and remote path only, ignoring name and length, and scans the whole
     * collection. Each element's mFileId and filePath must be non-null.
     */
    public static boolean isCollectionContainsTask(Collection<DownloadTaskModel> pcol, DownloadTaskModel task) {
        boolean isContained = false;

        for (DownloadTaskModel dtask : pcol) {
            if (dtask.mFileId.equals(task.mFileId) && dtask.mFileModel.filePath.equals(task.mFileModel.filePath)) {
                isContained = true;
            }
        }

        return isContained;
    }
    /**
     * Returns every element sharing the task's file id and remote path, in iteration order. It
     * returns an empty list when none match.
     */
    public static LinkedList<DownloadTaskModel> getCollectionContainedTask(Collection<DownloadTaskModel> pcol, DownloadTaskModel task) {
        LinkedList<DownloadTaskModel> containeds = new LinkedList<DownloadTaskModel>();

        for (DownloadTaskModel dtask : pcol) {
            if (dtask.mFileId.equals(task.mFileId)
                    && dtask.mFileModel.filePath.equals(task.mFileModel.filePath)) {
                containeds.add(dtask);
            }
        }

        return containeds;
    }

    /**
     * Matches against a FileModel by file id, remote path, name and length. A file changed to a
     * different length counts as a different task.
     */
    public boolean isSameTask(FileModel pModel){
        return (mFileId.equals(pModel.getFileId())
                && mFileModel.filePath.equals(pModel.filePath)
                && mFileModel.fileName.equals(pModel.fileName))
                && mFileModel.fileLength == pModel.fileLength;
    }

    public boolean isSameTask(DownloadTaskModel task) {
        return mFileId.equals(task.mFileId)
                && mFileModel.filePath.equals(task.mFileModel.filePath)
                && mFileModel.fileName.equals(task.mFileModel.fileName)
                && mFileModel.fileLength == task.mFileModel.fileLength;
    }

    /**
     * Compares task ids only. Every model built with the FileModel-only constructor has id 0, so
     * such models all match each other.
     */
    public boolean isSameTaskByTaskId(DownloadTaskModel task) {
        return mTaskId == task.mTaskId;
    }

    /**
     * Remote location. For example, filePath "/docs" and fileName "a.pdf" give "/docs/a.pdf".
     */
    public String getSourceFullPath() {
        return new File(mFileModel.filePath, mFileModel.fileName).getPath();
    }

    /**
     * Local destination, built from mLocalPath and the remote file name. It equals mLocalFullPath
     * as set by init.
     */
    public String getTargetFullPath() {
        return new File(mLocalPath.getPath(), mFileModel.fileName).getPath();
    }

    public boolean isWaiting() {
        return this.mStatus == STATUS_WAITING;
    }

    public boolean isNew() {
        return this.mStatus == STATUS_NEW;
    }

    public boolean isRunning() {
        return this.mStatus == STATUS_RUNNING;
    }

    public boolean isPaused() {
        return this.mStatus == STATUS_PAUSED;
    }

    public boolean isComplete() {
        return this.mStatus == STATUS_COMPLETED;
    }

    public boolean isError() {
        return this.mStatus == STATUS_ERROR;
    }

    /**
     * True only for STATUS_RUNNING and STATUS_PAUSED, because they are the values from 3 up to but
     * not including 5.
     */
    public boolean isActive() {
        return STATUS_RUNNING <= this.mStatus && this.mStatus < STATUS_COMPLETED;
    }

    public boolean isInterrupted() {
        return this.mInterruptType == INTERRUPT_INTERRUPTED;
    }

    public boolean isInterrupter() {
        return this.mInterruptType == INTERRUPT_INTERRUPTER;
    }

    @Override
    public String toString() {
        return "DownloadTaskModel{" +
                "PRIORITY_DEFAULT=" + PRIORITY_DEFAULT +
                ", _id=" + _id +
                ", mFileId='" + mFileId + '\'' +
                ", mLocalFullPath=" + mLocalFullPath +
                ", mLocalPath=" + mLocalPath +
                ", mPriority=" + mPriority +
                ", mRecordStatus=" + mRecordStatus +
                ", mLocalStatus=" + mLocalStatus +
                ", mFileModel=" + mFileModel +
                ", mHandle=" + mHandle +
                ", mDelegate=" + mDelegate +
                ", mStatus=" + mStatus +
                ", mSpeed=" + mSpeed +
                ", mProgress=" + mProgress +
                '}';
    }

    /**
     * Orders tasks by mFileId only. The sort is stable, so tasks with equal ids keep their
     * relative order. A null mFileId makes compareTo throw.
     */
    public static void sort(List<DownloadTaskModel> pTaskList) {
        Collections.sort(pTaskList, new DownloadTaskComparator());
    }

    /**
     * Sorts, then walks from the end and drops an element when it is the same task as its left
     * neighbour. Only neighbours are compared, so duplicates separated by another task with the
     * same file id but a different path are both kept. For example, ids [b, a, a] sort to [a, a,
     * b]; at i=1 the second a matches the first and is removed.
     */
    public static void filter(List<DownloadTaskModel> pTaskList){
        sort(pTaskList);
        for (int i = pTaskList.size() - 1; i > 0; i--) {
            DownloadTaskModel from = pTaskList.get(i);
            DownloadTaskModel view = pTaskList.get(i - 1);
            if (from.isSameTask(view)) {
                pTaskList.remove(from);
            }
        }
    }

    /**
     * Compares by file id alone, which is the grouping that filter relies on.
     */
    public static class DownloadTaskComparator implements Comparator<DownloadTaskModel>{
        @Override
        public int compare(DownloadTaskModel obj1,DownloadTaskModel obj2){
            return obj1.mFileId.compareTo(obj2.mFileId);
        }
    }

    /**
     * Creates the schema from the column constants plus the literal FileModel columns, which must
     * stay in step with INSERT_ITEM and createModelFromCursor.
     */
    public static class DownloadFileTableInitializer implements DbInitializer {
        //create table
        private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME +
                " (" +
                COL__ID + " " + TYPE__ID + " PRIMARY KEY AUTOINCREMENT, " +
                COL_TASK_ID + " " + TYPE_TASK_ID + ", " +
                COL_FILEID + " " + TYPE_FILEID + ", " +
                COL_LOCAL_FULL_PATH + " " + TYPE_LOCAL_FULL_PATH + ", " +
                COL_LOCAL_PATH + " " + TYPE_LOCAL_PATH + ", " +
                COL_PRIORITY + " " + TYPE_PRIORITY + ", " +
                COL_RECORD_STATUS + " " + TYPE_RECORD_STATUS + ", " +
                COL_LOCAL_STATUS + " " + TYPE_LOCAL_STATUS + ", " +
                COL_LOCAL_MODIFIED_TIME + " " + TYPE_LOCAL_MODIFIED_TIME + ", " +
                COL_PREST_STATUS + " " + TYPE_PREST_STATUS + ", " +
                "file_type INTEGER, " +
                "node_id VARCHAR(255), " +
                "parent_node_id VARCHAR(255), " +
                "file_length INTEGER, " +
                "last_modify_date INTEGER, " +
                "gcid VARCHAR(255), " +
                "file_name VARCHAR(255), " +
                "file_path VARCHAR(1023), " +
                "share_id VARCHAR(255), " +
                "lan_share_id VARCHAR(255), " +
                "host_id VARCHAR(255), " +
                "mid VARCHAR(255), " +
                "django_id VARCHAR(255) )";

        //drop table
        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

        @Override
        public void createTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_CREATE);
        }

        /**
         * Upgrades by dropping and recreating the table, so all stored download records are lost.
         */
        @Override
        public void upgradeTable(SQLiteDatabase pDb) {
            pDb.execSQL(TABLE_DROP);
            pDb.execSQL(TABLE_CREATE);
        }

        /**
         * Removes all rows but keeps the table.
         */
        @Override
        public void eraseTable(SQLiteDatabase pDb) {
            pDb.delete(TABLE_NAME, null, null);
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
