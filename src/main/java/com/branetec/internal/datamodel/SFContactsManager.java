/*
 * Builds the stored postal-contact table from two sources: the postal addresses of every visible
 * device contact, each resolved through the Android geocoder, and, for user sessions, the
 * addresses in the Branetec person response. Constructing a manager queues the address-book load,
 * and asyncGetContacts adds a network load that raises the pending count to two. Each load
 * replaces its own field and then calls onSourceLoaded, a synchronized countdown that runs
 * consolidateContacts when the count reaches zero. Consolidation clears the stored table, merges
 * both maps by a space-free key with Branetec entries taking precedence, and inserts the result.
 */
package com.branetec.internal.datamodel;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.text.TextUtils;

import com.branetec.R;
import com.branetec.android.generated.bean.AddressType;
import com.branetec.android.generated.bean.Entry;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.Person;
import com.branetec.checkout.SFIUserData;
import com.branetec.checkout.SFIUserData.EUserDataType;
import com.branetec.internal.api.SFPersonResource;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;

/**
 * Collects postal addresses from the device address book and the user's Branetec profile, merges
 * them by key and rewrites the stored contact table. The two sources load on separate queued
 * tasks, and whichever finishes second runs the merge.
 */
public class SFContactsManager {

    public static final String CONTACT_SHIPPING_ADDRESS = "shipping_address";
    public static final String CONTACT_SHIPPING_ADDRESS_NAME = "shipping_address_name";
    public static final String CONTACT_SHIPPING_ADDRESS_PHONE_NUMBER = "shipping_address_phone_number";

    private ContentResolver mResolver;
    private Resources mRes;
    /**
     * Branetec addresses keyed by createKontactKey; it stays empty until the network task swaps in
     * a new map.
     */
    private Map<String, SFContact> mBranetecContacts;
    /**
     * Geocoded address-book contacts, one per accepted postal row, so a person with two addresses
     * appears twice; the local task replaces the whole list.
     */
    private List<SFContact> mLocalContacts;
    /**
     * Row count of the last contacts query, including contacts that are not visible.
     */
    private int mCntCount;
    /**
     * Countdown of sources still loading: 1 for the address book, raised to 2 for user sessions.
     * onSourceLoaded decrements it, and consolidation runs when it reaches 0.
     */
    private int mPendingLoads = 1;
    private Context mContext;

    private static final SFLogger sLogger = SFLogger.getInstance(SFContactsManager.class.getName());

    public SFContactsManager(Context ctx) {
        // Initialize on construction
        mBranetecContacts = new HashMap<String, SFContact>();
        mLocalContacts = new ArrayList<SFContact>();
        mContext = ctx;
        mRes = mContext.getResources();
        mResolver = mContext.getContentResolver();

        // Every instance starts the address-book load right away, so each new manager costs one
        // contacts and geocoder pass even if its Branetec task never runs.
        asyncAddLocalContacts(mContext);
    }

    /**
     * Asynchronously loads the user's Branetec contacts and consolidates them
     * with the local address book.
     * <p>
     *
     * @param session The session under which this task should be scheduled.
     */
    public static void asyncGetContacts(final SFCSession session) {
        final Context ctx = session.getContext();
        // Creating the manager already queues the address-book task, so a non-user session gets a
        // merge of local addresses only, with an empty Branetec map.
        final SFContactsManager contManager = new SFContactsManager(ctx);

        // Branetec contacts are only loaded for user sessions
        if(session.isUser()) {
            synchronized (contManager) {
                // Locked on the manager because onSourceLoaded, which reads and decrements the
                // same counter, is synchronized on this instance.
                contManager.mPendingLoads++;
            }
            SFTaskService.enqueueTask(ctx, new SFITask() {
                @Override
                public void runTask(Context c, SFDatabase cdb) {
                    // A network call made on the task thread. If the response is null, or if JSON
                    // parsing fails, the map comes back empty.
                    OpenSocialResponseType osResponse = SFPersonResource.get(session, SFPersonResource.PersonSource.BRANETEC);
                    contManager.mBranetecContacts = contManager.getBranetecContactsAsMap(osResponse);
                    // The merge runs once every pending source has loaded, so neither task has
                    // to wait for the other.
                    contManager.onSourceLoaded();
                }
            }, SFTaskService.Type.NETWORK);
        }
    }

