/*
 * Owns the single shared SQLite database. At class load it compares each table's recorded version
 * with its current one and derives the database version from the difference. The helper's
 * callbacks call back here to create or upgrade tables. Callers bracket their work with acquireDb
 * and releaseDb, which pass one token through a one-slot queue. New versions are written to
 * preferences only after the database has first been opened.
 */
package com.nornevik.android.library.common.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.nornevik.android.library.file.model.FileModel;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.message.model.MessageModel;
import com.nornevik.android.library.print.model.PrintPictureModel;
import com.nornevik.android.library.transfer.download.DownloadTaskModel;
import com.nornevik.android.library.transfer.upload.UploadTaskModel;
import com.nornevik.android.library.video.VideoRecordModel;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Database manager
 */
public class NornevikDbManager {

    private static NornevikDbManager sInstance;
    private final static KbLog.LogId LOG_ID = KbLog.getKbLogId("NornevikDbManager");
    /**
     * Read during class initialization, so the application instance must already exist when this
     * class is first loaded.
     */
    public final static Context DB_CONTEXT = NorneVikApp.getInstance().getApplicationContext();
    public static final int MIN_DB_VERSION = 1;
    public static final int MIN_TABLE_VERSION = 0;
    public static final String DB_NAME = "nornevik_uni.db";
    private static Map<String, Integer> sTableHistoryVersMap = new HashMap<String, Integer>();
    /**
     * Declared above the static block so it is already set when the block loops over it. Every
     * table listed here takes part in create, upgrade and erase.
     */
    private static DbInitializer[] INITIALIZER_GROUP = new DbInitializer[]{
            FileModel.INITIALIZER,
            MessageModel.INITIALIZER,
            PrintPictureModel.INITIALIZER,
            VideoRecordModel.INITIALIZER,
            DownloadTaskModel.INITIALIZER,
            UploadTaskModel.INITIALIZER
    };
    public static final int DB_VERSION;
    private static SharedPreferences.Editor sPendingVersEditor;

    static {
        // Example: a stored database version of 4 and two tables whose versions differ from their
        // stored ones give DB_VERSION 6. On a first run nothing is stored, so counting starts at 1
        // and each table whose version is not 0 adds one.
        SharedPreferences sharedPreferences = DB_CONTEXT.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int dbVer = sharedPreferences.getInt(DB_NAME, MIN_DB_VERSION);
        for (DbInitializer dbInitializer : INITIALIZER_GROUP) {
            int tableHistoryVer = sharedPreferences.getInt(dbInitializer.getTableName(), MIN_TABLE_VERSION);
            // Keeps the pre-update versions so upgradeTables knows which tables changed, because
            // the preferences are overwritten once the database is opened.
            sTableHistoryVersMap.put(dbInitializer.getTableName(), tableHistoryVer);
            if (tableHistoryVer != dbInitializer.getTableVersion()) {
                editor.putInt(dbInitializer.getTableName(), dbInitializer.getTableVersion());
                dbVer++;
            }
        }
        editor.putInt(DB_NAME, dbVer);
        // Held rather than applied, so if the process ends before the database opens, the next
        // load recomputes the same versions.
        sPendingVersEditor = editor;
        DB_VERSION = dbVer;
    }

    /**
     * Locks on the class, not on the instance, so it does not wait on a thread that is blocked in
     * acquireDb.
     */
    public static synchronized NornevikDbManager getInstance() {
        if (null == sInstance) {
            sInstance = new NornevikDbManager();
        }
        return sInstance;
    }

    private NornevikDbHelper mHelper;
    private SQLiteDatabase mDb;

    /**
     * Holds a single token, so only one caller at a time has access to the database
     */
    private BlockingQueue<Object> mQueue;
    private Object emptyObject;

    /**
     * Manager construnction method
     */
    private NornevikDbManager() {
        mHelper = new NornevikDbHelper();
        // The queue has capacity one and gets one token. take empties it, and the next acquireDb
        // waits until releaseDb puts the token back.
        mQueue = new LinkedBlockingQueue<Object>(1);
        emptyObject = new Object();
        mQueue.add(emptyObject);
        KbLog.debug(LOG_ID, "NornevikDbManager(), init-add");
    }

    /**
     * Execute table building operation
     */
    public void createTables(SQLiteDatabase db) {
        createTable(db, INITIALIZER_GROUP);
    }

    /**
     * Execute table upgrade operation
     */
    public void upgradeTables(SQLiteDatabase db) {
        for (DbInitializer dbInitializer : INITIALIZER_GROUP) {
            // The static block put every table name into the map, so the unboxing here always
            // finds a value. Only tables whose version changed are upgraded.
            if (dbInitializer.getTableVersion() != sTableHistoryVersMap.get(dbInitializer.getTableName())) {
                upgradeTable(db, dbInitializer);
            }
        }
    }


    /**
     * Execute table deletion operation
     */
    public void eraseTables() {
        // Uses getDb directly, which neither takes nor returns the queue token.
        eraseTable(getDb(), INITIALIZER_GROUP);
    }

    /**
     * Acquire database instance
     */
    protected SQLiteDatabase getDb() {
        if (mDb == null) {
            // Opening may run onCreate or onUpgrade, which call getInstance; the instance already
            // exists by this point.
            mDb = mHelper.getWritableDatabase();
            // Store the new versions only after the helper has opened the database and run any upgrade.
            sPendingVersEditor.apply();
        }
        return mDb;
    }

    /**
     * Acquire operation permissions when you can execute database operations
     */
    public synchronized SQLiteDatabase acquireDb() {
        try {
            // The method holds the instance lock while it is blocked in take, so other acquireDb
            // callers queue behind it.
            mQueue.take();
            KbLog.debug(LOG_ID, "acquireDb(), take");
        } catch (InterruptedException e) {
            KbLog.error(LOG_ID, "acquireDb(): " + e);
        }
        return getDb();
    }

    /**
     * Release operation permissions after the database operations are done
     */
    public void releaseDb() {
        try {
            // releaseDb is not synchronized, so it can run while another thread waits in acquireDb
            // holding the instance lock.
            mQueue.put(emptyObject);
            KbLog.debug(LOG_ID, "releaseDb(), put");
        } catch (InterruptedException e) {
            KbLog.error(LOG_ID, "releaseDb(): " + e);
        }
    }

    /**
     * Create table implementation
     */
    private static void createTable(SQLiteDatabase db, DbInitializer... initializers) {
        // Null arrays and null entries are skipped, and upgradeTable and eraseTable use the same
        // guard.
        if (initializers != null) {
            for (DbInitializer initializer : initializers) {
                if (initializer != null) {
                    initializer.createTable(db);
                }
            }
        }
    }

    /**
     * Update table implementation
     */
    private static void upgradeTable(SQLiteDatabase db, DbInitializer... initializers) {
        if (initializers != null) {
            for (DbInitializer initializer : initializers) {
                if (initializer != null) {
                    initializer.upgradeTable(db);
                }
            }
        }
    }

    /**
     * Delete table implementation
     */
    private static void eraseTable(SQLiteDatabase db, DbInitializer... initializers) {
        if (initializers != null) {
            for (DbInitializer initializer : initializers) {
                if (initializer != null) {
                    initializer.eraseTable(db);
                }
            }
        }
    }

}
