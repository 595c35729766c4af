/*
 * Stores SFContact address records in an SQLite table and reads them back, either synchronously or
 * as queued SFTaskService tasks that publish their results as events. Every read turns rows into
 * contacts through getContactAtCursor, which returns null for rows missing a street, city or
 * state. Every write builds its row through getContentValues. Synchronous methods open and close
 * their own SFDatabase, while task bodies use the database passed to runTask and close only their
 * cursors. Address type and precision are stored as int codes and the source as its enum name, so
 * each writer and its matching reader must stay in step.
 */
package com.branetec.internal.datamodel;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.checkout.SFIUserData.EUserDataType;
import com.branetec.internal.api.SFPersonResource;
import com.branetec.internal.database.SFContactsContentProvider;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFContact.ContactAddressType;
import com.branetec.internal.datamodel.SFContact.GuessedPrecision;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFLocaleContactsEvent;
import com.branetec.internal.event.SFRemoteContactsEvent;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.util.ArrayList;

/**
 * manages the database backed SFContacts data
 * 
 */
public class SFContactDBManager
{
    /** This is the name of the contacts table in SFDatabase. Created from SFContact. */
    public static final String CONTACTS_TABLE_NAME          = "sfContacts";
    
    /**
     * Columns marked NOT NULL (fullName, phoneNumber, streetAddr, poastalCode, addressOrigin,
     * addrConfirmed, precision_level) must be present in every insert, or SQLiteDatabase.insert
     * rejects the row and returns -1 instead of a row ID.
     */
    public static final String CREATE_CONTACT_TABLE = "CREATE TABLE sfContacts (_id INTEGER PRIMARY KEY AUTOINCREMENT,originalId TEXT,precision_level INTEGER NOT NULL,fullName TEXT NOT NULL,phoneNumber TEXT NOT NULL,addressDefault TEXT,photo_blob BLOB,photoUri TEXT,addressType INTEGER,date_created INTEGER,date_modified INTEGER,last_used INTEGER,addressOrigin TEXT NOT NULL,addrConfirmed TEXT NOT NULL,streetAddr TEXT NOT NULL,streetAddr2 TEXT,streetAddr3 TEXT,cityName TEXT,province TEXT,poastalCode TEXT NOT NULL,branetecId TEXT,country TEXT);";
    
    private static final SFLogger sLogger = SFLogger.getInstance(SFContactDBManager.class.getName());
    
    /** query to get a contact record by contact.id*/
    public static final String SELECT_CONTACT_QUERY = "select * from " + CONTACTS_TABLE_NAME + " where _id = ?;";
    
    public static void runV3Schema(SQLiteDatabase db)
    {
        sLogger.debug("Running v3 schema");      
        // The statement has no IF NOT EXISTS, so running it on a database that already has
        // sfContacts throws an SQLiteException; it is meant for a database that lacks the table.
        db.execSQL(CREATE_CONTACT_TABLE);
    }
        
     /**
     * async get contact information proc.
     * 
     * @param appCtx
     *            our app context
     * @param contactId -
     *            the contact identifier.
     */
    public static void asyncGetContactInfo(final Context appCtx, final long contactId)
    {
        // The query and event publishing run later on the task service; the caller gets nothing
        // back and must listen for SFLocaleContactsEvent.
        SFTaskService.enqueueTask(appCtx, new SFITask()
        {
            @Override
            public void runTask(Context c, SFDatabase cdb)
            {
                Cursor cursor = null;
                try
                {
                    final SQLiteDatabase liteDb = cdb.getDatabase();

                    // The long ID is passed as a string bind argument, for example 42 becomes
                    // "42", and SQLite compares it against the integer _id.
                    cursor = liteDb.rawQuery(SELECT_CONTACT_QUERY, new String[]{""+contactId});
                    // If no row has that ID, no event is published at all, so listeners cannot
                    // tell a missing contact from a pending one.
                    if (cursor.moveToFirst())
                    {
                        // create the new contact
                        final SFContact contact = SFContactDBManager.getContactAtCursor(cursor,appCtx);
                        // The contact may be null when the stored row lacks a street, city or
                        // state, because getContactAtCursor returns null in that case.
                        SFEventManager.publish(c, new SFLocaleContactsEvent(contact));
                    }
                }
                finally
                {
                    // Only the cursor is closed here; the SFDatabase comes from the task service
                    // through runTask and is not closed by this task.
                    SFDatabase.closeCursor(cursor);
                }
            }
        }, SFTaskService.Type.TRANSIENT);
    }
    
