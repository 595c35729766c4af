/*
 * Describes one upload (a local source file, a target folder and its transfer state) and holds
 * static helpers that persist such records in the upload_file SQLite table. Only the INSERT_ITEM
 * columns are stored: bindStatement writes them by position and createModelFromCursor reads them
 * back by column name, while status, progress, offset, handle, speed and delegate live only in
 * memory. The synchronized query methods return open cursors that the caller must close. Writes
 * and deletes each run in one transaction that is rolled back and logged on any exception, and an
 * update is a delete followed by a fresh insert.
 */
package com.nornevik.android.library.transfer.upload;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.localfile.LocalFileModel;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.DbUtil;
import com.nornevik.sdk.NornevikTransferAPIDelegate;

import java.io.File;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

public class UploadTaskModel {

    /**
     * The one-argument constructor uses 0, PRIORITY_DEFAULT; the two-argument constructor stores
     * whatever value it is given.
     */
    public static final int PRIORITY_DEFAULT = 0;
    public static final int PRIORITY_INTERRUPT = 10;
    /**
     * Stored in record_status and matched by equality in the query methods; getRecordByLocalPath,
     * getCompletedRecord and queryRecords all look only for RECORD_STATUS_COMPLETE.
     */
    public static final int RECORD_STATUS_WAITING = 0;
    public static final int RECORD_STATUS_ACTIVE = 1;
    public static final int RECORD_STATUS_COMPLETE = 2;
    /**
     * Order matters: the two-argument query keeps only rows with local_status below
     * LOCAL_STATUS_NOT_EXIST, so SYNCED and MODIFIED rows are returned while NOT_EXIST and
     * NOT_RECORDED rows are skipped.
     */
    public static final int LOCAL_STATUS_SYNCED = 0;
    public static final int LOCAL_STATUS_MODIFIED = 1;
    public static final int LOCAL_STATUS_NOT_EXIST = 2;
    public static final int LOCAL_STATUS_NOT_RECORDED = 3;
    /**
     * queryRecords keeps only prest_status below PREST_STATUS_NOT_IN_DOWNLOADLIST, that is
     * PREST_STATUS_ALL; deleteFromDownloadList sets the higher value to hide a row from it without
     * deleting the row.
     */
    public static final int PREST_STATUS_ALL = 0;
    public static final int PREST_STATUS_NOT_IN_DOWNLOADLIST = 1;
    /**
     * Column types used by TABLE_CREATE; the remaining six columns are written with literal names
     * and types there and in INSERT_ITEM.
     */
    public static final String TYPE__ID = "INTEGER";
    public static final String TYPE_FILE_PATH = "VARCHAR(1023)";
    public static final String TYPE_PRIORITY = "INTEGER";
    public static final String TYPE_RECORD_STATUS = "INTEGER";
    public static final String TYPE_LOCAL_STATUS = "INTEGER";
    public static final String TYPE_PREST_STATUS = "INTEGER";
    public static final String COL__ID = "_id";
    public static final String COL_FILE_PATH = "file_path";
    public static final String COL_PRIORITY = "priority";
    public static final String COL_RECORD_STATUS = "record_status";
    public static final String COL_LOCAL_STATUS = "local_status";
    public static final String COL_PREST_STATUS = "prest_status";
    /**
     * isActive tests RUNNING inclusive up to COMPLETED exclusive, so with these values only 3
     * (running) and 4 (paused) count as active; any new value placed between them would change
     * isActive.
     */
    public static final int STATUS_WAITING = 0;
    public static final int STATUS_NEW = 2;
    public static final int STATUS_RUNNING = 3;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_COMPLETED = 5;
    public static final int STATUS_CANCELED = 6;
    public static final int STATUS_ERROR = 7;
    public static final int STATUS_PROGRESS = 100;
    /**
     * init sets INTERRUPT_NORMAL, but a model from the no-argument constructor keeps the default
     * 0, which equals INTERRUPT_INTERRUPTED, so isInterrupted returns true for models loaded by
     * createModelFromCursor.
     */
    public static final int INTERRUPT_INTERRUPTED = 0;
    public static final int INTERRUPT_INTERRUPTER = 1;
    public static final int INTERRUPT_NORMAL = 2;
    public static final String TABLE_NAME = "upload_file";
    public static final int TABLE_VERSION = 2;
    /**
     * Parameter order here is the contract with bindStatement, which binds indexes 1 to 11 in
     * exactly this order; the table name is written as a literal and must stay equal to
     * TABLE_NAME.
     */
    public static final String INSERT_ITEM = "INSERT INTO " + "upload_file" + "(file_path, priority, record_status, "
            + "local_status, prest_status, media_id, type, size, modified_date, name, path) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
    /**
     * DELETE_ITEM_IDENTICAL needs the target folder, local folder and name to match;
     * DELETE_ITEM_BY_FULLPATH matches only the local folder and name, so it removes that file's
     * rows for every target folder at once.
     */
    public static final String DELETE_ITEM_IDENTICAL = "DELETE FROM " + "upload_file" + " WHERE file_path = ? AND path = ? AND name = ?";
    public static final String DELETE_ITEM_BY_FULLPATH = "DELETE FROM " + "upload_file" + " WHERE path = ? AND name = ?";
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("UploadTaskModel");
    public static final UploadFileTableInitializer INITIALIZER = new UploadFileTableInitializer();
    /**
     * Filled from the autoincrement key only when a model is read from a cursor; writeToDb never
     * binds it, so each insert gets a new key and the in-memory value is not updated.
     */
    public int _id;
    /**
     * Target folder, stored in file_path; getTargetFullPath joins it with the local name, and
     * bindStatement and the batch delete call getPath on it, so it must be set before a model is
     * written or deleted.
     */
    public File mPath;
    public int mPriority;
    public int mRecordStatus;
    public int mLocalStatus;
    public int mPrestStatus;
    public LocalFileModel mLocalFileModel;
    /**
     * mDelegate and every field below it are absent from INSERT_ITEM, so they live only in memory
     * and come back as Java defaults when a model is rebuilt from the database.
     */
    public NornevikTransferAPIDelegate mDelegate;
    public int mStatus;
    public double mProgress;
    public long mOffset;
    public long mHandle;
    public boolean isPendingCancel;
    public int mInterruptType;
    public int mSpeed;
    public boolean isBlocking;

