package com.nornevik.android.library.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.nornevik.android.library.model.message.MessageModel;
import com.nornevik.android.library.legacy.NorneVikApp;

public class NornevikDbManager {

    /**
     * Changing the name starts a new, empty database file.
     */
    public static final String DB_NAME = "nornevik_uni_db";
    /**
     * Raising this makes the helper call upgradeTables on existing installs.
     */
    public static final int DB_VERSION = 6;
    /**
     * Read during class init, so NorneVikApp must already exist when this class is first used.
     */
    public static final Context DB_CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * Lazily creates the single manager; synchronized so concurrent first calls get one instance.
     */
    public static synchronized NornevikDbManager getInstance() {
        if (sInstance == null) {
            sInstance = new NornevikDbManager();
        }
        return sInstance;
    }

    /**
     * Create all tables.
     * @param db
     */
    public void createTables(SQLiteDatabase db) {
        MessageModel.createTable(db);
    }

    /**
     * Make upgrade to database.
     *
     * @param db
     */
    public void upgradeTables(SQLiteDatabase db) {
        // TODO: more delicate upgrade.
        MessageModel.upgradeTable(db);
    }

    /**
     * Returns a new helper each call; callers own its lifetime.
     */
    public NornevikDbHelper newDbHelperInstance() {
        return new NornevikDbHelper();
    }

    private NornevikDbManager() {

    }

    private static NornevikDbManager sInstance = null;
}
