/*
 * Static helpers forward table creation or upgrade to a DbInitializer, doing nothing when it is
 * null.
 */
package com.nornevik.android.library.model.common;

import android.database.sqlite.SQLiteDatabase;

public abstract class BaseModel {

	/**
	 * Callback pair that lets a model create or migrate its table on a given database.
	 */
	public static interface DbInitializer{
		public void createTable(SQLiteDatabase pDatabase);
		public void upgradeTable(SQLiteDatabase pDatabase);
	}
	
	
	public static void createTable(DbInitializer pDbInitializer, SQLiteDatabase pSqLiteDatabase){
		
		if(pDbInitializer != null){
			pDbInitializer.createTable(pSqLiteDatabase);
		}
	}
	
	public static void upgradeTable(DbInitializer pDbInitializer, SQLiteDatabase pSqLiteDatabase){
		
		if(pDbInitializer != null){
			pDbInitializer.upgradeTable(pSqLiteDatabase);
		}
	}

}