    /**
     * Used by createModelFromCursor: it supplies an empty LocalFileModel for the cursor columns to
     * fill, but leaves mPath null and the state fields at 0 instead of calling init.
     */
    public UploadTaskModel() {
        mOffset = 0;
        mLocalFileModel = new LocalFileModel();
    }

    public UploadTaskModel(LocalFileModel pLocalFileModel) {
        init(pLocalFileModel, 0);
    }

    public UploadTaskModel(LocalFileModel pLocalFileModel, int pPriority) {
        init(pLocalFileModel, pPriority);
    }

    /**
     * Sets the starting state for a new task: waiting, not yet recorded, synced, listed, normal
     * interrupt type. mPath is not touched, so a caller must assign it before persisting.
     */
    void init(LocalFileModel pLocalFileModel, int pPriority) {
        mLocalFileModel = pLocalFileModel;
        mPriority = pPriority;
        mStatus = STATUS_WAITING;
        mRecordStatus = RECORD_STATUS_WAITING;
        mLocalStatus = LOCAL_STATUS_SYNCED;
        mPrestStatus = PREST_STATUS_ALL;
        mInterruptType = INTERRUPT_NORMAL;
    }

    /**
     * Reads the cursor's current row, so the caller must first move it onto a row. Columns are
     * found by name, so any column order works, but every column listed must be present, as the
     * full-table queries here provide. A null or empty cursor yields a blank model, never null.
     */
    public static UploadTaskModel createModelFromCursor(Cursor pCursor) {
        UploadTaskModel targetUploadTaskModel = new UploadTaskModel();

        if (null == pCursor || pCursor.getCount() == 0) {
            return targetUploadTaskModel;
        }

        targetUploadTaskModel._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
        targetUploadTaskModel.mPath = new File(pCursor.getString(pCursor.getColumnIndex(COL_FILE_PATH)));
        targetUploadTaskModel.mPriority = pCursor.getInt(pCursor.getColumnIndex(COL_PRIORITY));
        targetUploadTaskModel.mRecordStatus = pCursor.getInt(pCursor.getColumnIndex(COL_RECORD_STATUS));
        targetUploadTaskModel.mLocalStatus = pCursor.getInt(pCursor.getColumnIndex(COL_LOCAL_STATUS));
        targetUploadTaskModel.mPrestStatus = pCursor.getInt(pCursor.getColumnIndex(COL_PREST_STATUS));
        targetUploadTaskModel.mLocalFileModel.mMediaId = pCursor.getString(pCursor.getColumnIndex("media_id"));
        targetUploadTaskModel.mLocalFileModel.mType = pCursor.getInt(pCursor.getColumnIndex("type"));
        targetUploadTaskModel.mLocalFileModel.mSize = pCursor.getLong(pCursor.getColumnIndex("size"));
        targetUploadTaskModel.mLocalFileModel.mModifiedDate = pCursor.getLong(pCursor.getColumnIndex("modified_date"));
        targetUploadTaskModel.mLocalFileModel.mName = pCursor.getString(pCursor.getColumnIndex("name"));
        targetUploadTaskModel.mLocalFileModel.mPath = pCursor.getString(pCursor.getColumnIndex("path"));

        return targetUploadTaskModel;
    }