    public void asyncAddLocalContacts(Context ctx) {

        SFTaskService.enqueueTask(ctx, new SFITask() {
            @Override
            public void runTask(Context c, SFDatabase cdb) {
                // The field is assigned before onSourceLoaded so that consolidateContacts sees the
                // list when this is the last source to finish.
                mLocalContacts = getLocalContacts();
                sLogger.debug("local contacts: " + mLocalContacts.size());
                // The merge runs once every pending source has loaded, even if one is empty.
                onSourceLoaded();
            }
        }, SFTaskService.Type.TRANSIENT);
    }

    private synchronized void onSourceLoaded() {
        // Trace for a user session: the first finished source takes the count from 2 to 1, the
        // second from 1 to 0, and only that second call merges.
        mPendingLoads--;
        if (mPendingLoads <= 0) {
            consolidateContacts();
        }
    }

    /**
     * Every stored contact is deleted before the merged set is inserted, so the table ends up
     * holding only this merge. Branetec entries go in first, so on an equal key the Branetec copy
     * wins and the local copy is dropped.
     */
    private void consolidateContacts() {
        sLogger.debug("consolidating contacts from known sources");
        Map<String, SFContact> consolidated = new HashMap<String, SFContact>();
        // The full stored set is read first so that each existing row can be deleted by its id,
        // passed as a string; nothing from the old table is carried into the merge.
        ArrayList<SFContact> existingSet = SFContactDBManager.getAllCantacts(mContext);
        if (existingSet.size() > 0) {
            for (int i = 0; i < existingSet.size(); i++) {
                SFContactDBManager.deleteContact(mContext, "" + existingSet.get(i).getId());
            }
        }
        if (mBranetecContacts.size() != 0) {
            sLogger.debug("consolidating contacts from Branetec");
            // consolidated is empty at this point, so the whole Branetec map is copied unchanged.
            copyMap(consolidated, mBranetecContacts);
        }
        if (mLocalContacts.size() > 0) {
            sLogger.debug("consolidating contacts from local address book");
            // Local contacts pass through a map first, so two local addresses with the same key
            // collapse to the later one before the merge.
            copyMap(consolidated, contactsAsMap(mLocalContacts));
        }
        insert(consolidated);
    }

    private void insert(Map<String, SFContact> toInsert) {
        Iterator<String> table = toInsert.keySet().iterator();
        while (table.hasNext()) {
            String key = table.next();
            // Only contacts with id 0 are written. Branetec contacts are set to 0 explicitly, and
            // local ones are assumed to keep their constructed id.
            if (toInsert.get(key).getId() == 0) {
                sLogger.debug("inserting contact: " + key);
                SFContact insertCandidate = toInsert.get(key);
                SFContactDBManager.insertContact(mContext, insertCandidate);
            }
        }
    }

    private void copyMap(final Map<String, SFContact> consolidated,
                         final Map<String, SFContact> toCopy) {
        // Keys already in consolidated are removed from toCopy's key set, which deletes those
        // entries from toCopy itself; putAll then adds only new keys, so the source copied first
        // keeps its entry. Example: consolidated {A} and toCopy {A, B} leave toCopy {B} and
        // consolidated {A, B}.
        final Set<String> commonKeys = new HashSet<String>(consolidated.keySet());
        toCopy.keySet().removeAll(commonKeys);
        consolidated.putAll(toCopy);
    }

    private Map<String, SFContact> contactsAsMap(final List<SFContact> toConvert) {
        final Map<String, SFContact> converted = new HashMap<String, SFContact>();
        final int listSize = toConvert.size();
        // put replaces an earlier entry, so for a repeated key the last list element wins.
        for (int i = 0; i < listSize; i++) {
            converted.put(createKontactKey(toConvert.get(i)), toConvert.get(i));
        }
        return converted;
    }