    /**
     * get contact information proc.
     * 
      * @param appCtx
     *            our app context
     * @param contactId -
     *            the contact identifier.
     * @return the contact 
     */
    public static SFContact getContactInfo(final Context appCtx, final long contactId)
    {
        Cursor cursor = null;
        SFContact contact = null;
        
        // This synchronous path opens its own database, so it must be closed in the finally block
        // below even when the query throws.
        final SFDatabase cdb = SFDatabase.open(appCtx);
        final SQLiteDatabase liteDb = cdb.getDatabase();
        try
        {
            cursor = liteDb.rawQuery(SELECT_CONTACT_QUERY, new String[]{""+contactId});
            if (cursor.moveToFirst())
            {
                // create the new contact
                contact = SFContactDBManager.getContactAtCursor(cursor,appCtx);
            }
        }
        finally
        {
            SFDatabase.closeCursor(cursor);
            SFDatabase.closeDB(cdb);
        }
        
        // Null when no row matches the ID or when the row has no street, city or state.
        return contact;
    }

    /**
     * 
     * get all local contacts.
     * 
     * @param appCtx
     * @return
     */
    public static ArrayList<SFContact> getAllCantacts(Context appCtx)
    {
        Cursor cursor = null;
        final SFDatabase cdb = SFDatabase.open(appCtx);
        final SQLiteDatabase liteDb = cdb.getDatabase();
        SFContact contact;
        ArrayList<SFContact> contactsList = new ArrayList<SFContact>();

        try
        {
            // An empty column array selects every column, which getContactAtCursor needs because
            // it reads columns by name; rows come back sorted by fullName.
            cursor = liteDb.query(CONTACTS_TABLE_NAME, new String[]{} , null, new String[] {}, null, null, "fullName ASC", null);
            if ((cursor.moveToFirst()) && (cursor.moveToFirst()))
            {
                do
                {
                    contact = getContactAtCursor(cursor, appCtx);
                    // Rows without a street, city or state still add an entry, so the returned
                    // list can contain null elements.
                    contactsList.add(contact);
                } while (cursor.moveToNext());
            }
        }
        finally
        {
            SFDatabase.closeCursor(cursor);
            SFDatabase.closeDB(cdb);
        }
        // The logged size counts those null entries too.
        sLogger.debug("retrieving contacts list size: " + contactsList.size());
        return contactsList;
    }

    /**
     * async get local contacts.
     * 
     * @param session the session whose context is used
     */
    public static void asyncGetAllLocalContacts(final SFCSession session)
    {
    	// A null session enqueues nothing and publishes no event.
    	if (session != null) {
	    	SFTaskService.enqueueTask(session.getContext(), new SFITask()
	        {
	            @Override
	            public void runTask(final Context ctx, final SFDatabase cdb) throws Throwable
	            {
	                final ArrayList<SFContact> contacts = new ArrayList<SFContact>();
	
	                // When the session has no context or no content resolver, the task ends
	                // without publishing an event.
	                if ((session.getContext() != null) && (session.getContext().getContentResolver() != null))
	                {
	                    // Rows are read through the SFContactsContentProvider URI rather than the
	                    // database passed to runTask.
	                    Cursor cursor = session.getContext().getContentResolver().query(
	                            SFContactsContentProvider.CONTENT_URI, null, null, null,
	                            "fullName ASC");
	                    if ((null != cursor) && (cursor.moveToFirst()))
	                    {
	                        do
	                        {
	                            SFContact contact = getContactAtCursor(cursor, ctx);
	                            contacts.add(contact);
	                        } while (cursor.moveToNext());
	                    }
	
	                    if (null != cursor)
	                    {
	                        SFDatabase.closeCursor(cursor);
	                    }
	                    // Published even when the cursor was null or empty, in which case
	                    // listeners receive an empty list.
	                    SFEventManager.publish(ctx, new SFLocaleContactsEvent(contacts));
	                }                
	            }
	        }, SFTaskService.Type.TRANSIENT);
    	}
    }

