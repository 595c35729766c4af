/*
 * Stores string key/value pairs in the SQLite table app_state_map. runV3Schema creates the table
 * and must have run before the other calls. get returns the value or null, put inserts or
 * replaces, and remove deletes by key.
 */
package com.branetec.internal.datamodel;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.branetec.internal.database.SFDatabase;
import com.branetec.util.SFLogger;

/**
 * Manager class for internal SDK app states
 */
public class SFAppStateManager {
	private static SFLogger sLogger = SFLogger.getInstance(SFAppStateManager.class.getName());
		
	public static final String get(SQLiteDatabase db, String key) {
		sLogger.debug("Searching app_state value for key " + key);
		Cursor c = null;
		String result = null;
		try {
			c = db.rawQuery(SELECT_BY_KEY,new String[]{key});
			// No matching row means the key was never stored or was removed, and the method
			// returns null.
			if (!c.moveToFirst()) {
	            return result;
	        }
			sLogger.debug("Searching app_state value for key " + key);
			result = c.getString(0);
		} finally {
			SFDatabase.closeCursor(c);
		}
		return result;
	}
	
	public static final long put(SQLiteDatabase db, String key, String value) {
		sLogger.debug("Putting entry into app_state_map key=" + key + "; value=" + value);
		ContentValues cv = new ContentValues();
		cv.put(KEY, key);
		cv.put(VALUE, value);
		// Because the key column is UNIQUE and the insert uses CONFLICT_REPLACE, putting an
		// existing key replaces its row instead of failing; the return is the new row id.
		return db.insertWithOnConflict(TABLE, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public static final  void remove(SQLiteDatabase db,String key) {
		sLogger.debug("Removing entry from app_state_map with key=" + key);
		// Removing a key that does not exist deletes nothing.
		db.delete(TABLE, BY_KEY, new String[]{key});
	}

	public final static void runV3Schema(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE);
	}
	
	public static final String TABLE = "app_state_map";
	private static final String KEY = "key";
	private static final String VALUE = "value";
	private static final String CREATE_TABLE = "CREATE TABLE " + TABLE + " ( " + 
		KEY + " TEXT UNIQUE NOT NULL, " +
		VALUE+" TEXT NOT NULL)";
	private static final String SELECT_FIELDS = "select value ";
	private static final String BY_KEY = KEY + "=?";
	private static final String SELECT_BY_KEY = SELECT_FIELDS + " from " + TABLE + " where " + BY_KEY;
	
}
