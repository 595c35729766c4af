/*
 * ORMLite entity for rows of the file table. Each row describes one file or directory by node and
 * parent node IDs, size, timestamps and share-related fields. Rows are read back either by copying
 * a Cursor row into a new instance, or through two query helpers that return raw Cursors from the
 * shared FileDbHelper. One helper filters by path, type and excluded names through the ORMLite
 * query builder, and the other filters by path and file-name suffixes through plain SQL. Both sort
 * directories ahead of files, because DIR (1) is greater than FILE (0) under descending order.
 */
package com.nornevik.android.library.model.file;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.DatabaseTable;
import com.nornevik.android.library.log.KbLog;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

@DatabaseTable(tableName = "file")
public class FileModel {

	/**
	 * Type codes stored in file_type are FILE = 0 and DIR = 1. ALL (2) acts as a query selector
	 * that applies no type filter.
	 */
	public final static int FILE = 0;
	public final static int DIR = FILE + 1;
	public final static int ALL = DIR + 1;

	private final static KbLog.LogId LOG_ID = KbLog.getKbLogId(FileModel.class
			.getSimpleName());

	/**
	 * Column names used by the annotations, the Cursor reader and both query helpers.
	 */
	public final static String COL__ID = "_id";
	public final static String COL_FILE_TYPE = "file_type";
	public final static String COL_NODE_ID = "node_id";
	public final static String COL_PARENT_NODE_ID = "parent_node_id";
	public final static String COL_FILE_LENGTH = "file_length";
	public final static String COL_LAST_MODIFY_DATE = "last_modify_date";
	public final static String COL_GCID = "gcid";
	public final static String COL_FILE_NAME = "file_name";
	public final static String COL_FILE_PATH = "file_path";
	public final static String COL_SHARE_ID = "share_id";
	public final static String COL_LAN_SHARE_ID = "lan_share_id";
	public final static String COL_HOST_ID = "host_id";
	public final static String COL_M_ID = "mid";
	public final static String COL_DJANGO_ID = "django_id";

	@DatabaseField(columnName = COL__ID, generatedId = true)
	public int _id;
	@DatabaseField(columnName = COL_FILE_TYPE)
	public int fileType;
	@DatabaseField(columnName = COL_NODE_ID)
	public String nodeID;
	@DatabaseField(columnName = COL_PARENT_NODE_ID)
	public String parentNodeID;
	@DatabaseField(columnName = COL_FILE_LENGTH)
	public long fileLength;
	@DatabaseField(columnName = COL_LAST_MODIFY_DATE)
	public long lastModifyDate;
	@DatabaseField(columnName = COL_GCID)
	public String gcid;
	@DatabaseField(columnName = COL_FILE_NAME)
	public String fileName = "";
	@DatabaseField(columnName = COL_FILE_PATH)
	public String filePath;
	@DatabaseField(columnName = COL_SHARE_ID)
	public String shareId;
	@DatabaseField(columnName = COL_LAN_SHARE_ID)
	public String lanShareId;
	@DatabaseField(columnName = COL_HOST_ID)
	public String hostId;
	@DatabaseField(columnName = COL_M_ID)
	public String mId;
	@DatabaseField(columnName = COL_DJANGO_ID)
	public String djangoid;

	public boolean isDir() {
		return (fileType == DIR);
	}

	public String toString() {
		StringBuilder temp = new StringBuilder();
		temp.append("FileInfo{");
		temp.append("_id=");
		temp.append(_id);
		temp.append(", fileType=");
		temp.append(fileType);
		temp.append(", nodeID='");
		temp.append(nodeID);
		temp.append("'");
		temp.append(", parentNodeID='");
		temp.append(parentNodeID);
		temp.append("'");
		temp.append(", fileLength=");
		temp.append(fileLength);
		temp.append(", lastModifyDate=");
		temp.append(lastModifyDate);
		temp.append(", gcid='");
		temp.append(gcid);
		temp.append("'");
		temp.append(", fileName='");
		temp.append(fileName);
		temp.append("'");
		temp.append(", filePath='");
		temp.append(filePath);
		temp.append("'");
		temp.append(", shareId='");
		temp.append(shareId);
		temp.append("'");
		temp.append(", lanShareId=");
		temp.append(lanShareId);
		temp.append(", hostId=");
		temp.append(hostId);
		temp.append(", mId=");
		temp.append(mId);
		temp.append(", djangoid='");
		temp.append(djangoid);
		temp.append("'}");
		return temp.toString();
	}