    /**
     * async get remote contacts.
     * 
     * @param session
     */
    public static void asyncGetAllRemoteContacts(final SFCSession session)
    {
    	if (session != null) {
	        SFTaskService.enqueueTask(session.getContext(), new SFITask()
	        {
	            @Override
	            public void runTask(final Context ctx, final SFDatabase cdb) throws Throwable
	            {
	            	// This task does not touch the local table; it fetches people from the
	            	// BRANETEC person source over the network, which is why it is queued as a
	            	// NETWORK task.
	            	OpenSocialResponseType osResponse = SFPersonResource.get(session, SFPersonResource.PersonSource.BRANETEC);
	            	SFEventManager.publish(ctx, new SFRemoteContactsEvent(osResponse));    
	            }
	        }, SFTaskService.Type.NETWORK);
    	}
    }

    /**
     * asynchronously get most recently used contacts.
     * 
     * @param appCtx
     *            app context
     * @param limit
     *            maximum number of contacts to return
     */
    public static void asyncGetResentContacts(final Context appCtx, final int limit)
    {
        SFTaskService.enqueueTask(appCtx, new SFITask()
        {
            @Override
            public void runTask(Context c, SFDatabase cdb)
            {
                Cursor cursor = null;
                final SQLiteDatabase liteDb = cdb.getDatabase();
                SFContact contact;
                ArrayList<SFContact> recentContacts = new ArrayList<SFContact>();

                try
                {
                    // Sorting by last_used DESC and passing limit as the LIMIT clause returns the
                    // most recently used contacts first; for example a limit of 5 yields at most
                    // five rows.
                    cursor = liteDb.query(CONTACTS_TABLE_NAME, new String[]{} , null, new String[] {}, null, null, "last_used DESC",
                            ""+limit);
                    
                    if (cursor.moveToFirst() )
                    {
                        do
                        {
                            contact = getContactAtCursor(cursor, appCtx);
                            recentContacts.add(contact);
                        } while (cursor.moveToNext());
                    }
                    // Published even when the table is empty, with an empty list.
                    SFEventManager.publish(c, new SFLocaleContactsEvent(recentContacts));
                }
                finally
                {
                    SFDatabase.closeCursor(cursor);
                }
            }
        }, SFTaskService.Type.TRANSIENT);
   }
    
    
  
    /**
     * insert a draft contact to the DB.
     * 
     * @param appCtx
     * @param contact
     */
    public static void insertContact(Context appCtx, SFContact contact)
    {
        final SFDatabase cdb = SFDatabase.open(appCtx);
        final SQLiteDatabase db = cdb.getDatabase();
        // getContentValues is called here, so the contact must already have an address type, a
        // source and a guessed precision, or the conversion throws before the insert.
        final long id = db.insert(CONTACTS_TABLE_NAME, null, getContentValues(contact));
        SFDatabase.closeDB(cdb);
        // The logged ID is -1 when the insert failed, for example when a NOT NULL column such as
        // phoneNumber was null.
        sLogger.debug("inserted contact row ID: " + id);
    }
    
    /**
     * async insert a draft contact to the DB.
     * 
     * @param appCtx
     * @param contact
     */
    public static void asyncInsertContact(final Context appCtx, final SFContact contact)
    {
        SFTaskService.enqueueTask(appCtx, new SFITask()
        {
            @Override
            public void runTask(Context c, SFDatabase cdb)
            {
                final SQLiteDatabase db = cdb.getDatabase();
                final long id = db.insert(CONTACTS_TABLE_NAME, null, getContentValues(contact));
                // The event carries the new row ID, or -1 if SQLite rejected the row.
                SFEventManager.publish(c, new SFLocaleContactsEvent(id));
            }
        }, SFTaskService.Type.TRANSIENT);
    }
    
    /**
     * async inserts contact list to the DB.
     * 
     * @param appCtx
     * @param contactList
     */
    public static void insertContact(final Context appCtx, final ArrayList<SFContact> contactList)
    {
        SFTaskService.enqueueTask(appCtx, new SFITask()
        {
            @Override
            public void runTask(Context c, SFDatabase cdb)
            {
                final SQLiteDatabase db = cdb.getDatabase();
                // Each contact is inserted on its own with no transaction, so a rejected row does
                // not stop the rest, and no event reports the outcome.
                for (int i=0 ; i<contactList.size() ; i++ )
                {
                    db.insert(CONTACTS_TABLE_NAME, null, getContentValues(contactList.get(i)));
                }
            }
        }, SFTaskService.Type.TRANSIENT);
    }
    
