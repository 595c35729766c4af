/*
 * Exposes one SQLite database as a content provider. Each URI path maps through sURIMatcher to an
 * int code: the bits above 12 index TABLE_NAMES, and the low bits tell a whole-table URI (0) from
 * a single-row URI (1), so query, insert, update and delete share one switch shape and one table
 * lookup. query, insert, update, delete and applyBatch all get the database from getDatabase,
 * which opens it lazily and caches it in the static mDatabase. DatabaseHelper builds the schema
 * for a new file and migrates older versions step by step in onUpgrade. Static helpers wipe all
 * tables, or copy the database file to and from a backup directory, dropping the cached handle
 * before a restore.
 */
package com.nornevik.android.library.legacy.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.Const;
import com.nornevik.cloud.log.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * query, insert, update, delete and getType each throw IllegalArgumentException for an unmatched
 * URI before any table lookup, so the -1 of UriMatcher.NO_MATCH never becomes an array index.
 */
public class NornevikProvider extends ContentProvider {
	/**
	 * Every URI registered in the static block uses this authority, so a URI with any other
	 * authority matches nothing and is rejected.
	 */
	final public static String NORNEVIK_AUTHORITY = "com.nornevik.wp.provider";
	private final static String TAG = "NornevikProvider";

	/**
	 * Filled once in the static initializer and only read afterwards; every code it returns
	 * carries its table index in the bits above BASE_SHIFT.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	/**
	 * Shared by all provider instances and by the static helpers; it is null until the first
	 * getDatabase call, and null again after dispose.
	 */
	private static SQLiteDatabase mDatabase;
	private static final String DATABASE_NAME = "nornevik.db";
	/**
	 * On open, SQLiteOpenHelper compares this with the version stored in the file: a new file runs
	 * onCreate, and a lower stored version runs onUpgrade. Raising it needs a new oldVersion block
	 * in onUpgrade and the same columns in the matching create statement.
	 */
	public final static int DATABASE_VERSION = 19;

	/**
	 * Code 0 and index 0 of TABLE_NAMES; this table also holds the root row written by
	 * installRootFile.
	 */
	private final static String DATABASE_TABLE_FILE = "fl";
	private final static int NORNEVIK_FILE = 0;
	private final static int NORNEVIK_FILE_BASE = NORNEVIK_FILE;
	/**
	 * Adding 1 leaves the upper bits unchanged, so NORNEVIK_FILE_ID >> 12 is still 0. The same holds
	 * for every *_ID below, since 1 is far below 4096.
	 */
	private final static int NORNEVIK_FILE_ID = NORNEVIK_FILE_BASE + 1;

	/*
	 * 该数据表废弃。
	 */
	@Deprecated
	private final static String DATABASE_TABLE_MEDIA = "m";
	@Deprecated
	private final static int NORNEVIK_MEDIA = 0x1 << 12;
	@Deprecated
	private final static int NORNEVIK_MEDIA_BASE = NORNEVIK_MEDIA;
	@Deprecated
	private final static int NORNEVIK_MEDIA_ID = NORNEVIK_MEDIA_BASE + 1;

	private final static String DATABASE_TABLE_TASK = "tl";
	/**
	 * Index 2; the task_delete trigger links rows here to the chunk table through fileId.
	 */
	private final static int NORNEVIK_TASK = 0x2 << 12;
	private final static int NORNEVIK_TASK_BASE = NORNEVIK_TASK;
	private final static int NORNEVIK_TASK_ID = NORNEVIK_TASK_BASE + 1;

	private final static String DATABASE_TABLE_MESSAGE = "message";
	private final static int NORNEVIK_MESSAGE = 0x3 << 12;
	private final static int NORNEVIK_MESSAGE_BASE = NORNEVIK_MESSAGE;
	private final static int NORNEVIK_MESSAGE_ID = NORNEVIK_MESSAGE_BASE + 1;
	
	private final static String DATABASE_TABLE_TASK_CHUNK = "tcl";
	/**
	 * 0xf puts this table at index 15 of TABLE_NAMES, after albumspic, although its constants are
	 * declared earlier. The array follows the shifted value, not the order of declaration.
	 */
	private final static int NORNEVIK_TASKCHUNK = 0xf << 12;
	private final static int NORNEVIK_TASKCHUNK_BASE = NORNEVIK_TASKCHUNK;
	private final static int NORNEVIK_TASKCHUNK_ID = NORNEVIK_TASKCHUNK_BASE + 1;

	private final static String DATABASE_TABLE_CONTACTSTATUS = "contactstatus";
	private final static int NORNEVIK_CONTACTSTATUS = 0x4 << 12;
	private final static int NORNEVIK_CONTACTSTATUS_BASE = NORNEVIK_CONTACTSTATUS;
	private final static int NORNEVIK_CONTACTSTATUS_ID = NORNEVIK_CONTACTSTATUS_BASE + 1;

	private final static String DATABASE_TABLE_STATISTICESLOG = "statisticesLog";
	private final static int NORNEVIK_STATISTICESLOG = 0x5 << 12;
	private final static int NORNEVIK_STATISTICESLOG_BASE = NORNEVIK_STATISTICESLOG;
	private final static int NORNEVIK_STATISTICESLOG_ID = NORNEVIK_STATISTICESLOG_BASE + 1;

	private final static String DATABASE_TABLE_CONTACTSSYNCLOG = "contactssynclog";
	private final static int NORNEVIK_CONTACTSSYNCLOG = 0x6 << 12;
	private final static int NORNEVIK_CONTACTSSYNCLOG_BASE = NORNEVIK_CONTACTSSYNCLOG;
	private final static int NORNEVIK_CONTACTSSYNCLOG_ID = NORNEVIK_CONTACTSSYNCLOG_BASE + 1;

	private final static String DATABASE_TABLE_AUTOUPLOADTASK = "autouploadtask";
	private final static int NORNEVIK_AUTOUPLOADTASK = 0x7 << 12;
	private final static int NORNEVIK_AUTOUPLOADTASK_BASE = NORNEVIK_AUTOUPLOADTASK;
	private final static int NORNEVIK_AUTOUPLOADTASK_ID = NORNEVIK_AUTOUPLOADTASK_BASE + 1;

	private final static String DATABASE_TABLE_AUTOUPLOADMAPPING = "autouploadmapping";
	private final static int NORNEVIK_AUTOUPLOADMAPPING = 0x8 << 12;
	private final static int NORNEVIK_AUTOUPLOADMAPPING_BASE = NORNEVIK_AUTOUPLOADMAPPING;
	private final static int NORNEVIK_AUTOUPLOADMAPPING_ID = NORNEVIK_AUTOUPLOADMAPPING_BASE + 1;
	
