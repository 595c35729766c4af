/*
 * Serves the contacts URIs from an in-memory SQLite database. The first path segment picks the
 * table: raw_contacts, or data for anything else. A second segment is read as a row id and
 * replaces the caller's selection and arguments. Raw contacts are soft-deleted by setting deleted
 * to 1, and an update to them also raises version; data rows are updated and deleted directly.
 */
package com.nornevik.wp.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

/** The device address book (Robolectric has none), for the start and tests: raw_contacts and data tables (data1..data15) in memory. */
public class FakeContactsProvider extends ContentProvider {
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // With a null path the database lives in memory, so contacts last only as long as this
        // provider instance.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, deleted INTEGER DEFAULT 0,"
                + " version INTEGER DEFAULT 1, custom_ringtone TEXT, account_name TEXT, account_type TEXT)");
        StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY,"
                + " raw_contact_id INTEGER, mimetype TEXT, is_primary INTEGER, is_super_primary INTEGER");
        for (int i = 1; i <= 15; i++) {
            // data1 to data14 are TEXT and data15 is a BLOB.
            data.append(i == 15 ? ", data15 BLOB" : ", data" + i + " TEXT");
        }
        mDb.execSQL(data.append(")").toString());
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0).equals("raw_contacts") ? "raw_contacts" : "data";
    }

    private static String where(Uri uri, String selection) {
        // With an id segment the caller's selection is ignored in favour of _id=?, which args()
        // fills with the last segment; the two must stay in step.
        return uri.getPathSegments().size() < 2 ? selection : "_id=?";
    }

    private static String[] args(Uri uri, String[] args) {
        return uri.getPathSegments().size() < 2 ? args : new String[] { uri.getLastPathSegment() };
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        return mDb.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The new row id is appended to the request URI. For example, raw_contacts plus row 5
        // gives raw_contacts/5, which Device.addContacts parses.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        if (table(uri).equals("raw_contacts")) {
            // The version of every matching raw contact goes up by one before the values are
            // applied, even when values is empty. execSQL with bind arguments rejects null, so an
            // empty array is passed instead.
            mDb.execSQL("UPDATE raw_contacts SET version = version + 1 WHERE " + where(uri, selection),
                    args(uri, args) == null ? new Object[0] : args(uri, args));
        }
        // An empty set of values returns 0 without calling update, which requires at least one
        // column.
        return values.size() == 0 ? 0 : mDb.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        if (table(uri).equals("raw_contacts")) {
            ContentValues deleted = new ContentValues();
            deleted.put(RawContacts.DELETED, 1);
            // Soft delete: the rows stay, with deleted set to 1, and the count of rows marked is
            // returned.
            return mDb.update("raw_contacts", deleted, where(uri, selection), args(uri, args));
        }
        return mDb.delete("data", where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return table(uri).equals("data") ? Data.CONTENT_TYPE : RawContacts.CONTENT_TYPE;
    }
}
