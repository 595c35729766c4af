/*
 * ORMLite SQLite helper that owns the "printpicturemodel.db" database and its print_picture table.
 * One shared instance is handed out by getInstance, which counts callers. close counts them down
 * and drops the instance and the cached DAO when the count reaches zero, so a later getInstance
 * builds a fresh helper. Schema creation and upgrades go through TableUtils, and getDao lazily
 * caches the DAO used for inserts, deletes and counts.
 */
package com.nornevik.android.library.print;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.util.CommonUtil;

import java.io.File;
import java.sql.SQLException;
import java.util.concurrent.atomic.AtomicInteger;

public class PrintPictureDbHelper extends OrmLiteSqliteOpenHelper {
    private static final KbLog.LogId LOG_ID = KbLog.getKbLogId("PrintPictureDbHelper");

    private static final String DATABASE_NAME = "printpicturemodel.db";

    private static final int DATABASE_VERSION = 1;

    /**
     * Number of getInstance calls not yet matched by close.
     */
    private static final AtomicInteger sCounter = new AtomicInteger(0);

    private static PrintPictureDbHelper sInstance;

    private Dao<PrintPictureModel, Integer> mDao = null;

    private PrintPictureDbHelper(Context pContext) {
        super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static synchronized PrintPictureDbHelper getInstance(Context pContext) {
        if (null == sInstance) {
            sInstance = new PrintPictureDbHelper(pContext);
        }
        // Incremented on every call, not only on creation, so each caller is counted once toward
        // the matching close.
        sCounter.incrementAndGet();
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase pDb, ConnectionSource pSource) {
        try {
            TableUtils.createTable(pSource, PrintPictureModel.class);
        } catch (SQLException e) {
            KbLog.error(LOG_ID, "onCreate() failure: " + e);
            // Rethrown unchecked because the overridden method cannot declare SQLException.
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onUpgrade(
        SQLiteDatabase pDb, ConnectionSource pSource, int pOldVersion, int pNewVersion) {
        try {
            // Upgrading drops the table with all its rows and rebuilds it empty. The true flag
            // ignores errors if the table does not exist.
            TableUtils.dropTable(pSource, PrintPictureModel.class, true);
            onCreate(pDb, pSource);
        } catch (SQLException e) {
            KbLog.error(LOG_ID, "onUpgrade() failure: " + e);
            throw new RuntimeException(e);
        }
    }

    public synchronized Dao<PrintPictureModel, Integer> getDao() {
        if (mDao == null) {
            try {
                mDao = getDao(PrintPictureModel.class);
            } catch (SQLException e) {
                KbLog.error(LOG_ID, "getBannerDao() failure: " + e);
                throw new RuntimeException(e);
            }
        }
        return mDao;
    }

    /**
     * Adds a directory row named "root". Its node id is a fingerprint of the path separator and
     * its parent id is "0".
     */
    protected void insertRoot() throws SQLException {
        // Ensures mDao is set before create is called on it.
        getDao();
        PrintPictureModel root = new PrintPictureModel();
        root.nodeID = CommonUtil.computeFingerprint(File.separator);
        root.parentNodeID = "0";
        root.fileName = "root";
        root.fileType = PrintPictureModel.DIR;
        root.gcid = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
        root.fileLength = 0;
        root.lastModifyDate = 0;
        mDao.create(root);
    }

    @Override
    public void close() {
        // Only the close that brings the count to zero clears the shared state. Earlier closes
        // leave it in place.
        if (sCounter.decrementAndGet() == 0) {
            mDao = null;
            sInstance = null;
        }
    }

    public void clearTable() {
        try {
            TableUtils.clearTable(getConnectionSource(), PrintPictureModel.class);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

}