	/*
	 * 该数据表废弃。
	 */
	@Deprecated
	private final static String DATABASE_TABLE_THUMBNAIL = "thumbnail";
	@Deprecated
	private final static int NORNEVIK_THUMBNAIL = 0x9 << 12;
	@Deprecated
	private final static int NORNEVIK_THUMBNAIL_BASE = NORNEVIK_THUMBNAIL;
	@Deprecated
	private final static int NORNEVIK_THUMBNAIL_ID = NORNEVIK_THUMBNAIL_BASE + 1;

	private final static String DATABASE_TABLE_LOCALFILE = "localfile";
	private final static int NORNEVIK_LOCALFILE = 0xa << 12;
	private final static int NORNEVIK_LOCALFILE_BASE = NORNEVIK_LOCALFILE;
	private final static int NORNEVIK_LOCALFILE_ID = NORNEVIK_LOCALFILE_BASE + 1;

	private final static String DATABASE_TABLE_FAVORITES = "favorites";
	private final static int NORNEVIK_FAVORITES = 0xb << 12;
	private final static int NORNEVIK_FAVORITES_BASE = NORNEVIK_FAVORITES;
	private final static int NORNEVIK_FAVORITES_ID = NORNEVIK_FAVORITES_BASE + 1;

	private final static String DATABASE_TABLE_RECOMMANDAPP = "recommandapp";
	private final static int NORNEVIK_RECOMMANDAPP = 0xc << 12;
	private final static int NORNEVIK_RECOMMANDAPP_BASE = NORNEVIK_RECOMMANDAPP;
	private final static int NORNEVIK_RECOMMANDAPP_ID = NORNEVIK_RECOMMANDAPP_BASE + 1;

	private final static String DATABASE_TABLE_RECOMMANDMAPPING = "recommandmapping";
	private final static int NORNEVIK_RECOMMANDMAPPING = 0xd << 12;
	private final static int NORNEVIK_RECOMMANDMAPPING_BASE = NORNEVIK_RECOMMANDMAPPING;
	private final static int NORNEVIK_RECOMMANDMAPPING_ID = NORNEVIK_RECOMMANDMAPPING_BASE + 1;

	private final static String DATABASE_TABLE_ALBUMSPIC = "albumspic";
	private final static int NORNEVIK_ALBUMSPIC = 0xe << 12;
	private final static int NORNEVIK_ALBUMSPIC_BASE = NORNEVIK_ALBUMSPIC;
	private final static int NORNEVIK_ALBUMSPIC_ID = NORNEVIK_ALBUMSPIC_BASE + 1;
	
	private final static String DATABASE_TABLE_VIDEOINFO = "videoinfo";
	/**
	 * 0x10 is index 16, the last entry of TABLE_NAMES; a further table would take 0x11 and an
	 * eighteenth array entry.
	 */
	private final static int NORNEVIK_VIDEOINFO = 0x10 << 12;
	private final static int NORNEVIK_VIDEOINFO_BASE = NORNEVIK_VIDEOINFO;
	private final static int NORNEVIK_VIDEOINFO_ID = NORNEVIK_VIDEOINFO_BASE + 1;

	/**
	 * The position of each name must equal its code shifted right by BASE_SHIFT. For example,
	 * NORNEVIK_VIDEOINFO_ID is 0x10001, 0x10001 >> 12 is 16, and entry 16 is videoinfo. Removing
	 * any entry, deprecated or not, would shift every later index onto the wrong table.
	 */
	private static final String[] TABLE_NAMES = {
			DATABASE_TABLE_FILE,
			DATABASE_TABLE_MEDIA,
			DATABASE_TABLE_TASK,
			DATABASE_TABLE_MESSAGE,
			DATABASE_TABLE_CONTACTSTATUS,
			DATABASE_TABLE_STATISTICESLOG,
			DATABASE_TABLE_CONTACTSSYNCLOG,
			DATABASE_TABLE_AUTOUPLOADTASK,
			DATABASE_TABLE_AUTOUPLOADMAPPING,
			DATABASE_TABLE_THUMBNAIL,
			DATABASE_TABLE_LOCALFILE,
			DATABASE_TABLE_FAVORITES,
			DATABASE_TABLE_RECOMMANDAPP,
			DATABASE_TABLE_RECOMMANDMAPPING,
			DATABASE_TABLE_ALBUMSPIC,
			DATABASE_TABLE_TASK_CHUNK,
			DATABASE_TABLE_VIDEOINFO,
			};

	/**
	 * Must equal the shift used in every NORNEVIK_* constant. The 12 low bits leave room for the +1
	 * item variant.
	 */
	private static final int BASE_SHIFT = 12;