    /**
     * key = contact string with spaces removed
     */
    private String createKontactKey(final SFContact c) {
        // Example: a contact whose toString is "1 Main St" gets the key "1MainSt". Only spaces are
        // dropped, so differences in case or punctuation still give different keys.
        return c.toString().replace(" ", "");
    }

    /**
     * Gets a list of addresses from the user's Address Book.
     * Each provided address is looked up with the geocoder.
     *
     * @return list of addresses
     */
    private List<SFContact> getLocalContacts() {

        final ContentResolver cntResolver = mResolver;

        final List<SFContact> contactsList = new ArrayList<SFContact>();
        /** Cursor for query */
        Cursor cr = cntResolver
                .query(ContactsContract.Contacts.CONTENT_URI, null, null, null,
                        "UPPER(display_name)" + " ASC");
        // The outer cursor covers every contact, sorted by upper-cased display name, and its count
        // is kept in mCntCount.
        mCntCount = cr.getCount();
        if (mCntCount > 0) {
            while (cr.moveToNext()) {
                final String id = cr.getString(cr
                        .getColumnIndex(ContactsContract.Contacts._ID));
                final String name = cr
                        .getString(cr
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                // Get the visibility state of this contact. Indicates if this
                // contact is visible in any contact list
                final int isVisible = cr
                        .getInt(cr
                                .getColumnIndex(ContactsContract.Contacts.IN_VISIBLE_GROUP));
                // Get all info of contact if he is visible in contact list(user
                // Contacts group)
                if (isVisible == 1) {
                    // The photo is read once per visible contact and attached to each of that
                    // contact's addresses.
                    final byte[] contactPhoto = getPhotoBlob(id);

                    String where = CommonDataKinds.StructuredPostal.CONTACT_ID
                            + " = ? AND " + CommonDataKinds.StructuredPostal.MIMETYPE
                            + " = ?";
                    // Selects only this contact's postal rows from the generic data table.
                    String[] params = new String[]{id,
                            CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE};
                    Cursor addrCr = cntResolver.query(
                            ContactsContract.Data.CONTENT_URI, null, where, params,
                            null);
                    final int rowsCount = addrCr.getCount();

                    // Each postal row becomes at most one contact; rows the geocoder cannot
                    // resolve to exactly one complete match are skipped.
                    for (int i = 0; i < rowsCount; i++) {
                        addrCr.moveToPosition(i);
                        final String street = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.STREET));
                        final String city = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.CITY));
                        final String state = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.REGION));
                        final String zip = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.POSTCODE));
                        final int addressType = addrCr
                                .getInt(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.TYPE));
                        final String unparsedAddr = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                        final String country = addrCr
                                .getString(addrCr
                                        .getColumnIndex(CommonDataKinds.StructuredPostal.COUNTRY));
                        // If any structured field is missing, the fallback is the provider's
                        // formatted address, and it needs more than 10 characters. A null
                        // unparsedAddr is rejected by isValidAddress.
                        if (street == null || city == null || state == null
                                || zip == null) {
                            if (isValidAddress(unparsedAddr)) {
                                final SFContact contact = validateContact(
                                        id,
                                        unparsedAddr,
                                        name,
                                        addressType);
                                if (contact == null) {
                                    continue;
                                }
                                contact.setContactPhotoData(contactPhoto);
                                sLogger.debug("contact object from an unformatted source: "
                                        + contact.toString());
                                contactsList.add(contact);
                            }
                        } else {
                            // All four structured fields are present here, and they are joined
                            // with '+' for the geocoder, e.g. "1 Main St+Springfield+IL+62701+US".
                            String cntAddr = street + "+" + city + "+" + state + "+"
                                    + zip + "+" + country;
                            final SFContact contact = validateContact(id,
                                    cntAddr, name, addressType);
                            if (contact == null) {
                                continue;
                            }
                            contact.setContactPhotoData(contactPhoto);
                            sLogger.debug("contact object from a formatted source: "
                                    + contact.toString());
                            contactsList.add(contact);
                        }
                    }
                    addrCr.close();
                }
            }
        }
        cr.close();

        return contactsList;
    }

    private SFContact validateContact(String id, String address,
                                      String name, int addressType) {
        SFContact contact = null;
        // 3 is the cap on geocoder results requested for the lookup.
        contact = parseFormattedAddress(EUserDataType.PHONEBOOK,
                id, address,
                3, name,
                addressType);
        if (contact != null) {
            sLogger.debug("Geocoder address: " + contact.toString());
            // Whatever precision parseFormattedAddress set (HIGH for a single match) is replaced
            // with LOW, and the contact is marked guessed and unconfirmed.
            contact.setGuessedPrecision(SFContact.GuessedPrecision.LOW);
            contact.setAddressGuessed(true);
            contact.setIsConfirmed(false);
        }
        return contact;
    }

    private Map<String, SFContact> getBranetecContactsAsMap(
            OpenSocialResponseType osResponse) {
        try {

            final Map<String, SFContact> map = new HashMap<String, SFContact>();
            if (osResponse != null) {
                final List<Entry> entries = osResponse
                        .getEntryList();
                final int entrySize = entries.size();
                for (int i = 0; i < entrySize; i++) {
                    // Each entry is round-tripped through JSON into a Person; a JSONException from
                    // any one entry discards the whole map, not just that entry.
                    final Person person = Person.newFromJSON(entries
                            .get(i).toJSON());
                    final AddressType address = person.getAddress();
                    // The display name and the last name are joined by one space.
                    final String displayName = person.getDisplayName()
                            + " " + person.getLastName();
                    if (isValidContact(address)) {
                        final SFContact contact = new SFContact(
                                EUserDataType.BRANETEC,
                                person.getId(),
                                displayName,
                                address.getStreet1(),
                                address.getCity(),
                                address.getProvince(),
                                address.getPostalCode(),
                                SFContact.ContactAddressType.TYPE_OTHER);
                        contact.setGuessedPrecision(SFContact.GuessedPrecision.ABSOLUTE);
                        // A missing country falls back to the device locale's country code.
                        contact.setCountry(address.getCountry() == null ? mRes
                                .getConfiguration().locale.getCountry() : address
                                .getCountry());
                        contact.setAddressGuessed(false);
                        contact.setIsConfirmed(true);
                        contact.setPhone(address.getPhone());
                        // Id 0 is the value insert checks before it writes a contact.
                        contact.setId(0);
                        map.put(createKontactKey(contact), contact);
                    }
                }
            }
            sLogger.debug("branetec contacts from response: " + map);
            return map;
        } catch (final JSONException e) {
            sLogger.error(e.getMessage());
            return new HashMap<String, SFContact>();
        }
    }

    private boolean isValidContact(final AddressType address) {
        // Valid only when the address exists and street, city, province and phone are all
        // non-empty; postal code and country are not checked. Example: an address with every field
        // but a phone is rejected.
        return address == null
                || TextUtils.isEmpty(address.getStreet1())
                || TextUtils.isEmpty(address.getCity())
                || TextUtils.isEmpty(address.getProvince())
                || TextUtils.isEmpty(address.getPhone()) ? false : true;
    }

    private boolean isValidAddress(String address) {
        // Example: "12 Main St" has exactly 10 characters and is rejected, while one more
        // character lets it pass.
        return address != null && address.length() > 10 ? true : false;
    }

    @SuppressLint("InlinedApi")
    private byte[] getPhotoBlob(String contactId) {
        Uri contactUri = ContactsContract.Contacts.CONTENT_URI;
        // Builds the contact's photo subdirectory URI from its numeric id; a non-numeric id makes
        // Long.parseLong throw NumberFormatException.
        contactUri = ContentUris.withAppendedId(contactUri,
                Long.parseLong(contactId));
        contactUri = Uri.withAppendedPath(contactUri,
                ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);

        byte[] data = null;
        final Cursor cursor = mResolver.query(contactUri,
                new String[]{ContactsContract.CommonDataKinds.Photo.PHOTO}, null, null,
                null);

        if (cursor != null) {
            try {
                // Only the first row's PHOTO column is read; a null cursor or an empty result
                // leaves data null.
                if (cursor.moveToFirst()) {
                    data = cursor.getBlob(0);
                }
            } finally {
                cursor.close();
            }
        }

        return data;
    }

    /**
     * filter postal address by parsing the string to check for
     * valid street,city,state and zip
     */
    private SFContact parseFormattedAddress(SFIUserData.EUserDataType contactSource,
                                            String sourceContactId,
                                            String unformattedAddr,
                                            int maxResults,
                                            String name,
                                            int addrType) {
        SFContact contact = null;

        sLogger.debug("unformatted address: " + unformattedAddr);

        // A new Geocoder is created for each call. If the lookup throws IOException, the stack
        // trace is printed and null is returned, because contact has not yet been set.
        final Geocoder gc = new Geocoder(mContext);
        List<Address> guessedAddrs = null;
        try {
            guessedAddrs = gc.getFromLocationName(unformattedAddr, maxResults);
            // More than one geocoder match is treated as ambiguous and gives null. This means the
            // MEDIUM branch below can never be taken. A null list from the geocoder also gives null.
            if (guessedAddrs == null || guessedAddrs.size() > 1) {
                return null;
            }
            sLogger.debug("guessed address: " + (guessedAddrs != null));
            if (0 != guessedAddrs.size()) {
                final Address addr = guessedAddrs.get(0);
                // The first address line is used as the street.
                final String street = addr.getAddressLine(0);
                final String city = addr.getLocality();
                String state = "";
                // The admin area is turned into a code by getStateCode; if it is absent, state
                // stays empty and the contact can still be built.
                if (null != addr.getAdminArea())
                    state = getStateCode(addr.getAdminArea());
                final String zip = addr.getPostalCode();
                sLogger.debug("actual admin area: " + addr.getAdminArea());
                sLogger.debug("converted state code: " + state);
                // Street, city and zip are required; a match that lacks any of them yields null.
                if (null != street && null != city
                        && null != zip) {
                    contact = new SFContact(contactSource, sourceContactId, name, street,
                            city, state, zip, getAddressType(addrType));
                    // A missing country code falls back to the string form of Locale.US.
                    contact.setCountry(addr.getCountryCode() == null ? Locale.US
                            .toString() : addr.getCountryCode());
                    if (1 == guessedAddrs.size()) {
                        contact.setGuessedPrecision(SFContact.GuessedPrecision.HIGH);
                    } else if (1 < guessedAddrs.size()) {
                        contact.setGuessedPrecision(SFContact.GuessedPrecision.MEDIUM);
                    } else {
                        contact.setGuessedPrecision(SFContact.GuessedPrecision.LOW);
                    }
                }
            }
        } catch (final IOException e) {
            e.printStackTrace();
        }
        return contact;
    }

    private SFContact.ContactAddressType getAddressType(int storedType) {
        SFContact.ContactAddressType type;
        // Custom, home and work types map one to one, and every other provider type becomes
        // TYPE_OTHER.
        switch (storedType) {
            case CommonDataKinds.StructuredPostal.TYPE_CUSTOM:
                type = SFContact.ContactAddressType.TYPE_CUSTOM;
                break;
            case CommonDataKinds.StructuredPostal.TYPE_HOME:
                type = SFContact.ContactAddressType.TYPE_HOME;
                break;
            case CommonDataKinds.StructuredPostal.TYPE_WORK:
                type = SFContact.ContactAddressType.TYPE_WORK;
                break;
            default:
                type = SFContact.ContactAddressType.TYPE_OTHER;
                break;
        }

        return type;
    }

    private String getStateCode(String stateName) {
        // Each sf_province entry is split at '@', and the text before the first '@' is returned as
        // the code.
        final List<String> states = Arrays.asList(mRes
                .getStringArray(R.array.sf_province));
        final int index = states.size();
        for (int i = 0; i < index; i++) {
            // The first entry that contains the name, ignoring case, wins; e.g. the name "sample"
            // matches "XX@Sample" and returns "XX". With no match, the name is returned as given.
            if (states.get(i).toLowerCase()
                    .contains(stateName.toLowerCase())) {
                final String stateCode = states.get(i).split("@")[0];
                sLogger.debug(" = getStateCode(" + stateName + ")"
                        + stateCode);
                return stateCode;
            }
        }
        return stateName;
    }

}