    /**
     * delete a contact from the DB.
     * 
     * @param appCtx
     * @param contactId - the contact identifier to delete
     */
    public static void deleteContact(Context appCtx, final String contactId)
    {
        sLogger.debug("deleting contact ID: " + contactId);
        final SFDatabase cdb = SFDatabase.open(appCtx);
        final SQLiteDatabase db = cdb.getDatabase();
        // The string ID is bound against the integer _id column; a value that matches no row
        // deletes nothing without error.
        db.delete(CONTACTS_TABLE_NAME, "_id = ? ", new String[]{contactId} );
        SFDatabase.closeDB(cdb);
    }
    
    /**
     * async delete of contact from the DB; publishes the number of deleted contacts.
     * 
     * @param appCtx
     * @param contactId - the contact identifier to delete
     */
    public static void asyncDeleteContact(final Context appCtx, final String contactId)
    {
        SFTaskService.enqueueTask(appCtx, new SFITask()
        {
            @Override
            public void runTask(Context c, SFDatabase cdb)
            {
                final SQLiteDatabase db = cdb.getDatabase();
                // delete returns the number of rows removed, so this is a count rather than an ID:
                // 1 when the contact existed and 0 when it did not.
                int id = db.delete(CONTACTS_TABLE_NAME, "_id = ? ", new String[]{contactId} );
                SFEventManager.publish(c, new SFLocaleContactsEvent(id));
            }
        }, SFTaskService.Type.TRANSIENT);
    }
    
    /**
     * Create a new contact and fill it with data from the database based on current cursor location
     * @param cursor - the database cursor
     * @param ctx - the app context
     * @return the newly created contact with data in it, or null if it has no full address.
     */
    private static SFContact getContactAtCursor( final Cursor cursor, final Context ctx)
    {
        // Columns are looked up by name, so the cursor must include every column listed here; a
        // missing name gives index -1 and the getter fails.
        final int      _id               = cursor.getInt   (cursor.getColumnIndex("_id"));
        final String   originalSourceId  = cursor.getString (cursor.getColumnIndex("originalId"));
        final String   name          = cursor.getString (cursor.getColumnIndex("fullName"));
        final String   street      = cursor.getString (cursor.getColumnIndex("streetAddr"));
        final String   city        = cursor.getString (cursor.getColumnIndex("cityName"));
        final String   state       = cursor.getString (cursor.getColumnIndex("province"));
        final String   zip         = cursor.getString (cursor.getColumnIndex("poastalCode"));
        final int      addressType = cursor.getInt    (cursor.getColumnIndex("addressType"));
        final String   country     = cursor.getString (cursor.getColumnIndex("country"));
        final long     timeLastUsed= cursor.getLong  (cursor.getColumnIndex("last_used"));
        final byte[]   contactPhoto= cursor.getBlob  (cursor.getColumnIndex("photo_blob"));
        final String   contactSource= cursor.getString  (cursor.getColumnIndex("addressOrigin"));
        // Values read from NULL columns come back as null strings, 0 numbers or a null blob.
        final String   phone       = cursor.getString (cursor.getColumnIndex("phoneNumber"));;
                
        SFContact contact  = null;

        //Contact must have a street, city and state.
        if ( !TextUtils.isEmpty(street) && 
                !TextUtils.isEmpty(city) && 
                !TextUtils.isEmpty(state)
                )
        {
            // The zip is not part of the required-field check, so a contact can be built with a
            // null postal code.
            contact = new SFContact(getContactSource(contactSource), originalSourceId, name, 
                    street, city, state, zip,
                    getAddressType(addressType)                    
                    );
            // When no country was stored, the device locale's country code is used, for example
            // "US" for an en_US locale.
            contact.setCountry(country != null? country : ctx.getResources().getConfiguration().locale.getCountry());
            // Precision is always set to ABSOLUTE here, whatever the precision_level column holds.
            contact.setGuessedPrecision(getPrecisionLevel(cursor));
            contact.setContactPhotoData(contactPhoto);
            contact.setPhone(phone);
            contact.setLastUsedTime(timeLastUsed);
            contact.setId(_id);          
        }
        
        return contact;
    }
    
    /**
     * get the contact address precision level.
     * @param cursor
     * @return
     */
    private static SFContact.GuessedPrecision getPrecisionLevel(Cursor cursor)
    {
        // the stored precision_level is not read; every contact is treated as absolute
        return SFContact.GuessedPrecision.ABSOLUTE;
    }

