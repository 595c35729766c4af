/*
 * Stores one playback-time row per video in the video_record SQLite table, keyed by a django id, a
 * gcid, or both. getModel or getByDjIdOrGcid fill an instance from the first matching row, and
 * leave only the ids set when nothing matches. save replaces matching rows by deleting and then
 * inserting inside a transaction. Database access goes through NornevikDbManager's acquireDb and
 * releaseDb pair. The nested initializer creates the table, and on upgrade it drops and recreates
 * the table, so stored rows are lost.
 */
package com.nornevik.android.library.video;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.nornevik.android.library.common.db.DbInitializer;
import com.nornevik.android.library.common.db.NornevikDbManager;
import com.nornevik.android.library.log.KbLog;

public class VideoRecordModel {
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("VideoRecordModel");
    public static VideoRecordTableInitializer INITIALIZER = new VideoRecordTableInitializer();
    public static final String COL__ID = "_id";
    public static final String COL_PLAY_TIME = "play_time";
    public static final String COL_DJANGO_ID = "django_id";
    public static final String COL_GCID = "gcid";
    
    public static final String TYPE__ID = "INTEGER";
    public static final String TYPE_PLAY_TIME = "VARCHAR(127)";
    public static final String TYPE_DJANGO_ID = "VARCHAR(255)";
    public static final String TYPE_GCID = "VARCHAR(255)";
    
    public static final String TABLE_NAME = "video_record";
    public static final int TABLE_VERSION = 2;
    
    
    public int _id;
    public String playTime;
    public String djangId;
    public String gcid;
    /**
     * Both ids are combined with OR, so a row sharing either id counts as a match; the
     * single-column forms are used when one id is null.
     */
    private static final String SELECTION = "django_id = ?  OR gcid = ? ";
    private static final String SELECTION_BY_DJ_ID = "django_id = ? ";
    private static final String SELECTION_BY_GCID = "gcid = ? ";
    
    public VideoRecordModel(){
        
    }
    
    public VideoRecordModel(VideoRecordModel pModel) {
        copy(pModel);
    }
    
    public void copy(VideoRecordModel pModel) {
        this._id = pModel._id;
        this.playTime = pModel.playTime;
        this.djangId = pModel.djangId;
        this.gcid = pModel.gcid;
    }
    
    public static VideoRecordModel createModelFromCursor(Cursor pCursor) {
        VideoRecordModel model = new VideoRecordModel();
        // A null or empty cursor yields a blank model with _id 0 and null strings; otherwise the
        // cursor must already be positioned on a row.
        if (pCursor == null || pCursor.getCount() == 0) return model;
        model._id = pCursor.getInt(pCursor.getColumnIndex(COL__ID));
        model.playTime = pCursor.getString(pCursor.getColumnIndex(COL_PLAY_TIME));
        model.djangId = pCursor.getString(pCursor.getColumnIndex(COL_DJANGO_ID));
        model.gcid = pCursor.getString(pCursor.getColumnIndex(COL_GCID));
        
        return model;
    }
    
    /**
     * _id is left out so that the AUTOINCREMENT key assigns a fresh value on each insert.
     */
    public ContentValues toContentValues() {
        ContentValues v = new ContentValues();
        v.put(COL_PLAY_TIME, playTime);
        v.put(COL_DJANGO_ID, djangId);
        v.put(COL_GCID, gcid);
        return v;
    }
    
    public void getByDjIdOrGcid() {
        // A null id cannot match any row, so it is left out of the query.
        if (djangId == null && gcid == null) return;
        String selection = SELECTION;
        String[] args = new String[] { djangId, gcid };
        // Example: djangId "a" with gcid null narrows the query to "django_id = ?" with args
        // {"a"}, so no null is passed as a bind argument.
        if (gcid == null) {
            selection = SELECTION_BY_DJ_ID;
            args = new String[] { djangId };
        } else if (djangId == null) {
            selection = SELECTION_BY_GCID;
            args = new String[] { gcid };
        }
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        try {
            Cursor c = db.query(TABLE_NAME, null, selection, args, null, null, null);
            if (c.moveToFirst()) {
                // Only the first matching row is copied, and the copy overwrites both ids with
                // that row's values, which may differ from the lookup ids when only one of them
                // matched.
                copy(createModelFromCursor(c));
            }
            c.close();
        } finally {
            NornevikDbManager.getInstance().releaseDb();
        }
    }
    
    /**
     * Synchronized on the class, so concurrent static lookups run one at a time; direct instance
     * calls to getByDjIdOrGcid or save do not take this lock.
     */
    public static synchronized VideoRecordModel getModel(String pDjangoId, String pGcid) {
        VideoRecordModel model = new VideoRecordModel();
        model.djangId = pDjangoId;
        model.gcid = pGcid;
        model.getByDjIdOrGcid();
        return model; 
    }
    
    /**
     * Delete and insert run in one transaction, so a failure in either leaves the earlier rows in
     * place; exceptions are only logged, not rethrown.
     */
    public void save() {
        SQLiteDatabase db = NornevikDbManager.getInstance().acquireDb();
        db.beginTransaction();
        try {
            if (gcid == null) {
                db.delete(TABLE_NAME, SELECTION_BY_DJ_ID, new String[] { djangId });
            } else if (djangId == null) {
                db.delete(TABLE_NAME, SELECTION_BY_GCID, new String[] { gcid });
            } else {
                db.delete(TABLE_NAME, SELECTION, new String[] { djangId, gcid });
            }
            db.insert(TABLE_NAME, null, toContentValues());
            // Without this flag endTransaction rolls everything back, which is what happens when
            // the catch path runs.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            KbLog.error(LOG_ID, e + "");
        } finally {
            db.endTransaction();
        }
        NornevikDbManager.getInstance().releaseDb();
    }
    
    public static class VideoRecordTableInitializer implements DbInitializer{

        private static final String TABLE_CREATE =
                "CREATE TABLE " + TABLE_NAME +
                " (" + 
                COL__ID + " " + TYPE__ID + " PRIMARY KEY AUTOINCREMENT, " +
                COL_PLAY_TIME + " " + TYPE_PLAY_TIME + ", " +
                COL_DJANGO_ID + " " + TYPE_DJANGO_ID + ", " +
                COL_GCID + " " + TYPE_GCID +
                " )";
        private static final String TABLE_DROP = "DROP TABLE IF EXISTS " + TABLE_NAME;
        
        @Override
        public void createTable(SQLiteDatabase pDatabase) {
            pDatabase.execSQL(TABLE_CREATE);
        }

        @Override
        public void upgradeTable(SQLiteDatabase pDatabase) {
            pDatabase.execSQL(TABLE_DROP);
            pDatabase.execSQL(TABLE_CREATE);
        }

        @Override
        public void eraseTable(SQLiteDatabase pDatabase) {
            // Removes all rows but keeps the table and its schema.
            pDatabase.delete(TABLE_NAME, null, null);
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
