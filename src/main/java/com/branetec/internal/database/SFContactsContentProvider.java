package com.branetec.internal.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.branetec.internal.database.SFContactsHolderDB.SFContactColumns;
import com.branetec.util.SFLogger;

import java.util.HashMap;

/**
 * Content provider over the single sfContacts table, addressed either as the whole table or as one
 * row by id.
 */
public class SFContactsContentProvider extends ContentProvider {
    
    private static final SFLogger sLogger = SFLogger
            .getInstance(SFContactsContentProvider.class.getName());

    /**
     * The authority of this content provider.
     */
    public static final String AUTHORITY = "com.branetec.internal.database.contacts";

    /**
     * The database that the provider uses as its underlying data store
     */
    public static final String DATABASE_NAME = "cntTest2.db";

    /**
     * The database version
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * The content URI for the top-level contacts table
     */
    public static final String CONTACTS_TABLE_NAME = "sfContacts";
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
            + "/" + CONTACTS_TABLE_NAME);

    private static final int CONTACT = 1;

    private static final int CONTACT_ID = 2;

    private static final UriMatcher sUriMatcher;

    /**
     * Only columns listed here can be requested through query; streetAddr2 and streetAddr3 exist
     * in the table but are not mapped.
     */
    private static HashMap<String, String> sProjectionMap;

    /**
     * A block that instantiates and sets static objects
     */
    static {

        /*
         * Creates and initializes the URI matcher
         */
        // Create a new instance
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Add a pattern that routes URIs terminated with "sfContacts" to a
        // CONTACT operation
        sUriMatcher
                .addURI(AUTHORITY, CONTACTS_TABLE_NAME, CONTACT);

        // Add a pattern that routes URIs terminated with "sfContacts" plus an
        // integer
        // to a contact ID operation
        sUriMatcher.addURI(AUTHORITY, CONTACTS_TABLE_NAME + "/#", CONTACT_ID);

        /*
         * Creates and initializes a projection map that returns all columns
         */

        // Creates a new projection map instance. The map returns a column name
        // given a string. The two are usually equal.
        sProjectionMap = new HashMap<String, String>();

        // Maps "_id" to "_id"
        sProjectionMap.put(SFContactColumns._ID, SFContactColumns._ID);

        // Maps "fullName" to "fullName"
        sProjectionMap.put(SFContactColumns.DISPLAY_NAME,
                SFContactColumns.DISPLAY_NAME);

        // Maps "addrConfirmed" to "addrConfirmed"
        sProjectionMap.put(SFContactColumns.ADDRESS_CONFIRMED,
                SFContactColumns.ADDRESS_CONFIRMED);

        // Maps "addressOrigin" to "addressOrigin"
        sProjectionMap.put(SFContactColumns.ADDRESS_SOURCE,
                SFContactColumns.ADDRESS_SOURCE);

        // Maps "streetAddr" to "streetAddr"
        sProjectionMap.put(SFContactColumns.ADDRESS_STREET,
                SFContactColumns.ADDRESS_STREET);

        // Maps "province" to "province"
        sProjectionMap.put(SFContactColumns.ADDRESS_STATE,
                SFContactColumns.ADDRESS_STATE);

        // Maps "addressType" to "addressType"
        sProjectionMap.put(SFContactColumns.ADDRESS_TYPE,
                SFContactColumns.ADDRESS_TYPE);

        // Maps "cityName" to "cityName"
        sProjectionMap.put(SFContactColumns.ADDRESS_CITY,
                SFContactColumns.ADDRESS_CITY);

        // Maps "poastalCode" to "poastalCode"
        sProjectionMap.put(SFContactColumns.ADDRESS_ZIP,
                SFContactColumns.ADDRESS_ZIP);

        // Maps "photo_blob" to "photo_blob"
        sProjectionMap.put(SFContactColumns.CONTACT_PHOTO,
                SFContactColumns.CONTACT_PHOTO);

        // Maps "date_created" to "date_created"
        sProjectionMap.put(SFContactColumns.CREATED_DATE,
                SFContactColumns.CREATED_DATE);

        // Maps "date_modified" to "date_modified"
        sProjectionMap.put(SFContactColumns.MODIFIED_DATE,
                SFContactColumns.MODIFIED_DATE);

        // Maps "originalId" to "originalId"
        sProjectionMap.put(SFContactColumns.ORIGINAL_CONTACT_ID,
                SFContactColumns.ORIGINAL_CONTACT_ID);

        // Maps "country" to "country"
        sProjectionMap.put(SFContactColumns.ADDRESS_COUNTRY,
                SFContactColumns.ADDRESS_COUNTRY);

        // Maps "last_used" to "last_used"
        sProjectionMap.put(SFContactColumns.TIME_LAST_USED,
                SFContactColumns.TIME_LAST_USED);

        // Maps "precision_level" to "precision_level"
        sProjectionMap.put(SFContactColumns.ADDRESS_PRECISION_LEVEL,
                SFContactColumns.ADDRESS_PRECISION_LEVEL);

        // Maps "branetecId" to "branetecId"
        sProjectionMap.put(SFContactColumns.BRANETEC_BUDY_ID,
                SFContactColumns.BRANETEC_BUDY_ID);

        // Maps "photoUri" to "photoUri"
        sProjectionMap.put(SFContactColumns.PHOTO_URI,
                SFContactColumns.PHOTO_URI);

        // Maps "phoneNumber" to "phoneNumber"
        sProjectionMap.put(SFContactColumns.DISPLAY_PHONE,
                SFContactColumns.DISPLAY_PHONE);

        // Maps "addressDefault" to "addressDefault"
        sProjectionMap.put(SFContactColumns.ADDRESS_DEFAULT,
                SFContactColumns.ADDRESS_DEFAULT);

    }

    private ContactsDBHelper mDBHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Open a new SQLiteDatabase object in "write" mode
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Does the delete based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {

        // If the incoming pattern matches the general pattern for contacts,
        // does a delete based on the
        // incoming criteria.
        case CONTACT:
            // The caller's selection is used unchanged; a null selection removes every row.
            break;

        // If the incoming URI matches a single contacts ID, does the delete
        // based on the incoming value,
        // in addition to the incoming criteria.
        case CONTACT_ID:
            /*
             * Starts a final WHERE clause by restricting it to the
             * desired contact ID, and appends the incoming selection
             * if it is not empty.
             */
            selection = SFContactColumns._ID
                    + "="
                    + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : "");
            // The id comes from the second path segment, which the "#" pattern restricts to
            // digits. Example: .../sfContacts/7 with selection "a=?" becomes "_id=7 AND (a=?)".
            break;

        default:
            // A URI that matches neither pattern is rejected.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Does the delete and returns the number of rows deleted.
        // A "1" where clause deletes all rows and still reports the count.
        int deleteCount = db.delete(CONTACTS_TABLE_NAME,
                selection == null ? "1" : selection,
                selectionArgs);
        // Notifies observers registered against this provider that the data
        // changed.
        getContext().getContentResolver().notifyChange(uri, null);
        // Observers are notified even when no row was deleted.
        return deleteCount;
    }

    @Override
    public String getType(Uri uri) {
        String mimeType=null;
        // Chooses the MIME type based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {
        // If the pattern is for contacts, returns the general
        // content type.
        case CONTACT:
            mimeType = SFContactColumns.CONTENT_TYPE;
            break;
        // If the pattern is for contact IDs, returns the contact ID content type.
        case CONTACT_ID:
            mimeType = SFContactColumns.CONTENT_ITEM_TYPE;
            break;
        // If the URI pattern doesn't match any permitted patterns, throws
        // an exception.
        default:
            throw new IllegalArgumentException("Invalid URI: " + uri);
        }
        return mimeType;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Observers are not notified after an insert.
        long rowID = db.insert(CONTACTS_TABLE_NAME, /*** The table to insert into.*/
        null, /*** No null column hack.*/
        values); //A map from column names to new column values, null is a valid value to insert into a column.
        // If the insert succeeded, an ID is returned. If the ID exists,
        // returns a content URI pointing to it.
        if (rowID > -1) {
            // Appends the new row ID to the content URI.
            Uri contactUri = ContentUris.withAppendedId(CONTENT_URI, rowID);
            // Return a new URI (and ID) back to the caller.
            return contactUri;
        }
        // SQLiteDatabase.insert returns -1 on failure, so a null return means the row was not
        // added, for example when a NOT NULL column is missing.
        return null;
    }

    @Override
    public boolean onCreate() {
        mDBHelper =  new ContactsDBHelper(getContext());
        return  true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Open a new SQLiteDatabase object in "read" mode
        SQLiteDatabase db = mDBHelper.getReadableDatabase();
        // Gets the contacts table name
        String dbtableName = CONTACTS_TABLE_NAME;
        // Constructs a new query builder for sfContacts table.
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(dbtableName);
        // Queries the db based on the incoming URI pattern
        switch (sUriMatcher.match(uri)) {

        // If the incoming pattern is for the general contacts table, does a
        // general query
        case CONTACT:
            // Sets the projection in order to return only the projected columns
            qb.setProjectionMap(sProjectionMap);
            break;

        /*
         * If the incoming pattern matches a single contacts ID, does a
         * query restricted to that ID.
         */
        case CONTACT_ID:
            // The "#" pattern makes this segment numeric, so it is safe to append straight into
            // the WHERE clause.
            String personID = uri.getPathSegments().get(1);
            qb.setProjectionMap(sProjectionMap);
            // Restricts the query to this id; it is ANDed with any selection the caller passes.
            qb.appendWhere(SFContactColumns._ID + "=" + personID);
            break;

            // If the URI pattern doesn't match any permitted patterns, throws
            // an exception.
        default:
            // Like delete and update, query rejects URIs it does not recognise.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Does the query against the contacts table in the database and returns
        // a cursor back
        Cursor cursor = qb.query(db, // the database to query
                projection, // the columns to return from the query
                selection, // the columns for the where clause
                selectionArgs, // the values for the where clause
                null, // don't group the rows
                null, // don't filter by row groups
                sortOrder // the sort order
        );
        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Open a new SQLiteDatabase object in "write" mode
        SQLiteDatabase db = mDBHelper.getWritableDatabase();
        // Does the update based on the incoming pattern type
        switch (sUriMatcher.match(uri)) {

        // If the incoming pattern is for all contacts, uses the incoming
        // criteria as is.
        case CONTACT:
            // A null selection updates every row.
            break;

        // If the incoming URI matches a single contact ID, does an update based
        // on the
        // incoming data.
        case CONTACT_ID:

            /*
             * Starts creating the final selection clause by restricting
             * it to the incoming contact ID; any incoming selection
             * criteria are added to it.
             */
            selection = SFContactColumns._ID
                    + "="
                    + uri.getPathSegments().get(1)
                    + (!TextUtils.isEmpty(selection) ? " AND ("
                            + selection + ')' : "");
            // Builds the same "_id=<id> AND (selection)" clause that delete uses.
            break;

        default:
            // Unmatched URIs are rejected.
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int updatedCount = db.update(
                CONTACTS_TABLE_NAME, // the table to update
                values, // the columns to be updated
                selection, // the column to use for the where clause
                selectionArgs // the where clause args
        );
        // No change notification is sent after an update.
        return updatedCount;
    }

    /**
     * This class helps open, create, and upgrade the database file.
     */
    public static class ContactsDBHelper extends SQLiteOpenHelper{

        /**
         * Constructor
         * @param context 
         */
        public ContactsDBHelper(Context context)
        {             
            // This file is separate from the SDK's main database and has its own version counter.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        /**
         *
         * Creates the underlying database with table name and column names
         *
         * @param db The database.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            sLogger.info("The "+ "onCreate method"+ " execute------" + "create the table called "+  CONTACTS_TABLE_NAME + ".");
            // CREATE the sfContact table using SQL statement
            final String SQL_CREATE_BRANETEC_CONTACTS_TABLE = "CREATE TABLE IF NOT EXISTS " + CONTACTS_TABLE_NAME + " (" + SFContactColumns._ID 
                    + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + SFContactColumns.ORIGINAL_CONTACT_ID + " TEXT,"
                    + SFContactColumns.ADDRESS_PRECISION_LEVEL + " INTEGER NOT NULL,"
                    + SFContactColumns.DISPLAY_NAME + " TEXT NOT NULL,"
                    + SFContactColumns.CONTACT_PHOTO + " BLOB,"
                    + SFContactColumns.PHOTO_URI + " TEXT,"
                    + SFContactColumns.ADDRESS_TYPE + " INTEGER,"
                    + SFContactColumns.CREATED_DATE + " INTEGER,"
                    + SFContactColumns.MODIFIED_DATE + " INTEGER,"
                    + SFContactColumns.TIME_LAST_USED + " INTEGER,"
                    + SFContactColumns.ADDRESS_SOURCE + " TEXT NOT NULL,"
                    + SFContactColumns.ADDRESS_CONFIRMED + " TEXT NOT NULL,"
                    + SFContactColumns.ADDRESS_STREET + " TEXT NOT NULL,"
                    + SFContactColumns.ADDRESS_STREET2 + " TEXT,"
                    + SFContactColumns.ADDRESS_STREET3 + " TEXT,"                    
                    + SFContactColumns.ADDRESS_CITY + " TEXT,"
                    + SFContactColumns.ADDRESS_STATE + " TEXT,"
                    + SFContactColumns.ADDRESS_ZIP + " TEXT NOT NULL,"
                    + SFContactColumns.BRANETEC_BUDY_ID + " TEXT,"
                    + SFContactColumns.ADDRESS_COUNTRY + " TEXT,"
                    + SFContactColumns.DISPLAY_PHONE + " TEXT,"
                    + SFContactColumns.ADDRESS_DEFAULT + " TEXT"                     
                    + ");"; 
            // A failure is only logged, so the helper still reports the database as created even
            // when the table is missing.
            try    {
                // Execute the SQL statement
                db.execSQL( SQL_CREATE_BRANETEC_CONTACTS_TABLE );
            }
            catch(Exception ex)    {
                sLogger.debug("failed to create the DB: " + ex);
            }
        } // onCreate(...)     

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                int newVersion) {
            // Upgrading drops every stored contact before the table is created again.
            db.execSQL("DROP TABLE IF EXISTS " + CONTACTS_TABLE_NAME);
            onCreate(db); 
        }
    }

}