    /**
     * convert the stored contact data string in the DB to EUserDataType data type
     * @param contactSource
     * @return
     */
    private static EUserDataType getContactSource(String contactSource) {
		// Matching is exact against the enum constant names, so a null or differently cased value
		// such as "phonebook" falls through to UNKNOWN.
		if (EUserDataType.PHONEBOOK.name().equals(contactSource)) {
			return EUserDataType.PHONEBOOK;
		} else if (EUserDataType.BRANETEC.name().equals(contactSource)) {
			return EUserDataType.BRANETEC;
		} 
        else if (EUserDataType.FACEBOOK.name().equals(contactSource)) {
            return EUserDataType.FACEBOOK;
        } else
			return EUserDataType.UNKNOWN;
	}

    /**
     * Converts draft contact data to a scalar ContentValues type.
     * @param contactData
     * @return
     */
    private static ContentValues getContentValues(SFContact contactData) 
    {
        // ContentValues keys must match the column names in CREATE_CONTACT_TABLE exactly.
        ContentValues out = new ContentValues();
        out.put("originalId",  contactData.getSourceContactID());
        out.put("fullName", contactData.getName());
        out.put("phoneNumber", contactData.getPhone());
        out.put("streetAddr",    contactData.getStreet1());
        out.put("cityName",    contactData.getCity());
        out.put("province",        contactData.getProvince());
        out.put("poastalCode",     contactData.getPostalCode());
        out.put("country",      contactData.getCountry());
        // Stored as the int code that getAddressType reads back.
        out.put("addressType",         getAddressTypeCode(contactData.getAddressType()));
        // The source is stored by its enum name so that getContactSource can map it back; a null
        // source would throw here.
        out.put("addressOrigin",  contactData.getContactSource().name());
        out.put("last_used", contactData.getLastUsedTime());
        out.put("photoUri",      contactData.getProfilePhoto() != null? contactData.getProfilePhoto().toString() : null);
        out.put("addrConfirmed",    contactData.isAddressGuessed() ? "YES" : "NO");
        // The blob is put only when present, leaving photo_blob NULL for contacts without a photo.
        if( contactData.getContactPhotoData() != null )
        {
            out.put("photo_blob", contactData.getContactPhotoData());
        }
        // The grade is stored, for example 75 for HIGH, but the reading side does not convert it
        // back.
        out.put("precision_level", getPrecisionLevel( contactData.getGuessedPrecision() ) );
        
        return out;
    }
    
    /**
     * Get contact address type
     * @param contactAddressType
     * @return
     */
    private static ContactAddressType getAddressType(int contactAddressType) {
    	ContactAddressType addressType;
    	
    	// Codes match getAddressTypeCode: 0 custom, 1 home, 2 work; any other value, including the
    	// 3 written for TYPE_OTHER, becomes TYPE_OTHER.
    	switch (contactAddressType) {
    	case 0:
    		addressType = ContactAddressType.TYPE_CUSTOM;
    		break;
    	case 1:
    		addressType = ContactAddressType.TYPE_HOME;
    		break;
    	case 2:
    		addressType = ContactAddressType.TYPE_WORK;
    		break;
    	default:
    		addressType = ContactAddressType.TYPE_OTHER;
    		break;
    	}
    	
    	return addressType;
	}

    /**
     * Get the stored int code of a contact address type, as read by getAddressType.
     * @param type
     * @return
     */
    private static int getAddressTypeCode(ContactAddressType type) {
        // Switching on a null type throws NullPointerException, so every stored contact needs an
        // address type.
        switch (type) {
        case TYPE_CUSTOM:
            return 0;
        case TYPE_HOME:
            return 1;
        case TYPE_WORK:
            return 2;
        default:
            return 3;
        }
    }
    
    /**
     * Get contact precision level
     * @param precisionLevel
     * @return
     */
    private static int getPrecisionLevel(GuessedPrecision precisionLevel)
    {
        int i=0;
        // Each constant maps to its own grade, for example LOW gives 25 and ABSOLUTE gives 100; a
        // null level throws NullPointerException from the switch.
        switch(precisionLevel)
        {
        case LOW:
            i = SFContact.GuessedPrecision.LOW.getPrecisionGrade();
            break;
        case MEDIUM:
            i = SFContact.GuessedPrecision.MEDIUM.getPrecisionGrade();
            break;
        case HIGH:
            i = SFContact.GuessedPrecision.HIGH.getPrecisionGrade();
            break;
        case ABSOLUTE:
            i = SFContact.GuessedPrecision.ABSOLUTE.getPrecisionGrade();
            break;
        }
        
        return i;
    }


     
     
     
}