    /**
     * Binds positions 1 to 11 in INSERT_ITEM order: target path, priority, record status, local
     * status and listing status, then the six LocalFileModel columns. Earlier bindings are not
     * cleared here; writeToDb calls clearBindings before each reuse.
     */
    public static void bindStatement(SQLiteStatement pStatement, UploadTaskModel pUploadTaskModel) {
        DbUtil.bindStringParam(pStatement, 1, pUploadTaskModel.mPath.getPath());
        pStatement.bindLong(2, pUploadTaskModel.mPriority);
        pStatement.bindLong(3, pUploadTaskModel.mRecordStatus);
        pStatement.bindLong(4, pUploadTaskModel.mLocalStatus);
        pStatement.bindLong(5, pUploadTaskModel.mPrestStatus);
        DbUtil.bindStringParam(pStatement, 6, pUploadTaskModel.mLocalFileModel.mMediaId);
        pStatement.bindLong(7, pUploadTaskModel.mLocalFileModel.mType);
        pStatement.bindLong(8, pUploadTaskModel.mLocalFileModel.mSize);
        pStatement.bindLong(9, pUploadTaskModel.mLocalFileModel.mModifiedDate);
        DbUtil.bindStringParam(pStatement, 10, pUploadTaskModel.mLocalFileModel.mName);
        DbUtil.bindStringParam(pStatement, 11, pUploadTaskModel.mLocalFileModel.mPath);
    }

