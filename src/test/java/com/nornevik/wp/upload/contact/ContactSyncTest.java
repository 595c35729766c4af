/*
 * Backs up contacts from a fake contacts provider to the local test server through the contact
 * sync singleton, deletes them, and restores them. A listener added to the sync records each run's
 * start in mStarted and its outcome in mEvents. run() uses these to start a backup or restore and
 * wait for it to finish successfully. The tests cover a contact with a phone number, a contact's
 * birthday, and a restore after the sync is torn down, which must leave exactly one contact on the
 * server. Each test adds its own listener before its first run.
 */
package com.nornevik.wp.upload.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nornevik.android.library.legacy.contact.IBackupContactListener;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.stub.server.NornevikServer;
import com.nornevik.wp.activity.SignedIn;
import com.nornevik.wp.host.FakeContactsProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

/** Contacts backed up to the server come back into the address book after they were deleted. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ContactSyncTest {
    /**
     * Local test server that the account's contacts are backed up to.
     */
    private NornevikServer mServer;
    /**
     * Outcomes of finished runs in order, 1 for success and 0 for failure. The capacity of 10
     * limits how many can pile up unread, and add throws once it is full.
     */
    private final BlockingQueue<Integer> mEvents = new ArrayBlockingQueue<Integer>(10);
    /**
     * Set by the listener's start callback and cleared by run before each new run.
     */
    private boolean mStarted;

    @Before
    public void startApp() throws Exception {
        mServer = SignedIn.appWithServerForClass();
        // Registers the fake provider under the contacts authority, so every contacts query,
        // insert and delete in these tests goes to it.
        Robolectric.setupContentProvider(FakeContactsProvider.class, ContactsContract.AUTHORITY);
        // The account is signed in only after the provider exists.
        SignedIn.as(mServer, "ann@example.com");
    }

    private void run(int type) throws Exception {
        // Cleared first, so a start seen in the previous run is not taken for this one.
        mStarted = false;
        // a run tells its listeners it finished before it marks itself idle, and ignores a start till then
        for (int i = 0; i < 2000 && !mStarted; i++) {
            // stateBackup is called again every 10 ms until a start is reported, up to 2000 tries
            // (about 20 s), because a call made while the previous run is still ending is ignored.
            ContactSync.getInstance().stateBackup(type);
            Thread.sleep(10);
        }
        // Waits up to 20 s for the finish. A timeout gives null and a failed run gives 0, and
        // neither equals 1.
        assertEquals(Integer.valueOf(1), mEvents.poll(20, TimeUnit.SECONDS));
    }

    @Test
    public void backUpThenRestore() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = addContact(cr, "Ann");
        ContentValues phone = new ContentValues();
        phone.put(Data.RAW_CONTACT_ID, id);
        // A data row with the phone MIME type attaches the number to the raw contact.
        phone.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        phone.put(Phone.NUMBER, "5550100");
        cr.insert(Data.CONTENT_URI, phone);

        ContactSync.getInstance().addListener(new FinishListener());
        run(ContactSync.TYPE_BACKUP_CONTACT);
        // Deleting the raw contact removes the only contact, so the count is zero before the
        // restore.
        cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null);
        assertEquals(0, ContactManager.getContactCount(RuntimeEnvironment.getApplication()));

        run(ContactSync.TYPE_RECOVER_CONTACT);
        assertEquals(1, ContactManager.getContactCount(RuntimeEnvironment.getApplication()));
        // Selects phone rows carrying the number. At least one is required, so an extra copy would
        // not fail this check.
        Cursor c = cr.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=? AND " + Phone.NUMBER + "=?",
                new String[] { Phone.CONTENT_ITEM_TYPE, "5550100" }, null);
        assertTrue(c.getCount() >= 1);
        c.close();
    }

    /**
     * Inserts a raw contact and a structured-name row with the given first name, and returns the
     * raw contact id that further data rows attach to.
     */
    private static long addContact(ContentResolver cr, String givenName) {
        ContentValues raw = new ContentValues();
        // DELETED set to 0 marks the raw contact as present.
        raw.put(RawContacts.DELETED, 0);
        long id = ContentUris.parseId(cr.insert(RawContacts.CONTENT_URI, raw));
        ContentValues name = new ContentValues();
        name.put(Data.RAW_CONTACT_ID, id);
        name.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        name.put(StructuredName.GIVEN_NAME, givenName);
        cr.insert(Data.CONTENT_URI, name);
        return id;
    }

    @Test
    public void birthdayComesBack() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = addContact(cr, "Bea");
        ContentValues birthday = new ContentValues();
        birthday.put(Data.RAW_CONTACT_ID, id);
        birthday.put(Data.MIMETYPE, Event.CONTENT_ITEM_TYPE);
        // The birthday is stored as an event of the birthday type, with the date as its start
        // date.
        birthday.put(Event.TYPE, Event.TYPE_BIRTHDAY);
        birthday.put(Event.START_DATE, "1990-05-17");
        cr.insert(Data.CONTENT_URI, birthday);

        ContactSync.getInstance().addListener(new FinishListener());
        run(ContactSync.TYPE_BACKUP_CONTACT);
        // The contact's data rows are deleted before the raw contact, so no local copy of the
        // birthday remains for the restore to find.
        cr.delete(Data.CONTENT_URI, Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(id) });
        cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null);

        run(ContactSync.TYPE_RECOVER_CONTACT);
        Cursor c = cr.query(Data.CONTENT_URI, null, Data.MIMETYPE + "=? AND " + Event.START_DATE + "=?",
                new String[] { Event.CONTENT_ITEM_TYPE, "1990-05-17" }, null);
        // Exactly one matching event row means the birthday came back once, not twice.
        assertEquals(1, c.getCount());
        c.close();
    }

    @Test
    public void restoreAfterSignOutAndInAddsNothingOnTheServer() throws Exception {
        ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
        long id = addContact(cr, "Cal");
        ContactSync.getInstance().addListener(new FinishListener());
        run(ContactSync.TYPE_BACKUP_CONTACT);
        ContactSync.getInstance().onDestory(); // signing out; signed in again, the screen gets a new one
        ContactSync.getInstance().addListener(new FinishListener());
        cr.delete(ContentUris.withAppendedId(RawContacts.CONTENT_URI, id), null, null);
        run(ContactSync.TYPE_RECOVER_CONTACT);

        Thread.sleep(1000); // lets whatever the restore set going reach the server first
        final BlockingQueue<Integer> total = new ArrayBlockingQueue<Integer>(1);
        NornevikController.getInstance().addListener(new NornevikListener() {
            @Override
            public void getContactCountCallBack(MessagingException result, int progress, ContactGroup group) {
                // Only callbacks with nonzero progress are recorded. A failed query is recorded as
                // -1, so it cannot match 1.
                if (progress != 0) {
                    total.add(result == null ? group.getContactCount() : -1);
                }
            }
        });
        // Asks the server for its contact count; the answer arrives through the listener above.
        NornevikController.getInstance().getContactCount(0);
        // One contact on the server means the restore uploaded no second copy.
        assertEquals(Integer.valueOf(1), total.poll(20, TimeUnit.SECONDS));
    }

    /**
     * Records only start and finish; the progress callbacks are left empty because these tests do
     * not use them.
     */
    private class FinishListener implements IBackupContactListener {
        public void start(int feedback) {
            mStarted = true;
        }
        public void cancel(int result, int progress) {}
        public void computeLocalChange(int result, int localCount, int serverCount) {}
        public void downloadContact(int result, int progress, int total) {}
        public void uploadContact(int result, int progress, int total) {}
        public void updateLocalDataUpdate(int result, int total) {}
        public void updateLocalDataCommit(int result, int progress) {}

        public void finish(int result, boolean suc) {
            // A successful finish is queued as 1, a failed one as 0.
            mEvents.add(suc ? 1 : 0);
        }
    }
}