	/**
	 * Reads the row the Cursor is currently positioned on, so the caller must move it first. A
	 * null or empty Cursor yields a blank model with ID 0 and type FILE rather than null.
	 */
	public static FileModel createFileModelFromCursor(Cursor pCursor) {
		FileModel fileModel = new FileModel();
		if (pCursor == null || pCursor.getCount() == 0) {
			return fileModel;
		}
		fileModel._id = pCursor.getInt(pCursor.getColumnIndex(FileModel.COL__ID));
		fileModel.fileType = pCursor.getInt(pCursor
				.getColumnIndex(FileModel.COL_FILE_TYPE));
		fileModel.nodeID = pCursor
				.getString(pCursor.getColumnIndex(FileModel.COL_NODE_ID));
		fileModel.parentNodeID = pCursor.getString(pCursor
				.getColumnIndex(FileModel.COL_PARENT_NODE_ID));
		fileModel.fileLength = pCursor.getLong(pCursor
				.getColumnIndex(FileModel.COL_FILE_LENGTH));
		fileModel.lastModifyDate = pCursor.getLong(pCursor
				.getColumnIndex(FileModel.COL_LAST_MODIFY_DATE));
		fileModel.gcid = pCursor.getString(pCursor.getColumnIndex(FileModel.COL_GCID));
		fileModel.fileName = pCursor.getString(pCursor
				.getColumnIndex(FileModel.COL_FILE_NAME));
		fileModel.filePath = pCursor.getString(pCursor
				.getColumnIndex(FileModel.COL_FILE_PATH));
		fileModel.shareId = pCursor.getString(pCursor
				.getColumnIndex(FileModel.COL_SHARE_ID));
		fileModel.lanShareId = pCursor.getString(pCursor
				.getColumnIndex(FileModel.COL_LAN_SHARE_ID));
		fileModel.hostId = pCursor.getString(pCursor
                .getColumnIndex(FileModel.COL_HOST_ID));
		fileModel.mId = pCursor.getString(pCursor
                .getColumnIndex(FileModel.COL_M_ID));
		fileModel.djangoid = pCursor.getString(pCursor
                .getColumnIndex(FileModel.COL_DJANGO_ID));

		return fileModel;
	}

	public static Cursor createCursorFromDB(Context pContext, String pCollectionID, int pType,
			String pColName, boolean pIsASC, String... pFilteredNameArr) {
		Dao<FileModel, Integer> dao = FileDbHelper.getInstance(pContext)
				.getDao();
		QueryBuilder<FileModel, Integer> queryBuilder = dao.queryBuilder();
		try {
			// Every query is restricted to rows whose file_path equals pCollectionID, and the type
			// and name conditions are ANDed onto that.
			Where<FileModel, Integer> where = queryBuilder.where().eq(
					FileModel.COL_FILE_PATH, pCollectionID);
			// FILE or DIR adds a file_type match, while ALL or any other value leaves the type
			// unfiltered. For example, pType 1 yields file_path = ? AND file_type = 1.
			switch (pType) {
			case FILE:
			case DIR:
				where = where.and().eq(FileModel.COL_FILE_TYPE, pType);
				break;
			case ALL:
			default:
				break;
			}
			if (pFilteredNameArr != null) {
				// Each name adds AND NOT file_name = name, so passing "a" and "b" excludes exactly
				// those two names.
				for (String name : pFilteredNameArr) {
					where = where.and().not()
							.eq(FileModel.COL_FILE_NAME, name);
				}
			}
			// 先按文件类型排, 文件夹排前面
			queryBuilder.orderByRaw(FileModel.COL_FILE_TYPE + " desc, "
					+ pColName + " COLLATE LOCALIZED "
					+ (pIsASC ? " asc" : " desc"));

			// Prepares the filter and the raw ordering set above. pColName was inserted into that
			// ordering text as is, so it must name a column, and LOCALIZED is Android's
			// locale-aware collation.
			PreparedQuery<FileModel> prepareQuery = queryBuilder.prepare();
			// The Cursor handed back is this iterator's own raw result, so closing that Cursor is
			// the caller's job.
			CloseableIterator<FileModel> iterator = dao.iterator(prepareQuery);
			AndroidDatabaseResults results = (AndroidDatabaseResults) iterator
					.getRawResults();
			return results.getRawCursor();
		} catch (SQLException e) {
			// On a query failure the error is logged and null is returned, so callers must handle
			// a null Cursor.
			KbLog.error(LOG_ID, "createCursorFromDB() exception: " + e);
		}
		return null;
	}

	public static Cursor createImageCursorFromDB(Context pContext,
			String pCollectionID, String pColName, boolean pIsASC,
			String... pImageSuffix) {
		// Builds plain SQL instead of using the ORMLite builder, in the form file_path = ? AND
		// (file_name LIKE ? OR ...), with each suffix bound as %suffix. For example, suffixes .jpg
		// and .png give two LIKE terms that match names ending in either.
		SQLiteDatabase db = FileDbHelper.getInstance(pContext)
				.getReadableDatabase();
		List<String> selectionArgs = new ArrayList<String>();
		StringBuilder selection = new StringBuilder();
		selection.append(FileModel.COL_FILE_PATH).append(" = ? AND ");
		// String.valueOf turns a null pCollectionID into the text "null" rather than a null
		// argument.
		selectionArgs.add(String.valueOf(pCollectionID));
		StringBuilder bulder = new StringBuilder();
		if (pImageSuffix != null) {
			for (String s : pImageSuffix) {
				if (bulder.length() > 0) {
					bulder.append(" OR ");
				}
				bulder.append(FileModel.COL_FILE_NAME).append(" LIKE ?");
				selectionArgs.add("%" + s);

			}
		}

		// The parentheses keep the OR terms grouped under the single path condition.
		selection.append("(").append(bulder).append(")");

		// Uses the same table and ordering as createCursorFromDB, with directories first and then
		// pColName in locale collation. The caller closes the returned Cursor.
		return db.query(
				"file",
				null,
				selection.toString(),
				selectionArgs.toArray(new String[selectionArgs.size()]),
				null,
				null,
				FileModel.COL_FILE_TYPE
						+ " desc, "
						+ pColName
						+ " COLLATE LOCALIZED "
						+ (pIsASC ? " asc" : " desc"));
	}
}