    /**
     * The int status is appended as a literal while the path goes in as a bound argument. Example:
     * query(1, "/t") gives "record_status = 1 AND file_path = ?  AND local_status < 2" with
     * arguments ["/t"], and a null or empty path drops the middle term. All columns are selected,
     * and the open cursor must be closed by the caller. The three query methods share the class
     * lock; the write and delete methods do not take it.
     */
    public static synchronized Cursor query(int pRecordStatus, String pFileId) {

        StringBuilder whereCause = new StringBuilder();
        List<String> whereArgs = new LinkedList<String>();

        whereCause.append(COL_RECORD_STATUS).append(" = ").append(pRecordStatus);

        if (pFileId != null && !pFileId.equals("")) {
            whereCause.append(" AND ").append(COL_FILE_PATH).append(" = ? ");
            whereArgs.add(pFileId);
        }
        whereCause.append(" AND ").append(COL_LOCAL_STATUS).append(" < ").append(LOCAL_STATUS_NOT_EXIST);
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor c = db.query(TABLE_NAME, null, whereCause.toString(), whereArgs.toArray(new String[0]), null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return c;
    }

    /**
     * 查询已完成且未移出列表的记录
     */
    public static synchronized Cursor queryRecords() {

        StringBuilder whereCause = new StringBuilder();

        whereCause.append(COL_RECORD_STATUS).append(" = ").append(RECORD_STATUS_COMPLETE);

        whereCause.append(" AND ").append(COL_PREST_STATUS).append(" < ").append(PREST_STATUS_NOT_IN_DOWNLOADLIST);

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor c = db.query(TABLE_NAME, null, whereCause.toString(), null, null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return c;
    }

    /**
     * Adds no local_status term, so rows whose local file is marked missing are included. Each
     * non-empty argument adds one AND term: (2, null, "/sd/a", "b.jpg") gives "record_status = 2
     * AND path = ?  AND name = ? " with ["/sd/a", "b.jpg"]. With all three strings empty, the
     * status is the only filter.
     */
    public static synchronized Cursor query(int pRecordStatus, String pFileId, String pFileFolderPath, String pFileName) {

        StringBuilder whereCause = new StringBuilder();
        List<String> whereArgs = new LinkedList<String>();

        whereCause.append(COL_RECORD_STATUS).append(" = ").append(pRecordStatus);

        if (pFileId != null && !pFileId.equals("")) {
            whereCause.append(" AND ").append(COL_FILE_PATH).append(" = ? ");
            whereArgs.add(pFileId);
        }

        if (pFileFolderPath != null && !pFileFolderPath.equals("")) {
            whereCause.append(" AND ").append("path").append(" = ? ");
            whereArgs.add(pFileFolderPath);
        }

        if (pFileName != null && !pFileName.equals("")) {
            whereCause.append(" AND ").append("name").append(" = ? ");
            whereArgs.add(pFileName);
        }

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        Cursor c = db.query(TABLE_NAME, null, whereCause.toString(), whereArgs.toArray(new String[0]), null, null, null);
        NornevikDbManager.getInstance().releaseDb();
        return c;
    }

    /**
     * Builds a model for every completed row with this local folder and name, across all target
     * folders, but returns only the first. With no ORDER BY, SQLite decides which row comes first,
     * and the result is null when nothing matches.
     */
    public static UploadTaskModel getRecordByLocalPath(String pFileFolderPath, String pFileName) {

        UploadTaskModel targetLocalFilePathRecord = null;
        LinkedList<UploadTaskModel> targetRecordList = new LinkedList<UploadTaskModel>();

        Cursor c = query(RECORD_STATUS_COMPLETE, null, pFileFolderPath, pFileName);

        while (c.moveToNext()) {
            targetRecordList.add(UploadTaskModel.createModelFromCursor(c));
        }
        c.close();

        if (!targetRecordList.isEmpty()) {
            targetLocalFilePathRecord = targetRecordList.get(0);
        }

        return targetLocalFilePathRecord;
    }

    /**
     * Returns the first completed row matching every non-empty argument, or null when there is
     * none; the cursor is closed in both cases.
     */
    public static UploadTaskModel getCompletedRecord(String pFileId, String pFileFolderPath, String pFileName) {

        UploadTaskModel targetUploadFileRecord = null;

        // Rows are matched on the file_path column by file id, and on local folder and name.
        Cursor c = query(RECORD_STATUS_COMPLETE, pFileId, pFileFolderPath, pFileName);

        if (c.moveToFirst()) {
            targetUploadFileRecord = UploadTaskModel.createModelFromCursor(c);
        }

        c.close();

        return targetUploadFileRecord;
    }

    /**
     * Wraps one model in a list so it goes through the same transactional insert as a batch.
     */
    public static void writeTodb(UploadTaskModel pUploadTaskModel) {
        LinkedList<UploadTaskModel> targetRecordList = new LinkedList<UploadTaskModel>();
        targetRecordList.add(pUploadTaskModel);
        writeToDb(targetRecordList);
    }

    /**
     * Inserts each model as a new row in one transaction, reusing one compiled statement. No
     * existing row is checked, so writing the same model twice leaves two rows. If any insert
     * throws, the error is logged, setTransactionSuccessful is skipped and endTransaction rolls
     * back the whole batch; the exception does not reach the caller. An empty list commits an
     * empty transaction.
     */
    public static void writeToDb(List<UploadTaskModel> pUploadTaskModelList) {

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.beginTransaction();
        try {
            SQLiteStatement sqLiteStatement = db.compileStatement(INSERT_ITEM);
            for (UploadTaskModel uploadTaskModel : pUploadTaskModelList) {
                sqLiteStatement.clearBindings();
                bindStatement(sqLiteStatement, uploadTaskModel);
                sqLiteStatement.execute();
            }
            sqLiteStatement.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        } finally {
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * 按本地文件全路径删除记录
     */
    public static void deleteFromDb(String pFulllPath) {
        File targetPathFile = new File(pFulllPath);
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.beginTransaction();
        try {
            SQLiteStatement sqLiteStatement = db.compileStatement(DELETE_ITEM_BY_FULLPATH);
            sqLiteStatement.clearBindings();
            {
                sqLiteStatement.bindString(1, targetPathFile.getParent());
                sqLiteStatement.bindString(2, targetPathFile.getName());
                sqLiteStatement.execute();
            }
            sqLiteStatement.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        } finally {
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * Single-model form of the batch delete below.
     */
    public static void deleteFromDb(UploadTaskModel pUploadTaskModel) {
        LinkedList<UploadTaskModel> targetRecordList = new LinkedList<UploadTaskModel>();
        targetRecordList.add(pUploadTaskModel);
        deleteFromDb(targetRecordList);
    }

    /**
     * Removes rows matching each model's target path, local folder and name in one transaction,
     * including any duplicate rows that share those three values. A null local folder or name
     * makes bindString throw, which rolls back the whole batch and is only logged.
     */
    public static void deleteFromDb(List<UploadTaskModel> pUploadTaskModelList) {

        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.beginTransaction();
        try {
            SQLiteStatement sqLiteStatement = db.compileStatement(DELETE_ITEM_IDENTICAL);
            for (UploadTaskModel uploadTaskModel : pUploadTaskModelList) {
                sqLiteStatement.clearBindings();
                {
                    sqLiteStatement.bindString(1, uploadTaskModel.mPath.getPath());
                    sqLiteStatement.bindString(2, uploadTaskModel.mLocalFileModel.mPath);
                    sqLiteStatement.bindString(3, uploadTaskModel.mLocalFileModel.mName);

                    sqLiteStatement.execute();
                }
            }
            sqLiteStatement.close();
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, "" + e);
        } finally {
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }

    /**
     * When the flag is true, the rows are deleted outright. When it is false, each model is marked
     * PREST_STATUS_NOT_IN_DOWNLOADLIST and rewritten, so queryRecords stops returning it while the
     * other queries still find it. The false branch changes the caller's model objects in place,
     * and only table rows change here.
     */
    public static void deleteFromDownloadList(List<UploadTaskModel> pUploadTaskModelList, boolean pDeleteLocalFile) {


        if (pDeleteLocalFile == true) {
            deleteFromDb(pUploadTaskModelList);
        } else {

            for (UploadTaskModel eachUploadRecord : pUploadTaskModelList) {
                eachUploadRecord.mPrestStatus = PREST_STATUS_NOT_IN_DOWNLOADLIST;
            }

            updateDbItem(pUploadTaskModelList);
        }
    }

    public static void updateDbItem(UploadTaskModel pUploadTaskModel) {
        LinkedList<UploadTaskModel> targetRecordList = new LinkedList<UploadTaskModel>();
        targetRecordList.add(pUploadTaskModel);
        updateDbItem(targetRecordList);
    }

    /**
     * Deletes the matching rows and then inserts the models again, in two separate transactions.
     * Each rewritten row gets a new _id, and if the insert fails after the delete committed, the
     * rows stay deleted.
     */
    public static void updateDbItem(List<UploadTaskModel> pUploadTaskModelList) {
        deleteFromDb(pUploadTaskModelList);
        writeToDb(pUploadTaskModelList);
    }

    public UploadTaskModel getItemFromDb(UploadTaskModel pUploadTaskModel) {

        return null;
    }

    /**
     * Matches on local folder and name only, ignoring target folder, size and date, so it is
     * looser than isSameTask. The loop keeps scanning after a hit, and an empty collection returns
     * false.
     */
    public static boolean isCollectionContainsTask(Collection<UploadTaskModel> pTaskCollection, UploadTaskModel pTargetTaskModel) {
        boolean isContained = false;

        for (UploadTaskModel uploadTaskModel : pTaskCollection) {
            if (uploadTaskModel.mLocalFileModel.mPath.equals(pTargetTaskModel.mLocalFileModel.mPath)
                    && uploadTaskModel.mLocalFileModel.mName.equals(pTargetTaskModel.mLocalFileModel.mName)) {
                isContained = true;
            }
        }

        return isContained;
    }

    /**
     * Uses the same match rule as isCollectionContainsTask but returns every hit in the
     * collection's iteration order; the list is empty when none match.
     */
    public static LinkedList<UploadTaskModel> getCollectionContainedTask(Collection<UploadTaskModel> pTaskCollection,
                                                                         UploadTaskModel pTargetTaskModel) {
        LinkedList<UploadTaskModel> containedTaskModels = new LinkedList<UploadTaskModel>();

        for (UploadTaskModel uploadTaskModel : pTaskCollection) {
            if (uploadTaskModel.mLocalFileModel.mPath.equals(pTargetTaskModel.mLocalFileModel.mPath)
                    && uploadTaskModel.mLocalFileModel.mName.equals(pTargetTaskModel.mLocalFileModel.mName)) {
                containedTaskModels.add(uploadTaskModel);
            }
        }

        return containedTaskModels;
    }

    /**
     * 判定是否是同一个上传任务
     */
    public boolean isSameTask(LocalFileModel pLocalFileModel) {
        return this.mLocalFileModel.mPath.equals(pLocalFileModel.mPath) && this.mLocalFileModel.mName.equals(pLocalFileModel.mName)
                && this.mLocalFileModel.mSize == pLocalFileModel.mSize && this.mLocalFileModel.mModifiedDate == pLocalFileModel.mModifiedDate;
    }

    /**
     * 判定是否是同一个上传任务
     */
    public boolean isSameTask(UploadTaskModel pUploadTaskModel) {
        return this.mPath.equals(pUploadTaskModel.mPath) && this.mLocalFileModel.mPath.equals(pUploadTaskModel.mLocalFileModel.mPath) &&
                this.mLocalFileModel.mName.equals(pUploadTaskModel.mLocalFileModel.mName)
                && this.mLocalFileModel.mSize == pUploadTaskModel.mLocalFileModel.mSize
                && this.mLocalFileModel.mModifiedDate == pUploadTaskModel.mLocalFileModel.mModifiedDate;
    }

    /**
     * 返回本地源文件全路径
     */
    public String getSourceFullPath() {
        File folderPath = new File(mLocalFileModel.mPath, mLocalFileModel.mName);
        return folderPath.getPath();
    }

    /**
     * 返回云端目标文件全路径
     */
    public String getTargetFullPath() {
        File folderPath = new File(mPath, mLocalFileModel.mName);
        return folderPath.getPath();
    }

    public boolean isWaiting() {
        return mStatus == STATUS_WAITING;
    }

    public boolean isNew() {
        return mStatus == STATUS_NEW;
    }

    public boolean isRunning() {
        return mStatus == STATUS_RUNNING;
    }

    public boolean isPaused() {
        return mStatus == STATUS_PAUSED;
    }

    public boolean isComplete() {
        return mStatus == STATUS_COMPLETED;
    }

    public boolean isError() {
        return mStatus == STATUS_ERROR;
    }

    /**
     * Covers running and paused tasks only; waiting, new, completed, canceled and error are not
     * active.
     */
    public boolean isActive() {
        return mStatus >= STATUS_RUNNING && mStatus < STATUS_COMPLETED;
    }

    public boolean isInterrupted() {
        return mInterruptType == INTERRUPT_INTERRUPTED;
    }

    public boolean isInterrupter() {
        return mInterruptType == INTERRUPT_INTERRUPTER;
    }

    /**
     * Schema hooks for the upload_file table through DbInitializer: create runs TABLE_CREATE,
     * upgrade drops and recreates, and erase removes all rows but keeps the table.
     */
    public static class UploadFileTableInitializer implements DbInitializer {

        /**
         * Column names here must match INSERT_ITEM, the query methods and createModelFromCursor;
         * _id is an autoincrement key that no insert here binds.
         */
        private static final String TABLE_CREATE = "CREATE TABLE " + TABLE_NAME + " (" + COL__ID + " " + TYPE__ID
                + " PRIMARY KEY AUTOINCREMENT, " + COL_FILE_PATH + " " + TYPE_FILE_PATH + ", " + COL_PRIORITY + " " + TYPE_PRIORITY + ", "
                + COL_RECORD_STATUS + " " + TYPE_RECORD_STATUS + ", " + COL_LOCAL_STATUS + " " + TYPE_LOCAL_STATUS + ", " + COL_PREST_STATUS
                + " " + TYPE_PREST_STATUS + ", " + "media_id VARCHAR(255), "
                + "type INTEGER, " + "size INTEGER"
                + ", " + "modified_date INTEGER" + ", " + "name VARCHAR(255)" + ", " + "path VARCHAR(1023)" + " )";

        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;

        @Override
        public void createTable(SQLiteDatabase db) {
            db.execSQL(TABLE_CREATE);
        }

        /**
         * Every stored upload row is lost whenever this runs, since the table is dropped before it
         * is recreated and nothing is copied across.
         */
        @Override
        public void upgradeTable(SQLiteDatabase db) {
            db.execSQL(TABLE_DROP);
            db.execSQL(TABLE_CREATE);
        }

        @Override
        public void eraseTable(SQLiteDatabase db) {
            // A null where clause deletes every row; the table and its schema remain.
            db.delete(TABLE_NAME, null, null);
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
}
