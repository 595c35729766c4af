/*
 * Per-table hooks that NornevikDbManager calls to create, upgrade or erase a table. Each table
 * also gives a name and a version, which the manager uses to spot changed tables.
 */
package com.nornevik.android.library.common.db;

import android.database.sqlite.SQLiteDatabase;

/**
 * Database operations interface based on table
 */
public interface DbInitializer {

    public void createTable(SQLiteDatabase db);

    public void upgradeTable(SQLiteDatabase db);

    public void eraseTable(SQLiteDatabase db);

    public String getTableName();

    public int getTableVersion();
}
