/*
 * Shared ORMLite helper for the file database. getInstance hands out one process-wide instance and
 * counts callers, and close clears the instance and cached DAO only when that count reaches zero.
 * Creating the schema also inserts a root directory row. Any schema version change drops the file
 * table and rebuilds it, discarding stored rows.
 */
package com.nornevik.android.library.model.file;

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

public class FileDbHelper extends OrmLiteSqliteOpenHelper {

	private static final KbLog.LogId LOG_ID = KbLog.getKbLogId(FileDbHelper.class.getSimpleName());
	
	private static final String DATABASE_NAME = "filemodel.db";
	private static final int DATABASE_VERSION = 4;
	/**
	 * Number of outstanding getInstance calls; each must be matched by one close.
	 */
	private static final AtomicInteger sCounter = new AtomicInteger(0);
	private static FileDbHelper sInstance;
	
	private Dao<FileModel, Integer> mDao = null;

	private FileDbHelper(Context pContext) {
		super(pContext, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	public static synchronized FileDbHelper getInstance(Context pContext){

		if(sInstance == null){
			sInstance = new FileDbHelper(pContext);
		}
		// Counted on every call, including calls that reuse the existing instance.
		sCounter.incrementAndGet();
		return sInstance;
	}



	@Override
	public void onCreate(SQLiteDatabase pSQLiteDatabase,
			ConnectionSource pConnectionSource) {

		try {
			TableUtils.createTable(pConnectionSource, FileModel.class);
			insertRoot();
		} catch (SQLException e) {
			KbLog.error(LOG_ID, "onCreate() failure: " + e);
			throw new RuntimeException(e);
		}
		
	}


	@Override
	public void onUpgrade(SQLiteDatabase pSQLiteDatabase,
			ConnectionSource pConnectionSource, int pOldVersion, int pNewVersion) {

		try {
			TableUtils.dropTable(pConnectionSource, FileModel.class, true);
			// Rebuilding through onCreate inserts the root row again after the drop.
			onCreate(pSQLiteDatabase, pConnectionSource);
		} catch (SQLException e) {
			KbLog.error(LOG_ID, "onUpgrade() failure: " + e);
			throw new RuntimeException(e);
		}
	}
	
	public synchronized Dao<FileModel, Integer> getDao() {
		if (mDao == null) {
			try {
				mDao = getDao(FileModel.class);
			} catch (SQLException e) {
				KbLog.error(LOG_ID, "getBannerDao() failure: " + e);
				throw new RuntimeException(e);
			}
		}
		return mDao;
	}
	
	protected void insertRoot() throws SQLException{
		// Fills mDao, which the create call below relies on.
		getDao();
		FileModel fileModel = new FileModel();
		// The root's node ID is the fingerprint of the path separator string, and its parent ID is
		// "0".
		fileModel.nodeID = CommonUtil.computeFingerprint(File.separator);
		fileModel.parentNodeID = "0";
		fileModel.fileName = "root";
		fileModel.fileType = FileModel.DIR;
		fileModel.gcid = "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF";
		fileModel.fileLength = 0L;
		fileModel.lastModifyDate = 0;
		
		mDao.create(fileModel);
	}
	
	@Override
	public void close() {

		// Only the close that balances the last getInstance call drops the references; the
		// superclass close is not called here.
		if(sCounter.decrementAndGet() == 0){
			mDao = null;
			sInstance = null;
		}
	}

}
