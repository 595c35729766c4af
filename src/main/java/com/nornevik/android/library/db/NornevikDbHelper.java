/*
 * SQLiteOpenHelper whose lifecycle callbacks all delegate to the NornevikDbManager singleton: a
 * fresh database gets createTables, and any version change, up or down, gets upgradeTables.
 */
package com.nornevik.android.library.db;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class NornevikDbHelper  extends SQLiteOpenHelper {

    public NornevikDbHelper() {
        // Name, version and context all come from NornevikDbManager, so bumping DB_VERSION there
        // triggers onUpgrade.
        super(NornevikDbManager.DB_CONTEXT, NornevikDbManager.DB_NAME, null, NornevikDbManager.DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        NornevikDbManager.getInstance().createTables(sqLiteDatabase);
    }

    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        NornevikDbManager.getInstance().upgradeTables(sqLiteDatabase);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Downgrades reuse the upgrade path; without this override, SQLiteOpenHelper's default
        // onDowngrade throws when DB_VERSION goes below the stored version.
        NornevikDbManager.getInstance().upgradeTables(db);
    }
}
