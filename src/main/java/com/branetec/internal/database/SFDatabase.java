/*
 * Opens the app's SQLite store and provides cursor and count helpers for it. open builds a helper
 * and wraps its writable connection. The helper creates a fresh database by running the version 1,
 * 2 and 3 schema steps in order, and on upgrade runs only the steps newer than the stored version.
 * Each step hands the table work to the data model managers. The close helpers accept null and
 * discard any error, so they fit cleanup code.
 */
package com.branetec.internal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.branetec.internal.datamodel.SFAppStateManager;
import com.branetec.internal.datamodel.SFContactDBManager;
import com.branetec.internal.datamodel.SFISessionManager;
import com.branetec.internal.datamodel.SFImageManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.datamodel.SFProjectManager;
import com.branetec.util.SFLogger;

/**
 * Database specific functions supporting persistence for SDK classes
 *
 */
public class SFDatabase {
    private static final SFLogger sLogger = SFLogger
            .getInstance(SFDatabase.class.getName());

    private final SQLiteDatabase m_database;

    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Throwable t) {
                // ignore
            }
        }
    }

    public static void closeDB(SFDatabase cdb) {
        if (cdb != null) {
            try {
                cdb.close();
                sLogger.debug("Database closed");
            } catch (Throwable t) {
                // ignore
            }
        }
    }
    
    /**
     * Checks isNull first, so a SQL NULL comes back as null rather than whatever getLong yields
     * for it.
     */
    public static Long getNullableLong(final Cursor c, final int idx) {
        if (c.isNull(idx)) {
            return null;
        }
        else {
            return c.getLong(idx);
        }
    }

    public static final long queryNumEntries(SQLiteDatabase db, String table,
            String selection, String[] selectionArgs) {
        // The selection is placed verbatim after WHERE and selectionArgs bind its ? marks; for
        // example, table "orders" with "status=?" and {"done"} counts the rows whose status is
        // done, so it must be a real condition.
        String query = "select count(1) from " + table + " where " + selection;
        return DatabaseUtils.longForQuery(db, query, selectionArgs);
    }
    
    public static String getNullableString(final Cursor c, final int idx) {
        if (c.isNull(idx)) {
            return null;
        }
        else {
            return c.getString(idx);
        }
    }

    /**
     * Each call builds a new helper, which creates or upgrades the schema before returning the
     * writable connection.
     */
    public static SFDatabase open(final Context ctx) {
        sLogger.debug("Opening DB connection");
        SFOpenHelper helper = new SFOpenHelper(ctx);
        return new SFDatabase(helper.getWritableDatabase());
    }

    private SFDatabase(final SQLiteDatabase db) {
        m_database = db;
    }

    public SQLiteDatabase getDatabase() {
        return m_database;
    }

    public void close() {
        m_database.close();
    }

    private static final class SFOpenHelper extends SQLiteOpenHelper {
        private static final int VERSION1 = 1;
        private static final int VERSION2 = 2;
        private static final int VERSION3 = 3;

        private void runV1Schema(final SQLiteDatabase db) {
            sLogger.debug("RunV1Schema...");
            SFOrderManager.runV1Schema(db);
            SFProjectManager.runV1Schema(db);
            SFImageManager.runV1Schema(db);
        }

        private void runV2Schema(final SQLiteDatabase db) {
            sLogger.debug("RunV2Schema...");
            SFOrderManager.runV2Schema(db);
            SFProjectManager.runV2Schema(db);
            SFImageManager.runV2Schema(db);
        }
        
        private void runV3Schema(final SQLiteDatabase db) {
            sLogger.debug("RunV3Schema...");
            SFOrderManager.runV3Schema(db);
            SFISessionManager.runV3Schema(db);
            SFAppStateManager.runV3Schema(db);
            SFContactDBManager.runV3Schema(db);
        }

        /**
         * Version 3 is the current schema level, so an existing file at version 1 or 2 goes
         * through onUpgrade instead of onCreate.
         */
        private SFOpenHelper(final Context context) {
            super(context, "branetec.db", null, VERSION3);
        }

        @Override
        public void onCreate(final SQLiteDatabase db) {
            sLogger.debug("Creating a new DB...");
            // Turns on foreign key enforcement for this connection before the schema steps create
            // their tables.
            db.execSQL("pragma foreign_keys=on");
            runV1Schema(db);
            runV2Schema(db);
            runV3Schema(db);
        }

        @Override
        public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
                final int newVersion) {
            sLogger.debug("Upgrading DB from version " + oldVersion + " to "
                    + newVersion);
            // Each step newer than oldVersion runs once: 1 runs V2 then V3, 2 runs V3, and 3 or
            // any other value changes nothing.
            switch (oldVersion) {
            case VERSION1:
                runV2Schema(db);
                // falls through: a version 1 database also needs the version 3 schema
            case VERSION2:
                runV3Schema(db);
                break;
            default:
                break;
            }
        }
    }
}
