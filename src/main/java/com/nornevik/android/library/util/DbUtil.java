/*
 * Binds a string parameter to a SQLite statement, binding SQL NULL when the value is null.
 */
package com.nornevik.android.library.util;

import android.database.sqlite.SQLiteStatement;

public class DbUtil {
	public static void bindStringParam(SQLiteStatement pStatement, int pIndex,String value){
		if(value != null){
			pStatement.bindString(pIndex, value);
		}else{
			pStatement.bindNull(pIndex);
		}
	}
}