	static {
		// Each table gets a collection path and a path/# form. The # of UriMatcher matches one
		// numeric segment, so task/42 gives NORNEVIK_TASK_ID while task/abc matches nothing.
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "file", NORNEVIK_FILE);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "file/#",
				NORNEVIK_FILE_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "media", NORNEVIK_MEDIA);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "media/#",
				NORNEVIK_MEDIA_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "task", NORNEVIK_TASK);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "task/#",
				NORNEVIK_TASK_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_MESSAGE,
				NORNEVIK_MESSAGE);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY,
				DATABASE_TABLE_MESSAGE + "/#", NORNEVIK_MESSAGE_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_CONTACTSTATUS,
				NORNEVIK_CONTACTSTATUS);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_CONTACTSTATUS + "/#",
				NORNEVIK_CONTACTSTATUS_ID);

		// The path is all lower case while the table is named statisticesLog; the table is picked
		// by the index lookup, not by the path text.
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "statisticeslog",
				NORNEVIK_STATISTICESLOG);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "statisticeslog/#",
				NORNEVIK_STATISTICESLOG_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_CONTACTSSYNCLOG,
				NORNEVIK_CONTACTSSYNCLOG);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_CONTACTSSYNCLOG + "/#",
				NORNEVIK_CONTACTSSYNCLOG_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_AUTOUPLOADTASK,
				NORNEVIK_AUTOUPLOADTASK);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_AUTOUPLOADTASK + "/#",
				NORNEVIK_AUTOUPLOADTASK_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_AUTOUPLOADMAPPING,
				NORNEVIK_AUTOUPLOADMAPPING);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_AUTOUPLOADMAPPING + "/#",
				NORNEVIK_AUTOUPLOADMAPPING_ID);
		
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_THUMBNAIL, NORNEVIK_THUMBNAIL);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_THUMBNAIL + "/#", NORNEVIK_THUMBNAIL_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_LOCALFILE, NORNEVIK_LOCALFILE);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_LOCALFILE + "/#", NORNEVIK_LOCALFILE_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_FAVORITES, NORNEVIK_FAVORITES);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_FAVORITES + "/#", NORNEVIK_FAVORITES_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_RECOMMANDAPP, NORNEVIK_RECOMMANDAPP);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_RECOMMANDAPP + "/#", NORNEVIK_RECOMMANDAPP_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_RECOMMANDMAPPING, NORNEVIK_RECOMMANDMAPPING);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_RECOMMANDMAPPING + "/#", NORNEVIK_RECOMMANDMAPPING_ID);

		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_ALBUMSPIC, NORNEVIK_ALBUMSPIC);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_ALBUMSPIC + "/#", NORNEVIK_ALBUMSPIC_ID);
		
		// The path tasktrunk differs from the table name tcl, and callers must use this path to
		// reach the chunk table.
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "tasktrunk", NORNEVIK_TASKCHUNK);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, "tasktrunk/#", NORNEVIK_TASKCHUNK_ID);
		
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_VIDEOINFO, NORNEVIK_VIDEOINFO);
		sURIMatcher.addURI(NORNEVIK_AUTHORITY, DATABASE_TABLE_VIDEOINFO + "/#", NORNEVIK_VIDEOINFO_ID);

	}

	public NornevikProvider() {
		super();
	}

	/**
	 * Used only from getDatabase; its getWritableDatabase runs onCreate for a new file, or
	 * onUpgrade when the stored version is below DATABASE_VERSION.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		Context mContext;

		DatabaseHelper(Context context, String name) {
			super(context, name, null, DATABASE_VERSION);
			mContext = context;
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// createDatabase must come first, because the trigger refers to the tl and tcl tables
			// it creates.
			createDatabase(db);
			createTrigger(db);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			Log.info(TAG, "oldversion=" + oldVersion + " newversion="
					+ newVersion);

			// Version 1 databases get the contact, statistics and sync-log tables, the indexes of
			// createVersion1Index, and the source column of tl.
			if (oldVersion < 2) {
				createContactStatus(db);
				createStatisticeslog(db);
				createVersion1Index(db);
				createContactsSyncLog(db);
				db.execSQL("alter table tl add column source INTEGER;");

			}
			
			if ( oldVersion < 4 )
			{
				// Dropping the table drops its indexes too, so the three createIndex calls below
				// do not collide with those that createVersion1Index made just above when
				// oldVersion is 1.
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MEDIA + ";");
				createMediaTable(db);
				db.execSQL(createIndex(DATABASE_TABLE_MEDIA,"mmId"));
				db.execSQL(createIndex(DATABASE_TABLE_MEDIA,"mstate"));
				db.execSQL(createIndex(DATABASE_TABLE_MEDIA,"mtype"));
			}
			
			if (oldVersion < 5 )
			{
				db.execSQL("alter table tl add column display_name TEXT;");
			}
			
			if (oldVersion < 6)
			{
				createAutoUploadMapping(db);
				createAutoUploadTask(db);
			}
			
			if ( oldVersion < 7 )
			{
				createThumbnailTable(db);	
				createLocalFileTable(db);		
			}
			
			if ( oldVersion < 8 )
			{
				// Message rows from before version 8 are discarded; createMessageTable rebuilds
				// the table with its three indexes.
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_MESSAGE + ";");
				createMessageTable(db);				
			}
			
			if ( oldVersion < 15 )
			{
				// These two columns, source, display_name and album_id are also part of
				// createTaskTable, so a fresh install and an upgraded tl end with the same
				// columns.
				db.execSQL("alter table tl add column fileId TEXT;");
				db.execSQL("alter table tl add column create_time INTEGER;");
				createTaskChunkTable(db);
				// createTaskTrigger has no IF NOT EXISTS, so this version 15 step is the only
				// upgrade path that may create task_delete.
				createTaskTrigger(db);
			}
			
			if ( oldVersion < 17 )
			{
				db.execSQL("alter table tl add column album_id INTEGER;");
			}

			if ( oldVersion < 18 )
			{
				createVideoInfoTable(db);
			}
			
			// Both helpers run on every upgrade and decide by oldVersion themselves.
			onUpgradeFavorites(oldVersion, db);
			onUpgradeAlbumsPic(oldVersion, db);

			// The recommendation tables are dropped and rebuilt on every upgrade whatever
			// oldVersion is, so their rows never survive one.
			db.execSQL("DROP TABLE IF EXISTS recommandapp;");
			db.execSQL("DROP TABLE IF EXISTS recommandmapping;");
			createRecommandAppTable(db);
			createRecommandMappingTable(db);
			

			/*
			 * 替换表缺少的列，采用删库重装。
			 */
			db.execSQL( "DROP TABLE IF EXISTS " + DATABASE_TABLE_FILE + ";");
			// installRootFile must follow, because dropping fl also removed the root row.
			createFileTable(db);
			installRootFile( db );

			// Every upgrade empties statisticesLog but keeps its table and indexes.
			db.execSQL("DELETE FROM " + DATABASE_TABLE_STATISTICESLOG + ";");

		}

		/**
		 * oldVersion 5 takes the first branch and gets a table that already has djangoId.
		 * oldVersion 10 takes the second branch and only adds the column. Version 15 or above
		 * changes nothing.
		 */
		private void onUpgradeFavorites(int oldVersion, SQLiteDatabase db) {
			if ( oldVersion < 9)
			{
				createFavoritesTable(db);
			} else if ( oldVersion < 15 ) {
				db.execSQL("alter table favorites add column djangoId TEXT;");
			}
		}

		private void onUpgradeAlbumsPic(int oldVersion, SQLiteDatabase db) {
			// onUpgrade runs only when the stored version is below DATABASE_VERSION, which is 19,
			// so this branch runs on every upgrade and albumspic rows never survive one.
			if ( oldVersion < 19) {
				db.execSQL("DROP TABLE IF EXISTS " + DATABASE_TABLE_ALBUMSPIC + ";");
				createAlbumsPic(db);
			}
		}

		@Override
		public void onOpen(SQLiteDatabase db) {
		}
	}

	/**
	 * Notifies observers of the whole NornevikContent.CONTENT_URI. insert, update and delete send
	 * their own notifications instead of calling this.
	 */
	protected void notifyChange() {
		getContext().getContentResolver().notifyChange(
				NornevikContent.CONTENT_URI, null);
	}

	
	/**
	 * 支持在事务中进行数据库的操作。
	 */
	@Override
	public ContentProviderResult[] applyBatch(
			ArrayList<ContentProviderOperation> operations)
			throws OperationApplicationException {
		// super.applyBatch calls this provider's insert, update or delete for each operation. They
		// all use the same cached mDatabase, so their writes join the transaction begun below.
		final Context context = getContext();
		final SQLiteDatabase db = NornevikProvider.getDatabase(context);
		ContentProviderResult[] results = null;
		// setTransactionSuccessful is reached only if every operation returns. An exception from
		// any of them skips it, the endTransaction in finally rolls back the whole batch, and the
		// exception propagates. Inside the batch, delete sends no notification because
		// inTransaction is true, while insert and update still notify per operation.
		db.beginTransaction();
		try {
			results = super.applyBatch(operations);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return results;
	}
	/**
	 * Opens nothing and returns false; the database is opened by the first call that reaches
	 * getDatabase.
	 */
	@Override
	public boolean onCreate() {
		return false;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		Cursor c = null;
		final int match = sURIMatcher.match(uri);
		final Context context = getContext();
		final SQLiteDatabase db = NornevikProvider.getDatabase(context);
		Uri notificationUri = NornevikContent.CONTENT_URI;
		int table = match >> BASE_SHIFT;

		switch (match) {
		case NORNEVIK_TASK:
		case NORNEVIK_FILE:
		case NORNEVIK_MESSAGE:
		case NORNEVIK_CONTACTSTATUS:
		case NORNEVIK_STATISTICESLOG:
		case NORNEVIK_CONTACTSSYNCLOG:
		case NORNEVIK_AUTOUPLOADTASK:
		case NORNEVIK_AUTOUPLOADMAPPING:
		case NORNEVIK_MEDIA:
		case NORNEVIK_THUMBNAIL:
		case NORNEVIK_LOCALFILE:
		case NORNEVIK_FAVORITES:
		case NORNEVIK_RECOMMANDAPP:
		case NORNEVIK_RECOMMANDMAPPING:
		case NORNEVIK_ALBUMSPIC:
		case NORNEVIK_TASKCHUNK:
		case NORNEVIK_VIDEOINFO:
			break;

		case NORNEVIK_FILE_ID:
		case NORNEVIK_MESSAGE_ID:
		case NORNEVIK_MEDIA_ID:
		case NORNEVIK_TASK_ID:
		case NORNEVIK_CONTACTSTATUS_ID:
		case NORNEVIK_STATISTICESLOG_ID:
		case NORNEVIK_CONTACTSSYNCLOG_ID:
		case NORNEVIK_AUTOUPLOADTASK_ID:
		case NORNEVIK_AUTOUPLOADMAPPING_ID:
		case NORNEVIK_THUMBNAIL_ID:
		case NORNEVIK_LOCALFILE_ID:
		case NORNEVIK_FAVORITES_ID:
		case NORNEVIK_RECOMMANDAPP_ID:
		case NORNEVIK_RECOMMANDMAPPING_ID:
		case NORNEVIK_ALBUMSPIC_ID:
		case NORNEVIK_TASKCHUNK_ID:
		case NORNEVIK_VIDEOINFO_ID:
			// ContentUris.parseId reads the last path segment, so task/42 turns the selection into
			// _id=42. If the caller passed state=1, it becomes _id=42 AND (state=1).
			String id = String.valueOf(ContentUris.parseId(uri));
			selection = whereWithId(id, selection);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		c = db.query( TABLE_NAMES[table], projection, selection,
				selectionArgs, null/* groupBy */, null/* having */, sortOrder);
		// Cursors are registered on NornevikContent.CONTENT_URI, not on the requested table URI.
		// isTemporary is the ContentProvider hook, which is false unless a subclass overrides it.
		if (c != null && !isTemporary()) {
			c.setNotificationUri(context.getContentResolver(), notificationUri);
		}
		return c;
	}

	@Override
	public String getType(Uri uri) {
		String ret;
		// Collection URIs get a vnd.android.cursor.dir type and path/# URIs get the matching item
		// type. The chunk table answers with taskchunk even though its path is tasktrunk.
		switch (sURIMatcher.match(uri)) {
		case NORNEVIK_MESSAGE:
			ret = "vnd.android.cursor.dir/message";
			break;

		case NORNEVIK_MESSAGE_ID:
			ret = "vnd.android.cursor.item/message";
			break;

		case NORNEVIK_FILE:
			ret = "vnd.android.cursor.dir/file";
			break;

		case NORNEVIK_FILE_ID:
			ret = "vnd.android.cursor.item/file";
			break;

		case NORNEVIK_MEDIA:
			ret = "vnd.android.cursor.dir/media";
			break;

		case NORNEVIK_MEDIA_ID:
			ret = "vnd.android.cursor.item/media";
			break;

		case NORNEVIK_TASK:
			ret = "vnd.android.cursor.dir/task";
			break;

		case NORNEVIK_TASK_ID:
			ret = "vnd.android.cursor.item/task";
			break;

		case NORNEVIK_CONTACTSTATUS:
			ret = "vnd.android.cursor.dir/contactstatus";
			break;

		case NORNEVIK_CONTACTSTATUS_ID:
			ret = "vnd.android.cursor.item/contactstatus";
			break;

		case NORNEVIK_STATISTICESLOG:
			ret = "vnd.android.cursor.dir/statisticeslog";
			break;

		case NORNEVIK_STATISTICESLOG_ID:
			ret = "vnd.android.cursor.item/statisticeslog";
			break;

		case NORNEVIK_CONTACTSSYNCLOG:
			ret = "vnd.android.cursor.dir/contactssynclog";
			break;

		case NORNEVIK_CONTACTSSYNCLOG_ID:
			ret = "vnd.android.cursor.item/contactssynclog";
			break;

		case NORNEVIK_AUTOUPLOADTASK:
			ret = "vnd.android.cursor.dir/autouploadtask";
			break;

		case NORNEVIK_AUTOUPLOADTASK_ID:
			ret = "vnd.android.cursor.item/autouploadtask";
			break;

		case NORNEVIK_AUTOUPLOADMAPPING:
			ret = "vnd.android.cursor.dir/autouploadmapping";
			break;

		case NORNEVIK_AUTOUPLOADMAPPING_ID:
			ret = "vnd.android.cursor.item/autouploadmapping";
			break;
		case NORNEVIK_THUMBNAIL:
			ret = "vnd.android.cursor.dir/thumbnail";
			break;
		case NORNEVIK_THUMBNAIL_ID:
			ret = "vnd.android.cursor.item/thumbnail";
			break;
		case NORNEVIK_LOCALFILE:
			ret = "vnd.android.cursor.dir/localfile";
			break;
		case NORNEVIK_LOCALFILE_ID:
			ret = "vnd.android.cursor.item/localfile";
			break;
		case NORNEVIK_FAVORITES:
			ret = "vnd.android.cursor.dir/favorites";
			break;
		case NORNEVIK_FAVORITES_ID:
			ret = "vnd.android.cursor.item/favorites";
			break;
		case NORNEVIK_RECOMMANDAPP:
			ret = "vnd.android.cursor.dir/recommandapp";
			break;
		case NORNEVIK_RECOMMANDAPP_ID:
			ret = "vnd.android.cursor.item/recommandapp";
			break;
		case NORNEVIK_RECOMMANDMAPPING:
			ret = "vnd.android.cursor.dir/recommandmapping";
			break;
		case NORNEVIK_RECOMMANDMAPPING_ID:
			ret = "vnd.android.cursor.item/recommandmapping";
			break;
		case NORNEVIK_ALBUMSPIC:
			ret = "vnd.android.cursor.dir/albumspic";
			break;
		case NORNEVIK_ALBUMSPIC_ID:
			ret = "vnd.android.cursor.item/albumspic";
			break;
		case NORNEVIK_TASKCHUNK:
			ret = "vnd.android.cursor.dir/taskchunk";
			break;
		case NORNEVIK_TASKCHUNK_ID:
			ret = "vnd.android.cursor.item/taskchunk";
			break;
		case NORNEVIK_VIDEOINFO:
			ret = "vnd.android.cursor.dir/videoinfo";
			break;
		case NORNEVIK_VIDEOINFO_ID:
			ret = "vnd.android.cursor.item/videoinfo";
			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		return ret;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		final int match = sURIMatcher.match(uri);
		final Context context = getContext();
		final SQLiteDatabase db = NornevikProvider.getDatabase(context);
		final int table = match >> BASE_SHIFT;

		// Only collection URIs are accepted. A path/# URI falls to default and throws, so the _id
		// cannot be chosen through the URI.
		switch (match) {
		case NORNEVIK_MESSAGE:
		case NORNEVIK_FILE:
		case NORNEVIK_CONTACTSTATUS:
		case NORNEVIK_STATISTICESLOG:
		case NORNEVIK_CONTACTSSYNCLOG:
		case NORNEVIK_AUTOUPLOADTASK:
		case NORNEVIK_AUTOUPLOADMAPPING:
		case NORNEVIK_TASK:
		case NORNEVIK_MEDIA:
		case NORNEVIK_THUMBNAIL:
		case NORNEVIK_LOCALFILE:
		case NORNEVIK_FAVORITES:
		case NORNEVIK_RECOMMANDAPP:
		case NORNEVIK_RECOMMANDMAPPING:
		case NORNEVIK_ALBUMSPIC:
		case NORNEVIK_TASKCHUNK:
		case NORNEVIK_VIDEOINFO:
			break;
		default:
			throw new IllegalArgumentException("Unknown URL " + uri);
		}

		// SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
		// value is appended as is. The notification below is sent in both cases, inside applyBatch
		// too.
		long rowID = db.insert(TABLE_NAMES[table], null, initialValues);
		// For .../task with row id 7 the returned URI is .../task/7.
		Uri newUri = ContentUris.withAppendedId(uri, rowID);
		context.getContentResolver().notifyChange(uri, null);

		return newUri;
	}

	@Override
	public int delete(Uri uri, String where, String[] whereArgs) {
		final int match = sURIMatcher.match(uri);
		final Context context = getContext();
		final SQLiteDatabase db = NornevikProvider.getDatabase(context);
		int count = 0;
		int table = match >> BASE_SHIFT;

		switch (match) {
		case NORNEVIK_TASK:
		case NORNEVIK_FILE:
		case NORNEVIK_MESSAGE:
		case NORNEVIK_CONTACTSTATUS:
		case NORNEVIK_STATISTICESLOG:
		case NORNEVIK_CONTACTSSYNCLOG:
		case NORNEVIK_AUTOUPLOADTASK:
		case NORNEVIK_AUTOUPLOADMAPPING:
		case NORNEVIK_MEDIA:
		case NORNEVIK_THUMBNAIL:
		case NORNEVIK_LOCALFILE:
		case NORNEVIK_FAVORITES:
		case NORNEVIK_RECOMMANDAPP:
		case NORNEVIK_RECOMMANDMAPPING:
		case NORNEVIK_ALBUMSPIC:
		case NORNEVIK_TASKCHUNK:
		case NORNEVIK_VIDEOINFO:
			// Deleting rows from tl fires task_delete, which also removes their tcl rows with a
			// matching fileId.
			count = db.delete(TABLE_NAMES[table], where, whereArgs);
			break;

		case NORNEVIK_FILE_ID:
		case NORNEVIK_MESSAGE_ID:
		case NORNEVIK_MEDIA_ID:
		case NORNEVIK_TASK_ID:
		case NORNEVIK_CONTACTSTATUS_ID:
		case NORNEVIK_STATISTICESLOG_ID:
		case NORNEVIK_CONTACTSSYNCLOG_ID:
		case NORNEVIK_AUTOUPLOADTASK_ID:
		case NORNEVIK_AUTOUPLOADMAPPING_ID:
		case NORNEVIK_THUMBNAIL_ID:
		case NORNEVIK_LOCALFILE_ID:
		case NORNEVIK_FAVORITES_ID:
		case NORNEVIK_RECOMMANDAPP_ID:
		case NORNEVIK_RECOMMANDMAPPING_ID:
		case NORNEVIK_ALBUMSPIC_ID:
		case NORNEVIK_TASKCHUNK_ID:
		case NORNEVIK_VIDEOINFO_ID:

			String id = String.valueOf(ContentUris.parseId(uri));
			where = whereWithId(id, where);
			count = db.delete(TABLE_NAMES[table], where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Nothing is sent when no row was deleted, or while a transaction such as applyBatch is
		// open. The URI is the content URI plus the first path segment, so deleting task/42
		// notifies NornevikContent.CONTENT_URI followed by /task.
		if (count > 0 && !db.inTransaction()) {
			String volumeName = uri.getPathSegments().get(0);
			Uri notifyUri = Uri.parse(NornevikContent.CONTENT_URI + "/"
					+ volumeName);
			context.getContentResolver().notifyChange(notifyUri, null);
		}
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs) {
		final int match = sURIMatcher.match(uri);
		final Context context = getContext();
		final SQLiteDatabase db = NornevikProvider.getDatabase(context);
		int count = 0;
		int table = match >> BASE_SHIFT;

		switch (match) {
		case NORNEVIK_TASK:
		case NORNEVIK_FILE:
		case NORNEVIK_MESSAGE:
		case NORNEVIK_CONTACTSTATUS:
		case NORNEVIK_STATISTICESLOG:
		case NORNEVIK_CONTACTSSYNCLOG:
		case NORNEVIK_AUTOUPLOADTASK:
		case NORNEVIK_AUTOUPLOADMAPPING:
		case NORNEVIK_MEDIA:
		case NORNEVIK_THUMBNAIL:
		case NORNEVIK_LOCALFILE:
		case NORNEVIK_FAVORITES:
		case NORNEVIK_RECOMMANDAPP:
		case NORNEVIK_RECOMMANDMAPPING:
		case NORNEVIK_ALBUMSPIC:
		case NORNEVIK_TASKCHUNK:
		case NORNEVIK_VIDEOINFO:
			count = db.update(TABLE_NAMES[table], values, where, whereArgs);
			break;

		case NORNEVIK_FILE_ID:
		case NORNEVIK_MESSAGE_ID:
		case NORNEVIK_MEDIA_ID:
		case NORNEVIK_TASK_ID:
		case NORNEVIK_CONTACTSTATUS_ID:
		case NORNEVIK_STATISTICESLOG_ID:
		case NORNEVIK_CONTACTSSYNCLOG_ID:
		case NORNEVIK_AUTOUPLOADTASK_ID:
		case NORNEVIK_AUTOUPLOADMAPPING_ID:
		case NORNEVIK_THUMBNAIL_ID:
		case NORNEVIK_LOCALFILE_ID:
		case NORNEVIK_FAVORITES_ID:
		case NORNEVIK_RECOMMANDAPP_ID:
		case NORNEVIK_RECOMMANDMAPPING_ID:
		case NORNEVIK_ALBUMSPIC_ID:
		case NORNEVIK_TASKCHUNK_ID:
		case NORNEVIK_VIDEOINFO_ID:
			String id = String.valueOf(ContentUris.parseId(uri));
			where = whereWithId(id, where);
			count = db.update(TABLE_NAMES[table], values, where, whereArgs);
			break;

		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// Unlike delete, update notifies the request URI itself, and does so even inside a
		// transaction.
		if (count > 0) {
			context.getContentResolver().notifyChange(uri, null);
		}

		return count;
	}

	/**
	 * Closes and forgets the shared handle, so the next getDatabase opens the file again through a
	 * new DatabaseHelper.
	 */
	private static void dispose() {
		if (mDatabase != null) {
			mDatabase.close();
		}
		mDatabase = null;
	}

	/**
	 * Synchronized on the class, so concurrent first calls create one helper and one handle. The
	 * Context matters only on the call that opens the file; later calls get the cached handle
	 * whatever Context they pass.
	 */
	private static synchronized SQLiteDatabase getDatabase(Context context) {
		if (mDatabase != null) {
			return mDatabase;

		}
		DatabaseHelper dbOpenHelper = new DatabaseHelper(context, DATABASE_NAME);
		mDatabase = dbOpenHelper.getWritableDatabase();

		return mDatabase;
	}

	/**
	 * Goes through getDatabase, so asking for the path opens the database, running onCreate or
	 * onUpgrade, if it is not open yet.
	 */
	private static String getDBPath(Context context) {
		SQLiteDatabase db = getDatabase(context);
		return db.getPath();
	}

	/**
	 * Empties every table but keeps the schema, restarts the autoincrement counters, and puts the
	 * root row back so fl is not left without it.
	 */
	public static void clearDBTable(Context context) {
		SQLiteDatabase db = getDatabase(context);

		Log.info(TAG, "clearDBTable");
		db.execSQL("delete from " + DATABASE_TABLE_FILE);
		db.execSQL("delete from " + DATABASE_TABLE_MEDIA);
		db.execSQL("delete from " + DATABASE_TABLE_MESSAGE);
		// Deleting from tl fires task_delete, which removes matching tcl rows before tcl itself is
		// emptied below.
		db.execSQL("delete from " + DATABASE_TABLE_TASK);
		db.execSQL("delete from " + DATABASE_TABLE_CONTACTSTATUS);
		db.execSQL("delete from " + DATABASE_TABLE_STATISTICESLOG);
		db.execSQL("delete from " + DATABASE_TABLE_CONTACTSSYNCLOG);
		db.execSQL("delete from " + DATABASE_TABLE_AUTOUPLOADMAPPING);
		db.execSQL("delete from " + DATABASE_TABLE_AUTOUPLOADTASK);
		db.execSQL("delete from " + DATABASE_TABLE_THUMBNAIL);
		db.execSQL("delete from " + DATABASE_TABLE_LOCALFILE);
		db.execSQL("delete from " + DATABASE_TABLE_FAVORITES);
		db.execSQL("delete from " + DATABASE_TABLE_RECOMMANDAPP);
		db.execSQL("delete from " + DATABASE_TABLE_RECOMMANDMAPPING);
		db.execSQL("delete from " + DATABASE_TABLE_ALBUMSPIC);
		db.execSQL("delete from " + DATABASE_TABLE_TASK_CHUNK);
		db.execSQL("delete from " + DATABASE_TABLE_VIDEOINFO);
		// Setting seq to 0 for every row of sqlite_sequence makes the next _id of each
		// autoincrement table start at 1 again, so the root row inserted next gets _id 1.
		db.execSQL("update sqlite_sequence set seq=0");
		installRootFile(db);
	}

	/**
	 * createVersion1Index indexes fl, m, tl, contactstatus and statisticesLog, so it must come
	 * after those tables exist. installRootFile needs fl.
	 */
	private static void createDatabase(SQLiteDatabase db) {
		createFileTable(db);
		createMediaTable(db);
		createTaskTable(db);
		createTaskChunkTable(db);
		createMessageTable(db);
		createContactStatus(db);
		createStatisticeslog(db);
		createContactsSyncLog(db);
		createThumbnailTable(db);
		createLocalFileTable(db);
		createFavoritesTable(db);
		createAutoUploadTask(db);
		createAutoUploadMapping(db);
		createRecommandAppTable(db);
		createRecommandMappingTable(db);
		createAlbumsPic(db);
		
		createVersion1Index(db);
		installRootFile(db);
		createVideoInfoTable(db);
	}

	/**
	 * Copies the database file to the backup directory under "<useName>_nornevik". Nothing is copied
	 * when the SD card check fails.
	 */
	public static void saveDB(Context context, String useName) {
		if(!Common.isSDCardAvailable()){
			return;
		} else {
			File dir = new File(Const.PATH_DIR_BACKUP);
			if(!dir.exists()){
				dir.mkdirs();
			}
			// getDBPath opens the database if it is not open yet, so the source file exists before
			// the copy.
			File src = new File(NornevikProvider.getDBPath(context));
			File backup = new File(Const.PATH_DIR_BACKUP, useName + "_nornevik");
			Common.copy(src, backup);
		}
	}

	/**
	 * Drops the open handle first, so no live connection writes its pages or journal into the
	 * file, then restores a saved copy over it; the next query reopens the restored file.
	 */
	public static void coverDB(Context context, String useName) {
		if( !Common.isSDCardAvailable()){
			 return;
		}else
		{
			// The backup is found under the same name that saveDB writes; if it is missing, the
			// live database is left untouched.
			File bakup = new File(Const.PATH_DIR_BACKUP, useName + "_nornevik");
			if(!bakup.exists()){
				return;
			}

			// The path is read before dispose, because getDBPath goes through getDatabase and
			// would reopen the file if called after the handle is dropped.
			File dst = new File(NornevikProvider.getDBPath(context));
			dispose();
			Common.copy(bakup, dst);
		}
	}

	/**
	 * Writes the parent row of the file tree. fnid is the value Common.computeFingerprint gives
	 * for Const.ROOT_DIR, fpid is '0', the name is root, ftype is 1, fgcid is a fixed literal, and
	 * size and date are 0. Each call adds another such row, so callers run it only on a freshly
	 * created or emptied fl.
	 */
	static void installRootFile(SQLiteDatabase db) {
		String COMMAND_INSERT_ROOT_NODE = "insert into fl (fnid, fpid, fname, ftype, fgcid, fsize, fdate) values ('"
				+ Common.computeFingerprint(Const.ROOT_DIR)
				+ "', '0', 'root', 1, 'FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF', 0, 0)";
		db.execSQL(COMMAND_INSERT_ROOT_NODE);
	}

	/**
	 * djangoId and all other columns sit in this one statement; onUpgrade rebuilds fl from it
	 * rather than altering it.
	 */
	static void createFileTable(SQLiteDatabase db) {
		String COMMAND_CREATE_FILE_LIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_FILE
				+ " (_id INTEGER PRIMARY KEY autoincrement, fnid TEXT, fpid TEXT, fname TEXT, fpath TEXT, fhost_id INTEGER, ftype INT1, fgcid TEXT, fsize INTEGER, fdate INTEGER, filelastmodifydate INTEGER, fshare_id TEXT, flan_share_id INTEGER, djangoId TEXT)";
		db.execSQL(COMMAND_CREATE_FILE_LIST_TABLE);
	}

	@Deprecated
	static void createMediaTable(SQLiteDatabase db) {
		final String COMMAND_CREATE_MEDIA_LIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_MEDIA
				+ " (_id INTEGER PRIMARY KEY autoincrement, mmId INTEGER, filesize INTEGER, fullPath TEXT, mdate INTEGER, mstate INTEGER, mtype INTEGER)";
		db.execSQL(COMMAND_CREATE_MEDIA_LIST_TABLE);
	}

	static void createMessageTable(SQLiteDatabase db) {
		final String COMMAND_CREATE_MESSAGE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_MESSAGE
				+ " (_id INTEGER PRIMARY KEY autoincrement, title TEXT, twotitle TEXT, key TEXT, datetime INTEGER, msgtype INTEGER, level INTEGER, deleted INTEGER, detail TEXT)";
		db.execSQL(COMMAND_CREATE_MESSAGE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_MESSAGE, "msgtype"));
		db.execSQL(createIndex(DATABASE_TABLE_MESSAGE, "level"));
		db.execSQL(createIndex(DATABASE_TABLE_MESSAGE, "key"));
	}

	/**
	 * The indexes of this table come from createVersion1Index, not from here.
	 */
	static void createTaskTable(SQLiteDatabase db) {
		final String COMMAND_CREATE_TASK_LIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_TASK
				+ " (_id INTEGER PRIMARY KEY autoincrement, ttype INTEGER, tstate INTEGER, tnid TEXT, tpid TEXT, tgcid CHAR(64), tshare_id INTEGER, tlan_share_id INTEGER, thost_id INTEGER, tsize INTEGER, tname TEXT, tpath TEXT, server_path TEXT, tlastmodifydate TEXT, tdate TEXT, modify_file INTEGER, imageCompress INTEGER, imageQuality INTEGER, imageSize INTEGER, display_name TEXT, source INTEGER, fileId TEXT, create_time INTEGER, album_id INTEGER)";
		db.execSQL(COMMAND_CREATE_TASK_LIST_TABLE);
	}
	
	/**
	 * Rows are tied to tl only through fileId and the task_delete trigger; the table declares no
	 * foreign key.
	 */
	static void createTaskChunkTable(SQLiteDatabase db) {
		final String COMMAND_CREATE_TASK_CHUNK_LIST_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_TASK_CHUNK
				+ " (_id INTEGER PRIMARY KEY autoincrement, fileId TEXT, gcid TEXT, md5 TEXT, sequence INTEGER, total_sequence INTEGER)";
		db.execSQL(COMMAND_CREATE_TASK_CHUNK_LIST_TABLE);
	}

	static void createVideoInfoTable(SQLiteDatabase db) {
		final String COMMAND_CREATE_VIDEO_INFO_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_VIDEOINFO
				+ " (_id INTEGER PRIMARY KEY autoincrement, lasttime TEXT, djangoid TEXT)";
		db.execSQL(COMMAND_CREATE_VIDEO_INFO_TABLE);
	}
	
	/**
	 * Groups trigger creation for onCreate; onUpgrade calls createTaskTrigger directly in its
	 * version 15 step.
	 */
	static void createTrigger(SQLiteDatabase db)
	{
		createTaskTrigger(db);
	}
	
	static void createTaskTrigger(SQLiteDatabase db)
	{
		// When a tl row is deleted, every tcl row whose fileId equals that row's fileId goes with
		// it. A task with a null fileId removes nothing, because null = null is not true in
		// SQLite. Without IF NOT EXISTS, a second call on the same database fails.
		final String taskchunkTrigger = "CREATE TRIGGER task_delete " 
		+ "DELETE ON " + DATABASE_TABLE_TASK + " "
		+ "BEGIN DELETE FROM " + DATABASE_TABLE_TASK_CHUNK + " "
		+ "WHERE " + DATABASE_TABLE_TASK_CHUNK + ".fileId=old.fileId; "
		+ "END";
		db.execSQL(taskchunkTrigger);
	}

	static void createContactsSyncLog(SQLiteDatabase db) {
		final String COMMAND_CREATE_CONTACTSSYNCLOG_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_CONTACTSSYNCLOG
				+ " (_id INTEGER PRIMARY KEY autoincrement, datetime INTEGER, syncmode INTEGER, syncresult INTEGER, remoteadd INTEGER, remotedelete INTEGER, remoteupdate INTEGER, localadd INTEGER, localupdate INTEGER, localdelete INTEGER) ";
		db.execSQL(COMMAND_CREATE_CONTACTSSYNCLOG_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_CONTACTSSYNCLOG, "datetime"));
	}

	static void createContactStatus(SQLiteDatabase db) {
		final String COMMAND_CREATE_CONTACTSTATUS_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_CONTACTSTATUS
				+ " (_id INTEGER PRIMARY KEY autoincrement, contactid INTEGER, contactversion INTEGER, serverid INTEGER) ";
		db.execSQL(COMMAND_CREATE_CONTACTSTATUS_TABLE);
	}

	static void createStatisticeslog(SQLiteDatabase db) {
		final String COMMAND_CREATE_STATISTICESLOG_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_STATISTICESLOG
				+ " (_id INTEGER PRIMARY KEY autoincrement, filepath TEXT, fileext TEXT, etime INTEGER, stime INTEGER, status INTEGER, filesize INTEGER, source INTEGER) ";
		db.execSQL(COMMAND_CREATE_STATISTICESLOG_TABLE);
	}

	/**
	 * Its statements have no IF NOT EXISTS, so it can run once per database. onCreate and the
	 * version 1 step of onUpgrade both call it on tables that lack these indexes.
	 */
	static void createVersion1Index(SQLiteDatabase db) {
		db.execSQL(createIndex(DATABASE_TABLE_FILE, "fnid"));
		db.execSQL(createIndex(DATABASE_TABLE_FILE, "fpid"));
		db.execSQL(createIndex(DATABASE_TABLE_FILE, "ftype"));
		db.execSQL(createIndex(DATABASE_TABLE_FILE, "fname"));

		db.execSQL(createIndex(DATABASE_TABLE_MEDIA, "mmId"));
		db.execSQL(createIndex(DATABASE_TABLE_MEDIA, "mstate"));
		db.execSQL(createIndex(DATABASE_TABLE_MEDIA, "mtype"));

		db.execSQL(createIndex(DATABASE_TABLE_TASK, "ttype"));
		db.execSQL(createIndex(DATABASE_TABLE_TASK, "tstate"));
		db.execSQL(createIndex(DATABASE_TABLE_TASK, "tpath"));
		db.execSQL(createIndex(DATABASE_TABLE_TASK, "modify_file"));
		db.execSQL(createIndex(DATABASE_TABLE_TASK, "tnid"));

		db.execSQL(createIndex(DATABASE_TABLE_CONTACTSTATUS, "contactid"));
		db.execSQL(createIndex(DATABASE_TABLE_CONTACTSTATUS, "serverid"));

		db.execSQL(createIndex(DATABASE_TABLE_STATISTICESLOG, "source"));
		db.execSQL(createIndex(DATABASE_TABLE_STATISTICESLOG, "status"));
		db.execSQL(createIndex(DATABASE_TABLE_STATISTICESLOG, "fileext"));
	}

	static void createAutoUploadTask(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_AUTOUPLOADTASK
				+ " (_id INTEGER PRIMARY KEY autoincrement, mappingid INTEGER, filename TEXT, filepath TEXT, mediaid INTEGER, mimetype INTEGER, importtime INTEGER, filesize INTEGER, serverid TEXT) ";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADTASK, "mediaid"));
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADTASK, "mimetype"));
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADTASK, "importtime"));
	}

	static void createAutoUploadMapping(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_AUTOUPLOADMAPPING
				+ " (_id INTEGER PRIMARY KEY autoincrement, localid TEXT, serverid TEXT, mimetype INTEGER, filesize INTEGER, uploaded INTEGER) ";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADMAPPING, "localid"));
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADMAPPING, "serverid"));
		db.execSQL(createIndex(DATABASE_TABLE_AUTOUPLOADMAPPING, "uploaded"));
	}

	static void createThumbnailTable(SQLiteDatabase db) {
		// 创建 缩略图

		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_THUMBNAIL
				+ " (_id INTEGER PRIMARY KEY autoincrement, gcid TEXT, type INTEGER)";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_THUMBNAIL, "gcid"));
	}

	static void createLocalFileTable(SQLiteDatabase db) {
		// 创建Local file 表
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_LOCALFILE
				+ " (_id INTEGER PRIMARY KEY autoincrement, lfPath TEXT, lfName TEXT, lfSize INTEGER, lfDate INTEGER, lfType TEXT)";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_LOCALFILE, "lfType"));
	}

	static void createFavoritesTable(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_FAVORITES
				+ " (_id INTEGER PRIMARY KEY autoincrement, nodeid TEXT, ppath TEXT, filename TEXT, status INTEGER, filesize INTEGER, hostid INTEGER, datetime INTEGER, gicd TEXT, djangoId TEXT)";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_FAVORITES, "status"));
		db.execSQL(createIndex(DATABASE_TABLE_FAVORITES, "nodeid"));
		db.execSQL(createIndex(DATABASE_TABLE_FAVORITES, "ppath"));
	}

	static void createRecommandAppTable(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_RECOMMANDAPP
				+ " (_id INTEGER PRIMARY KEY autoincrement, appname TEXT, appinfo TEXT, downurl TEXT)";
		db.execSQL(COMMAND_CREATE_TABLE);
	}

	static void createRecommandMappingTable(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_RECOMMANDMAPPING
				+ " (_id INTEGER PRIMARY KEY autoincrement, type TEXT, hostid INTEGER)";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_RECOMMANDMAPPING, "type"));
	}

	static void createAlbumsPic(SQLiteDatabase db) {
		String COMMAND_CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
				+ DATABASE_TABLE_ALBUMSPIC
				+ " (_id INTEGER PRIMARY KEY autoincrement, albumsid INTEGER," +
				" albumsname TEXT, albumspiccount INTEGER, gcid TEXT, hostid INTEGER," +
				" lasttime INTEGER, path TEXT, displaytime TEXT, size INTEGER, " +
				"pictype INTEGER, isExifType INTEGER, isShare INTEGER, " +
				"shareKey TEXT, shareTime INTEGER, djangoId TEXT, " +
				"userid TEXT, photo_id TEXT, tv_note TEXT)";
		db.execSQL(COMMAND_CREATE_TABLE);
		db.execSQL(createIndex(DATABASE_TABLE_ALBUMSPIC, "pictype"));
		db.execSQL(createIndex(DATABASE_TABLE_ALBUMSPIC, "albumsid"));
		db.execSQL(createIndex(DATABASE_TABLE_ALBUMSPIC, "path"));
	}

	/**
	 * Builds one CREATE INDEX statement named after the lower-cased table and the column.
	 * createIndex("statisticesLog", "status") gives create index statisticeslog_status on
	 * statisticesLog (status);. Running the same statement twice fails because the index already
	 * exists.
	 */
	static String createIndex(String tableName, String columnName) {
		return "create index " + tableName.toLowerCase() + "_" + columnName
				+ " on " + tableName + " (" + columnName + ");";
	}

	/**
	 * Joins selection to where in parentheses. where a=1 with selection b=2 OR c=3 gives a=1 AND
	 * (b=2 OR c=3), so the OR cannot widen the first condition. A null selection returns where
	 * unchanged.
	 */
	private String whereWith(String where, String selection) {
		if (selection != null) {
			StringBuilder myWhere = new StringBuilder(where);
			myWhere.append(" AND (");
			myWhere.append(selection);
			myWhere.append(')');
			where = myWhere.toString();
		}
		return where;
	}

	/**
	 * Same shape with _id=id in front. Id 42 and a null selection give _id=42. The id comes from
	 * ContentUris.parseId, a long, so only digits and a sign reach the string. The 256 is just the
	 * starting capacity of the builder, which grows as needed.
	 */
	private String whereWithId(String id, String selection) {
		StringBuilder sb = new StringBuilder(256);
		sb.append("_id=");
		sb.append(id);
		if (selection != null) {
			sb.append(" AND (");
			sb.append(selection);
			sb.append(')');
		}
		return sb.toString();
	}

}
