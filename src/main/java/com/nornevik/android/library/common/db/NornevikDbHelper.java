/*
 * SQLiteOpenHelper whose context, name and version come from NornevikDbManager, and whose
 * lifecycle callbacks hand table work back to that manager.
 */
package com.nornevik.android.library.common.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NornevikDbHelper extends SQLiteOpenHelper {

    public NornevikDbHelper() {
        // DB_VERSION is computed in NornevikDbManager's static block, so that class is loaded first.
        super(NornevikDbManager.DB_CONTEXT, NornevikDbManager.DB_NAME, null, NornevikDbManager.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        NornevikDbManager.getInstance().createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // The old and new versions are ignored; the manager decides table by table from its
        // recorded table versions.
        NornevikDbManager.getInstance().upgradeTables(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Overriding this stops a lower version from raising the helper's default exception, and
        // the per-table upgrade path runs instead.
        NornevikDbManager.getInstance().upgradeTables(db);
    }
}
