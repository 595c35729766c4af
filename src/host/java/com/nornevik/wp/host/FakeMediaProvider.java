/*
 * Holds the media store in an in-memory SQLite database with four identically shaped tables. The
 * second path segment of a URI names the table: external/images/media reads images, and
 * external/file reads file. Only query and insert act; update and delete report 0 rows and getType
 * gives no type.
 */
package com.nornevik.wp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * The device's media store (Robolectric has none), for the start and tests: the external files,
 * images, video and audio in memory; an insert notifies its collection.
 */
public class FakeMediaProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        mDb = SQLiteDatabase.create(null);
        for (String table : new String[] { "images", "video", "audio", "file" }) {
            mDb.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY, _data TEXT, _size INTEGER, _display_name TEXT,"
                    + " title TEXT, mime_type TEXT, bucket_id TEXT, bucket_display_name TEXT, datetaken INTEGER,"
                    + " date_added INTEGER, date_modified INTEGER)");
        }
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        // The table is path segment 1, so every URI needs at least two segments.
        builder.setTables(uri.getPathSegments().get(1)); // external/images/media[/id], external/file
        // A numeric last segment is a row id and is added to the WHERE alongside the caller's
        // selection; for example, .../images/media/3 adds _id=3.
        if (uri.getLastPathSegment().matches("\\d+")) {
            builder.appendWhere("_id=" + ContentUris.parseId(uri));
        }
        return builder.query(mDb, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mDb.insert(uri.getPathSegments().get(1), null, values);
        // Observers of this collection URI are told after each insert, which is how a running app
        // learns of files from putNew.
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
