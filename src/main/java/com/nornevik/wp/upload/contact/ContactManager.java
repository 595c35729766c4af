/*
 * Reads the device's raw contacts and their data rows into Contact entities, and writes Contact
 * entities back through queued ContentProviderOperation batches. On the read path, loadAllContacts
 * walks the non-deleted raw contacts, loadContactFromCursor copies each raw-contact row, and
 * loadAllFields runs one Data query per contact and sends each row to a load method chosen by its
 * mimetype. On the write path, add queues one raw-contact insert plus one data insert per field
 * through prepareAllFields and prepareBuilder, and records where each raw-contact operation sits.
 * commitSingleBatch applies the queue and turns results into ids, and commit flushes the rest. The
 * single shared instance keeps the queue, those positions, the gathered ids and the cancel flag
 * between calls until clearData or cancel resets them.
 */
package com.nornevik.wp.upload.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderOperation.Builder;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.format.DateFormat;

import com.nornevik.android.library.legacy.contact.IComputeChangeListener;
import com.nornevik.android.library.legacy.entity.contact.Address;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.Email;
import com.nornevik.android.library.legacy.entity.contact.Event;
import com.nornevik.android.library.legacy.entity.contact.IM;
import com.nornevik.android.library.legacy.entity.contact.Name;
import com.nornevik.android.library.legacy.entity.contact.Note;
import com.nornevik.android.library.legacy.entity.contact.Organization;
import com.nornevik.android.library.legacy.entity.contact.Phone;
import com.nornevik.android.library.legacy.entity.contact.Photo;
import com.nornevik.android.library.legacy.entity.contact.Property;
import com.nornevik.android.library.legacy.entity.contact.SipAddress;
import com.nornevik.android.library.legacy.entity.contact.WebPage;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

public class ContactManager {
    /**
     * Log tag used for every error this class reports, except the photo-size line in
     * loadPhotoField.
     */
    private static final String TAG = "ContactManager";
    /**
     * Operations waiting for the next applyBatch. They build up across add calls and are emptied
     * by commitSingleBatch (applied or not) or by clearData.
     */
    private ArrayList<ContentProviderOperation> mContentProviderOperations;
    /**
     * For each queued contact, the index of its raw-contact operation inside
     * mContentProviderOperations, in queue order. commitSingleBatch reads the matching results by
     * these indexes, so the two lists must be filled and cleared together.
     */
    private ArrayList<Integer> indexs;
    private Context mContext;
    /**
     * Single shared instance, created on the first getInstance call and reused afterwards.
     */
    private static ContactManager mContactManager;
    /**
     * add commits first when the queue already holds more than 200 operations. A batch can
     * therefore pass 200 by the size of one contact: 198 queued ops plus a contact with 10 fields
     * gives 209 before the next add flushes.
     */
    private static final int COMMIT_THRESHOLD = 200;
    /**
     * When true, loading stops early and add ignores new contacts. It stays set on the shared
     * instance until cancel(false).
     */
    private boolean mCancel = false;
    /**
     * Ids gathered across every batch since the last clearData, one entry per queued contact.
     * Created on the first commitSingleBatch call rather than in the constructor.
     */
    private ArrayList<Long> contactIds;
    //contact op type
    public final static int TYPE_INSERT = 0;
    public final static int TYPE_UPDATE = 1;
    /**
     * prepareBuilder switches on these three values. loadContactFromCursor stamps TYPE_DELETE on
     * every contact it reads.
     */
    public final static int TYPE_DELETE = 2;

    /**
     * Takes the application context from the Nornevik singleton, so the instance does not hold on
     * to an Activity. contactIds stays null until the first batch.
     */
    private ContactManager() {
        mContext = Nornevik.getInstance().getApplicationContext();
        mContentProviderOperations = new ArrayList<ContentProviderOperation>();
        indexs = new ArrayList<Integer>();
    }

    /**
     * Lazily creates the shared instance on first use. Every later call returns the same object,
     * with the same queue and flags.
     */
    public static ContactManager getInstance() {
        if (mContactManager == null) {
            mContactManager = new ContactManager();
        }
        return mContactManager;
    }

    /**
     * Returns null if cancelled before or during the walk; otherwise returns every non-deleted raw
     * contact with its fields. An exception thrown while reading is logged, and the contacts read
     * so far are returned. The listener hears position and total before each row; with three rows
     * it gets (0,3), (1,3), (2,3).
     */
    public ArrayList<Contact> loadAllContacts(IComputeChangeListener listener) {
        if (mCancel) {
            return null;
        }
        ArrayList<Contact> sContacts = new ArrayList<Contact>();
        // DELETED = 0 leaves out raw contacts that are only flagged as deleted and still exist in
        // the table.
        String selection = RawContacts.DELETED + "= ?";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor sCursor = mContext.getContentResolver().query(
                RawContacts.CONTENT_URI, null, selection, selectionArgs, null);
        if (sCursor != null) {

            try {
                if (sCursor.getCount() > 0) {
                    while (sCursor.moveToNext()) {
                        if (mCancel) {
                            return null;
                        }
                        // Progress is reported before the row is loaded. The listener is only
                        // dereferenced when at least one row exists, so a null listener passes
                        // silently on an empty table.
                        listener.loadContact(sCursor.getPosition(), sCursor.getCount());
                        loadContactFromCursor(sCursor, sContacts);
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "loadAllContacts", e);
            } finally {
                sCursor.close();
            }
        }
        return sContacts;
    }

    /**
     * Copies id, deleted flag, version and custom ringtone from the current raw-contact row, then
     * fills the fields with a separate Data query before appending the contact. The caller owns
     * the cursor position; this method does not move it.
     */
    private void loadContactFromCursor(Cursor sCursor,
            ArrayList<Contact> sContacts) throws JSONException {
        Contact sContact = new Contact();
        long sContactId = sCursor.getLong(sCursor
                .getColumnIndex(RawContacts._ID));
        sContact.setContactId(sContactId);
        int deleted = sCursor.getInt(sCursor
                .getColumnIndex(RawContacts.DELETED));
        sContact.setDelete(deleted);
        int version = sCursor.getInt(sCursor.getColumnIndex(RawContacts.VERSION));
        sContact.setVersion(version);
        String customRingtone = sCursor.getString(sCursor.getColumnIndex(RawContacts.CUSTOM_RINGTONE));
        sContact.setRingTone(customRingtone);
        // Each contact read from the device is tagged with TYPE_DELETE.
        sContact.setOpType(TYPE_DELETE);
        loadAllFields(sContact, sContactId);
        sContacts.add(sContact);
    }

    /**
     * Runs one Data query per raw contact and sends each row to the load method for its mimetype.
     * Rows whose mimetype matches no branch are skipped. Cancelling breaks out of the loop but
     * keeps the fields already copied into the contact, and any exception is logged, leaving the
     * contact partly filled.
     */
    protected void loadAllFields(Contact sContact, long sContactId) {
        if (mCancel) {
            return;
        }
        String selection = Data.RAW_CONTACT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(sContactId)};
        Cursor sCursor = mContext.getContentResolver().query(
                Data.CONTENT_URI, null, selection, selectionArgs, null);
        try {
            while (sCursor.moveToNext()) {
                if (mCancel) {
                    break;
                }
                String sMimeType = sCursor.getString(sCursor.getColumnIndex(Data.MIMETYPE));
                // Each branch adds to the contact. Name and nickname replace any earlier value, so
                // if a contact has two rows of that kind, the row read last wins.
                if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadNameField(sContact, sCursor);
                } else if (CommonDataKinds.Nickname.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadNickNameField(sContact, sCursor);
                } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadPhoneField(sContact, sCursor);
                } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadEmailField(sContact, sCursor);
                } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadOrganizationField(sContact, sCursor);
                } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadPostalAddressField(sContact, sCursor);
                } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadEventField(sContact, sCursor);
                } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadImField(sContact, sCursor);
                } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadNoteField(sContact, sCursor);
                } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadWebsiteField(sContact, sCursor);
                } else if (CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE.equals(sMimeType)) {
                    loadSipAddress(sContact, sCursor);
                }
            }
        } catch (Exception e) {
            Log.error(TAG, "loadAllFields", e);
        } finally {
            sCursor.close();
        }
    }

    /**
     * Wraps each of the eight name parts in a Property after formatString, so a null column
     * becomes an empty string and no part is ever a null Property. prepareName relies on this
     * because it calls getPropertyValueAsString on every part without a null check.
     */
    protected void loadNameField(Contact sContact, Cursor sCur) {
        Name name = new Name();
        String firstName = sCur.getString(sCur.getColumnIndex(StructuredName.GIVEN_NAME));
        Property propertyString = new Property(formatString(firstName));
        name.setFirstName(propertyString);
        String middleName = sCur.getString(sCur.getColumnIndex(StructuredName.MIDDLE_NAME));
        propertyString = new Property(formatString(middleName));
        name.setMiddleName(propertyString);
        String lastName = sCur.getString(sCur.getColumnIndex(StructuredName.FAMILY_NAME));
        propertyString = new Property(formatString(lastName));
        name.setLastName(propertyString);
        String prefixName = sCur.getString(sCur.getColumnIndex(StructuredName.PREFIX));
        propertyString = new Property(formatString(prefixName));
        name.setPrefix(propertyString);
        String suffixName = sCur.getString(sCur.getColumnIndex(StructuredName.SUFFIX));
        propertyString = new Property(formatString(suffixName));
        name.setSuffix(propertyString);
        String phoneticLastName = sCur.getString(sCur.getColumnIndex(StructuredName.PHONETIC_FAMILY_NAME));
        propertyString = new Property(formatString(phoneticLastName));
        name.setPhoneticLastName(propertyString);
        String phoneticMiddleName = sCur.getString(sCur.getColumnIndex(StructuredName.PHONETIC_MIDDLE_NAME));
        propertyString = new Property(formatString(phoneticMiddleName));
        name.setPhoneticMiddleName(propertyString);
        String phoneticFirstName = sCur.getString(sCur.getColumnIndex(StructuredName.PHONETIC_GIVEN_NAME));
        propertyString = new Property(formatString(phoneticFirstName));
        name.setPhoneticFirstName(propertyString);
        sContact.setName(name);
    }

    /**
     * Only a non-null nickname is stored. A later nickname row replaces an earlier one.
     */
    protected void loadNickNameField(Contact sContact, Cursor sCur) {
        String nickName = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Nickname.NAME));
        if (nickName != null) {
            sContact.setNickName(nickName);
        }
    }

    /**
     * Rows with a null number are skipped. The TYPE column, held here in sMimeType, picks the
     * label. For TYPE_CUSTOM the stored LABEL is used, with null turned into "". For the listed
     * standard types the label comes from Phone.getLabelByMimetType. Any other type value is
     * labelled as TYPE_OTHER.
     */
    protected void loadPhoneField(Contact sContact, Cursor sCur) {
        String sNumber = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Phone.NUMBER));
        if (sNumber != null) {
            int sMimeType = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Phone.TYPE));
            Phone sPhone = new Phone(sNumber);
            switch (sMimeType) {
                case CommonDataKinds.Phone.TYPE_CUSTOM:
                    String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Phone.LABEL));
                    sPhone.setPropertyLabel(formatString(label));
                    break;
                case CommonDataKinds.Phone.TYPE_ASSISTANT:
                case CommonDataKinds.Phone.TYPE_CALLBACK:
                case CommonDataKinds.Phone.TYPE_CAR:
                case CommonDataKinds.Phone.TYPE_COMPANY_MAIN:
                case CommonDataKinds.Phone.TYPE_FAX_HOME:
                case CommonDataKinds.Phone.TYPE_FAX_WORK:
                case CommonDataKinds.Phone.TYPE_HOME:
                case CommonDataKinds.Phone.TYPE_ISDN:
                case CommonDataKinds.Phone.TYPE_MAIN:
                case CommonDataKinds.Phone.TYPE_MMS:
                case CommonDataKinds.Phone.TYPE_MOBILE:
                case CommonDataKinds.Phone.TYPE_OTHER:
                case CommonDataKinds.Phone.TYPE_OTHER_FAX:
                case CommonDataKinds.Phone.TYPE_PAGER:
                case CommonDataKinds.Phone.TYPE_RADIO:
                case CommonDataKinds.Phone.TYPE_TELEX:
                case CommonDataKinds.Phone.TYPE_TTY_TDD:
                case CommonDataKinds.Phone.TYPE_WORK:
                case CommonDataKinds.Phone.TYPE_WORK_MOBILE:
                case CommonDataKinds.Phone.TYPE_WORK_PAGER:
                    sPhone.setPropertyLabel(sPhone.getLabelByMimetType(sMimeType));
                    break;
                default:
                    sPhone.setPropertyLabel(sPhone.getLabelByMimetType(CommonDataKinds.Phone.TYPE_OTHER));
                    break;
            }
            sContact.addPhone(sPhone);
        }
    }

    /**
     * Same scheme as phones. Rows with null DATA are skipped, TYPE_CUSTOM keeps its own LABEL, the
     * four standard types map through getLabelByMimetType, and unknown types fall back to the
     * TYPE_OTHER label.
     */
    protected void loadEmailField(Contact sContact, Cursor sCur) {
        String sEmail = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Email.DATA));
        if (sEmail != null) {
            int sMimetType = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Email.TYPE));
            Email sEmailObj = new Email(sEmail);
            switch (sMimetType) {
                case CommonDataKinds.Email.TYPE_CUSTOM:
                    String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Email.LABEL));
                    sEmailObj.setPropertyLabel(formatString(label));
                    break;
                case CommonDataKinds.Email.TYPE_HOME:
                case CommonDataKinds.Email.TYPE_WORK:
                case CommonDataKinds.Email.TYPE_MOBILE:
                case CommonDataKinds.Email.TYPE_OTHER:
                    sEmailObj.setPropertyLabel(sEmailObj.getLabelByMimetType(sMimetType));
                    break;
                default:
                    sEmailObj.setPropertyLabel(sEmailObj.getLabelByMimetType(CommonDataKinds.Email.TYPE_OTHER));
                    break;
            }
            sContact.addEmail(sEmailObj);
        }
    }

    /**
     * Reads the PHOTO blob and attaches it only when compressImage returns bytes. A null or empty
     * blob leaves the contact without a photo.
     */
    protected void loadPhotoField(Contact sContact, Cursor sCur) {
        byte[] photo = sCur.getBlob(sCur.getColumnIndex(CommonDataKinds.Photo.PHOTO));
        byte[] imageBuff = compressImage(photo, 100);
        if (imageBuff != null) {
            Log.error("bitmap size", imageBuff.length + "...");
            Photo sPhoto = new Photo();
            sPhoto.setImage(imageBuff);
            sContact.setPhoto(sPhoto);
        }
    }

    /**
     * Returns null for a null or empty array, and returns arrays under 5120 bytes unchanged. A
     * 4000-byte photo comes back as is; a 6000-byte photo is decoded and re-encoded as JPEG. If
     * decoding fails, it returns null.
     */
    private byte[] compressImage(byte[] photo, float height) {
       if (photo == null || photo.length == 0) {
           return null;
       }
        // small photos are kept as they are
        if (photo.length < 5120) {
            return photo;
        }
        Options options = new Options();
        options.outWidth = 100;
        options.outHeight = 100;
        Bitmap image = BitmapFactory
                .decodeByteArray(photo, 0, photo.length, options);
        byte[] imageBuff = null;
        OutputStream os = null;
        FileInputStream is = null;
        if (image != null) {
            try {
                String imageName = "photo.jpg";
                // Writes through a fixed file name in the app's private storage. MODE_PRIVATE
                // replaces any earlier contents, so each call overwrites the previous photo's
                // file.
                os = mContext.openFileOutput(imageName, Context.MODE_PRIVATE);
                // JPEG quality runs from 0 to 100, so 1 asks for near-maximum compression and the
                // smallest output.
                image.compress(Bitmap.CompressFormat.JPEG, 1, os);
                is = mContext.openFileInput(imageName);
                // After the write, available() on this local file gives its length, which sizes
                // the buffer that receives the whole JPEG.
                imageBuff = new byte[is.available()];
                is.read(imageBuff);
            } catch (FileNotFoundException e) {
                Log.error(TAG, "compressImage", e);
            } catch (IOException e) {
                Log.error(TAG, "compressImage", e);
            }
        } else {
            return null;
        }
        // Closes both streams and frees the bitmap's pixel memory once the bytes have been read
        // back.
        try {
            os.close();
            is.close();
            image.recycle();
        } catch (IOException e) {
            Log.error(TAG, "compressImage", e);
        }
        return imageBuff;
    }

    /**
     * Company, department and title are always set, as empty Properties when their columns are
     * null, so prepareOrganization can read them without null checks. TYPE_CUSTOM keeps its LABEL,
     * WORK and OTHER map through getLabelByMimetType, and anything else gets the OTHER label.
     */
    protected void loadOrganizationField(Contact sContact, Cursor sCur) {
        int mimetType = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Organization.TYPE));
        Organization sOrganization = new Organization();
        String company = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Organization.COMPANY));
        String position = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Organization.TITLE));
        String department = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Organization.DEPARTMENT));
        sOrganization.setCompany(new Property(formatString(company)));
        sOrganization.setDepartment(new Property(formatString(department)));
        sOrganization.setPosition(new Property(formatString(position)));
        switch (mimetType) {
            case CommonDataKinds.Organization.TYPE_CUSTOM:
                String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Organization.LABEL));
                sOrganization.setPropertyLabel(formatString(label));
                break;
            case CommonDataKinds.Organization.TYPE_OTHER:
            case CommonDataKinds.Organization.TYPE_WORK:
                sOrganization.setPropertyLabel(sOrganization.getLabelByMimetType(mimetType));
                break;
            default:
                sOrganization.setPropertyLabel(sOrganization.getLabelByMimetType(CommonDataKinds.Organization.TYPE_OTHER));
                break;
        }
        sContact.addOrganization(sOrganization);
    }

    /**
     * Copies the seven structured postal columns into the matching Address properties, with null
     * turned into "": REGION goes to state, POBOX to postOfficeAddress, NEIGHBORHOOD to
     * neighborhood. Labels follow the same custom / standard / TYPE_OTHER fallback as the other
     * kinds.
     */
    protected void loadPostalAddressField(Contact sContact, Cursor sCur) {
        Address sAddress = new Address();
        String city = sCur.getString(sCur.getColumnIndex(StructuredPostal.CITY));
        Property propertyString = new Property(formatString(city));
        sAddress.setCity(propertyString);
        String country = sCur.getString(sCur.getColumnIndex(StructuredPostal.COUNTRY));
        propertyString = new Property(formatString(country));
        sAddress.setCountry(propertyString);
        String pobox = sCur.getString(sCur.getColumnIndex(StructuredPostal.POBOX));
        propertyString = new Property(formatString(pobox));
        sAddress.setPostOfficeAddress(propertyString);
        String poCode = sCur.getString(sCur.getColumnIndex(StructuredPostal.POSTCODE));
        propertyString = new Property(formatString(poCode));
        sAddress.setPostalCode(propertyString);
        String region = sCur.getString(sCur.getColumnIndex(StructuredPostal.REGION));
        propertyString = new Property(formatString(region));
        sAddress.setState(propertyString);
        String street = sCur.getString(sCur.getColumnIndex(StructuredPostal.STREET));
        propertyString = new Property(formatString(street));
        sAddress.setStreet(propertyString);
        String extAddress = sCur.getString(sCur.getColumnIndex(StructuredPostal.NEIGHBORHOOD));
        propertyString = new Property(formatString(extAddress));
        sAddress.setNeighborhood(propertyString);
        int type = sCur.getInt(sCur.getColumnIndex(StructuredPostal.TYPE));
        switch (type) {
            case StructuredPostal.TYPE_CUSTOM:
                String label = sCur.getString(sCur.getColumnIndex(StructuredPostal.LABEL));
                sAddress.setPropertyLabel(formatString(label));
                break;
            case StructuredPostal.TYPE_HOME:
            case StructuredPostal.TYPE_WORK:
            case StructuredPostal.TYPE_OTHER:
                sAddress.setPropertyLabel(sAddress.getLabelByMimetType(type));
                break;
            default:
                sAddress.setPropertyLabel(sAddress.getLabelByMimetType(StructuredPostal.TYPE_OTHER));
                break;
        }
        sContact.addAddress(sAddress);
    }

    /**
     * Events whose date is empty or cannot be parsed are skipped entirely.
     */
    protected void loadEventField(Contact sContact, Cursor sCur) {
        // The stored value is not the raw START_DATE but the epoch-seconds string from formatDate;
        // for example "1990-05-17" becomes a count of seconds. prepareEvent depends on this
        // numeric form when writing the date back.
        String date = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Event.START_DATE));
        date = formatDate(date);
        if (date != null) {
            // Only rows with a usable date reach here. TYPE_CUSTOM keeps its LABEL, birthday,
            // anniversary and other map through getLabelByMimetType, and unknown types get the
            // TYPE_OTHER label.
            int type = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Event.TYPE));
            Event event = new Event();
            switch (type) {
                case CommonDataKinds.Event.TYPE_CUSTOM:
                    String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Event.LABEL));
                    event.setPropertyLabel(formatString(label));
                    break;
                case CommonDataKinds.Event.TYPE_BIRTHDAY:
                case CommonDataKinds.Event.TYPE_ANNIVERSARY:
                case CommonDataKinds.Event.TYPE_OTHER:
                    event.setPropertyLabel(event.getLabelByMimetType(type));
                    break;
                default:
                    event.setPropertyLabel(event.getLabelByMimetType(CommonDataKinds.Event.TYPE_OTHER));
                    break;
            }
            event.setPropertyValue(date);
            sContact.addEvent(event);
        }
    }

    /**
     * The label comes from the PROTOCOL column, not TYPE. PROTOCOL_CUSTOM uses the row's LABEL,
     * the nine listed protocols map through getLabelByMimetType, and any other protocol gets an
     * empty label instead of a fallback type.
     */
    protected void loadImField(Contact sContact, Cursor sCur) {
        String value = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Im.DATA));
        if (value != null) {
            int mimeType = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Im.PROTOCOL));
            IM im = new IM(value);
            switch (mimeType) {
                case CommonDataKinds.Im.PROTOCOL_CUSTOM:
                    String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Im.LABEL));
                    im.setPropertyLabel(formatString(label));
                    break;
                case CommonDataKinds.Im.PROTOCOL_AIM:
                case CommonDataKinds.Im.PROTOCOL_GOOGLE_TALK:
                case CommonDataKinds.Im.PROTOCOL_ICQ:
                case CommonDataKinds.Im.PROTOCOL_JABBER:
                case CommonDataKinds.Im.PROTOCOL_MSN:
                case CommonDataKinds.Im.PROTOCOL_NETMEETING:
                case CommonDataKinds.Im.PROTOCOL_QQ:
                case CommonDataKinds.Im.PROTOCOL_SKYPE:
                case CommonDataKinds.Im.PROTOCOL_YAHOO:
                    im.setPropertyLabel(im.getLabelByMimetType(mimeType));
                    break;
                default:
                    im.setPropertyLabel("");
                    break;
            }
            sContact.addIm(im);
        }
    }

    /**
     * Only a non-null note text is stored. Each note row adds its own Note, so several notes are
     * all kept.
     */
    protected void loadNoteField(Contact sContact, Cursor sCur) {
        String value = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Note.NOTE));
        if (value != null) {
            Note sNote = new Note();
            sNote.setPropertyValue(value);
            sContact.addNote(sNote);
        }
    }

    protected void loadWebsiteField(Contact sContact, Cursor sCur) {
        String url = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Website.URL));
        if (url != null) {
            int type = sCur.getInt(sCur.getColumnIndex(CommonDataKinds.Website.TYPE));
            WebPage webPage = new WebPage(url);
            switch (type) {
                case CommonDataKinds.Website.TYPE_CUSTOM:
                    String label = sCur.getString(sCur.getColumnIndex(CommonDataKinds.Website.LABEL));
                    webPage.setPropertyLabel(formatString(label));
                    break;
                case CommonDataKinds.Website.TYPE_BLOG:
                case CommonDataKinds.Website.TYPE_FTP:
                case CommonDataKinds.Website.TYPE_HOMEPAGE:
                case CommonDataKinds.Website.TYPE_OTHER:
                case CommonDataKinds.Website.TYPE_PROFILE:
                case CommonDataKinds.Website.TYPE_HOME:
                case CommonDataKinds.Website.TYPE_WORK:
                    webPage.setPropertyLabel(webPage.getLabelByMimetType(type));
                    break;
                default:
                    webPage.setPropertyLabel(webPage.getLabelByMimetType(CommonDataKinds.Website.TYPE_OTHER));
                    break;
            }
            sContact.addWebPage(webPage);
        }
    }

    /**
     * Only the address text is kept; no type or label is read. When written back,
     * prepareSipAddress always uses TYPE_HOME.
     */
    private void loadSipAddress(Contact sContact, Cursor sCur) {
        String sipaddress = sCur.getString(sCur.getColumnIndex(CommonDataKinds.SipAddress.SIP_ADDRESS));
        if (sipaddress != null) {
            SipAddress sipaddressObj = new SipAddress(sipaddress);
            sContact.addSipAddress(sipaddressObj);
        }
    }

    /**
     * Parses a date in yyyy-MM-dd form, or else the device's date format, into seconds since the epoch.
     *
     * @return the timestamp as a string, or null if the date is empty or cannot be parsed
     */
    private String formatDate(String date) {
        // Null and "" both go straight to null. Strict parsing (setLenient(false)) makes
        // "2020-13-01" fail the ISO pattern and fall through to the device format. The parse uses
        // the default time zone, so in UTC "1970-01-02" gives 86400000 ms and "86400".
        if (date != null && date.length() != 0) {
            try {
                Date sDate;
                try {
                    java.text.SimpleDateFormat sIsoFormat = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US);
                    sIsoFormat.setLenient(false);
                    sDate = sIsoFormat.parse(date);
                } catch (ParseException pe) {
                    // Second attempt with the device's short date format for the current locale.
                    // If this also throws ParseException, the outer catch turns the result into
                    // null.
                    java.text.DateFormat sDateFormat = DateFormat.getDateFormat(mContext);
                    sDate = sDateFormat.parse(date);
                }
                // Integer division drops milliseconds: 86400999 ms becomes 86400. prepareEvent
                // multiplies by 1000 to reverse this.
                long timestamp = sDate.getTime() / 1000;
                date = String.valueOf(timestamp);
            } catch (NumberFormatException ex) {
                date = null;
                Log.error(TAG, "formatDate", ex);
            } catch (ParseException e) {
                Log.error(TAG, "formatDate", e);
                date = null;
            }
        } else {
            date = null;
        }
        return date;
    }

    /**
     * Turns null into "" so Property values copied from the cursor are never null. Any other
     * string, including "", is returned unchanged.
     */
    private String formatString(String str) {
        return str == null ? "" : str;
    }

    /**
     * Ignored while cancelled. The flush check comes before queuing, so all of one contact's
     * operations land in the same batch. This matters because its data inserts refer back to the
     * raw-contact insert by its index within that batch. Example: with 201 ops queued, the queue
     * is committed and the new contact starts again at index 0.
     */
    public void add(Contact sContact) {
        if (!mCancel) {
            if (mContentProviderOperations.size() > COMMIT_THRESHOLD) {
                commitSingleBatch();
            }
            addContact(sContact, mContentProviderOperations);
        }
    }

    /**
     * Queues the raw-contact insert, clamping a negative version to 0, and records its index. That
     * index becomes the back reference for every data insert that follows. Example: on an empty
     * queue the raw insert is op 0 and each field's RAW_CONTACT_ID takes the id returned by op 0.
     * With three fields, the next contact's raw insert is op 4.
     */
    private void addContact(Contact sContact, ArrayList<ContentProviderOperation> ops) {
        Builder sBuilder = ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.VERSION, sContact.getVersion() < 0?0:sContact.getVersion())
                .withValue(RawContacts.CUSTOM_RINGTONE, sContact.getRingTone());
        ops.add(sBuilder.build());
        indexs.add(ops.size() - 1);
        prepareAllFields(sContact, ops, null, ops.size() - 1, TYPE_INSERT);
    }

    /**
     * Queues an update of the raw-contact row, with a negative version clamped to 0. It then
     * fetches the contact's existing data rows as id-to-mimetype pairs. Those pairs and the
     * contact id go to prepareAllFields in TYPE_UPDATE mode, so each field reuses a stored row of
     * its kind or is inserted against that raw-contact id.
     */
    private void updateContact(Contact sContact, ArrayList<ContentProviderOperation> ops) {
        Uri updateUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                sContact.getContactId());
        ContentProviderOperation sContentProviderOperation = ContentProviderOperation
                .newUpdate(updateUri).withValue(RawContacts.VERSION, sContact.getVersion() < 0?0:sContact.getVersion())
                .withValue(RawContacts.CUSTOM_RINGTONE, sContact.getRingTone()).build();
        ops.add(sContentProviderOperation);
        indexs.add(ops.size() - 1);
        prepareAllFields(sContact, ops, getDataId(sContact.getContactId()), (int) sContact.getContactId(),
                TYPE_UPDATE);
    }

    /**
     * Queues a delete of the raw-contact URI and records its index. It then queues a second delete
     * built by prepareBuilder in TYPE_DELETE mode, which targets the same raw-contact URI, so one
     * contact adds two operations.
     */
    private void deleteContact(Contact sContact, ArrayList<ContentProviderOperation> ops) {
        Uri deleteUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI,
                sContact.getContactId());
        ContentProviderOperation sContentProviderOperation = ContentProviderOperation.newDelete(
                deleteUri).build();
        ops.add(sContentProviderOperation);
        indexs.add(ops.size() - 1);
        ops.add(prepareBuilder((int) sContact.getContactId(), TYPE_DELETE, null, null).build());
    }

    /**
     * Flushes what is left and returns the ids gathered across all batches since the last
     * clearData, one per queued contact in queue order, with -1 for non-inserts and for
     * contacts of a failed batch.
     */
    public ArrayList<Long> commit() {
        // Even with nothing queued, commitSingleBatch creates contactIds if needed, so this
        // returns a list, possibly empty, rather than null.
        commitSingleBatch();
        return contactIds;
    }

    /**
     * Applies all queued operations in one applyBatch call, then reads the result at each recorded
     * raw-contact index. An insert result carries the new row's URI; for one ending in /42,
     * parseId gives 42. Results with no URI add -1. Either way contactIds gets exactly one entry
     * per queued contact, in queue order.
     */
    private void commitSingleBatch() {
        if (contactIds == null) {
            contactIds = new ArrayList<Long>();
        }
        if (mContentProviderOperations != null && mContentProviderOperations.size() > 0) {
            try {
                // Each result lines up by position with mContentProviderOperations, which is why
                // the indexes recorded in indexs can be used directly as positions in sResults.
                ContentProviderResult[] sResults = mContext.getContentResolver().applyBatch(
                        ContactsContract.AUTHORITY, mContentProviderOperations);
                for (Integer integer : indexs) {
                    Uri sUri = sResults[integer].uri;
                    if (sUri == null) {
                        contactIds.add((long) -1);
                        continue;
                    }
                    contactIds.add(ContentUris.parseId(sUri));
                }
            } catch (RemoteException e) {
                Log.error(TAG, "commit", e);
                // Every contact in the failed batch gets -1, so later batches still line up with
                // their contacts by position in contactIds.
                for (int i = 0; i < indexs.size(); i++) {
                    contactIds.add((long) -1);
                }
            } catch (OperationApplicationException e) {
                Log.error(TAG, "commit", e);
                for (int i = 0; i < indexs.size(); i++) {
                    contactIds.add((long) -1);
                }
            } finally {
                // The queue is cleared even when applyBatch throws, so a failed batch is dropped
                // and each of its contacts gets -1 in contactIds.
                mContentProviderOperations.clear();
                // Resets the positions together with the queue, since they are only valid for the
                // batch that was just applied.
                indexs.clear();
            }
        }
    }

    /**
     * Fills every field kind in a fixed order: phone, email, IM, address, event, name,
     * organization, nickname, website, SIP, note. All calls share deleteIds, and prepareBuilder
     * removes each reused row from it, so in update mode no stored data row is claimed by two
     * fields. Inserts pass null, which TYPE_INSERT never reads.
     */
    private void prepareAllFields(Contact sContact, ArrayList<ContentProviderOperation> ops, HashMap<Long, String> deleteIds,
            int ref, int opType) {
        preparePhone(sContact, ops, deleteIds, ref, opType);
        prepareEmail(sContact, ops, deleteIds, ref, opType);
        prepareIm(sContact, ops, deleteIds, ref, opType);
        prepareAddress(sContact, ops, deleteIds, ref, opType);
        prepareEvent(sContact, ops, deleteIds, ref, opType);
        prepareName(sContact, ops, deleteIds, ref, opType);
        prepareOrganization(sContact, ops, deleteIds, ref, opType);
        prepareNickName(sContact, ops, deleteIds, ref, opType);
        prepareWebSite(sContact, ops, deleteIds, ref, opType);
        prepareSipAddress(sContact, ops, deleteIds, ref, opType);
        prepareNote(sContact, ops, deleteIds, ref, opType);
    }

    /**
     * Values that are null or empty add no operation. Every SIP row is written as TYPE_HOME,
     * whatever the entity held.
     */
    private void prepareSipAddress(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<SipAddress> sipAddreses = sContact.getSipAddresses();
        if (sipAddreses == null || sipAddreses.size() == 0) {
            return;
        }
        for (SipAddress sipAddress : sipAddreses) {
            String sipAddreseValue = sipAddress.getPropertyValueAsString();
            if (sipAddreseValue != null && sipAddreseValue.length() > 0) {
                Builder sBuilder = prepareBuilder(ref, opType, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE, deleteIds);
                sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.SipAddress.CONTENT_ITEM_TYPE);
                sBuilder.withValue(CommonDataKinds.SipAddress.SIP_ADDRESS, sipAddreseValue);
                sBuilder.withValue(CommonDataKinds.SipAddress.TYPE, CommonDataKinds.SipAddress.TYPE_HOME);
                ops.add(sBuilder.build());
            }
        }
    }

    /**
     * One operation per page, even when the URL is empty; then only MIMETYPE and TYPE are set. A
     * type of 0 is TYPE_CUSTOM in ContactsContract, and only in that case is the label written.
     */
    private void prepareWebSite(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<WebPage> sWebPages = sContact.getWebPages();
        if (sWebPages == null || sWebPages.size() == 0) {
            return;
        }
        for (WebPage webPage : sWebPages) {
            int mimeType = webPage.getmimetType();
            String websiteValue = webPage.getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.Website.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Website.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Website.TYPE, mimeType);
            if (websiteValue != null && websiteValue.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Website.URL, websiteValue);
            }
            if (mimeType == 0) {
                sBuilder.withValue(CommonDataKinds.Website.LABEL, webPage.getPropertyLabel());
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * Nothing is queued for a null or empty nickname. Otherwise exactly one Nickname row is
     * written.
     */
    private void prepareNickName(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        String sNickname = sContact.getNickName();
        if (sNickname == null || sNickname.length() <= 0) {
            return;
        }
        Builder sBuilder = prepareBuilder(ref, opType, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE,
                deleteIds);
        sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Nickname.CONTENT_ITEM_TYPE);
        sBuilder.withValue(CommonDataKinds.Nickname.NAME, sNickname);
        ops.add(sBuilder.build());
    }

    /**
     * Company, department and position must be non-null Property objects; loadOrganizationField
     * always provides them. Only non-empty values are written, and the label is added only for
     * type 0, TYPE_CUSTOM.
     */
    private void prepareOrganization(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Organization> sOrganizations = sContact.getOrganizations();
        if (sOrganizations == null || sOrganizations.size() == 0) {
            return;
        }
        for (Organization organization : sOrganizations) {
            int mimeType = organization.getmimetType();
            String company = organization.getCompany().getPropertyValueAsString();
            String department = organization.getDepartment().getPropertyValueAsString();
            String position = organization.getPosition().getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.Organization.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Organization.TYPE, mimeType);
            if (company != null && company.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Organization.COMPANY, company);
            }
            if (department != null && department.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Organization.DEPARTMENT, department);
            }
            if (position != null && position.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Organization.TITLE, position);
            }
            if (mimeType == 0) {
                sBuilder.withValue(CommonDataKinds.Organization.LABEL, organization.getPropertyLabel());
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * An event's value must be decimal epoch seconds, as produced by formatDate. It is multiplied
     * by 1000 and written back in yyyy-MM-dd form. A non-numeric value makes Long.parseLong throw
     * NumberFormatException, which nothing here catches. An empty value leaves START_DATE unset,
     * but the row is still queued.
     */
    private void prepareEvent(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Event> sEvents = sContact.getEvents();
        if (sEvents == null || sEvents.size() == 0) {
            return;
        }
        for (Event event : sEvents) {
            int mimeType = event.getmimetType();
            String eventValue = event.getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.Event.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Event.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Event.TYPE, mimeType);
            if (eventValue != null && eventValue.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Event.START_DATE, Common.formatDate(Long.parseLong(eventValue) * 1000,
						"yyyy-MM-dd"));
            }
            if (mimeType == 0) {
                sBuilder.withValue(CommonDataKinds.Event.LABEL, event.getPropertyLabel());
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * Only notes with non-empty text queue an operation. Each note becomes its own Note row.
     */
    private void prepareNote(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Note> sNotes = sContact.getNotes();
        if (sNotes == null || sNotes.size() == 0) {
            return;
        }
        for (Note note : sNotes) {
            String noteValue = note.getPropertyValueAsString();
            if (noteValue != null && noteValue.length() > 0) {
                Builder sBuilder = prepareBuilder(ref, opType,
                        CommonDataKinds.Note.CONTENT_ITEM_TYPE, deleteIds);
                sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
                sBuilder.withValue(CommonDataKinds.Note.NOTE, noteValue);
                ops.add(sBuilder.build());
            }
        }
    }

    /**
     * One StructuredPostal row per address. Each of the seven parts is written only when
     * non-empty, and the label only for type 0, TYPE_CUSTOM. Every part getter must return a
     * non-null Property, as loadPostalAddressField guarantees.
     */
    private void prepareAddress(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Address> sAddresses = sContact.getAddresses();
        if (sAddresses == null || sAddresses.size() == 0) {
            return;
        }
        for (Address address : sAddresses) {
            int mimeType = address.getmimetType();
            String pobox = address.getPostOfficeAddress().getPropertyValueAsString();
            String extAddress = address.getNeighborhood().getPropertyValueAsString();
            String street = address.getStreet().getPropertyValueAsString();
            String city = address.getCity().getPropertyValueAsString();
            String region = address.getState().getPropertyValueAsString();
            String poCode = address.getPostalCode().getPropertyValueAsString();
            String country = address.getCountry().getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.StructuredPostal.TYPE, mimeType);
            if (pobox != null && pobox.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.POBOX, pobox);
            }
            if (extAddress != null && extAddress.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.NEIGHBORHOOD, extAddress);
            }
            if (street != null && street.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.STREET, street);
            }
            if (city != null && city.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.CITY, city);
            }
            if (region != null && region.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.REGION, region);
            }
            if (poCode != null && poCode.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.POSTCODE, poCode);
            }
            if (country != null && country.length() > 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.COUNTRY, country);
            }
            if (mimeType == 0) {
                sBuilder.withValue(CommonDataKinds.StructuredPostal.LABEL, address.getPropertyLabel());
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * PROTOCOL holds the protocol type here. For PROTOCOL_CUSTOM the entity's label is written to
     * both CUSTOM_PROTOCOL and LABEL. The row is queued even when the handle is empty.
     */
    private void prepareIm(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<IM> sIMs = sContact.getIM();
        if (sIMs == null || sIMs.size() == 0) {
            return;
        }
        for (IM im : sIMs) {
            int mimeType = im.getMimeType();
            String imValue = im.getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType, CommonDataKinds.Im.CONTENT_ITEM_TYPE,
                    deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Im.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Im.PROTOCOL, mimeType);
            if (mimeType == CommonDataKinds.Im.PROTOCOL_CUSTOM) {
                sBuilder.withValue(CommonDataKinds.Im.CUSTOM_PROTOCOL, im.getPropertyLabel());
                sBuilder.withValue(CommonDataKinds.Im.LABEL, im.getPropertyLabel());
            }
            if (imValue != null && imValue.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Im.DATA, imValue);
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * TYPE is always written and DATA only when non-empty. For type 0, TYPE_CUSTOM, the label is
     * added only when non-empty, unlike website, organization and address, which write it as is.
     */
    private void prepareEmail(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Email> sEmails = sContact.getEmails();
        if (sEmails == null || sEmails.size() == 0) {
            return;
        }
        for (Email email : sEmails) {
            int mimetType = email.getmimetType();
            String emailValue = email.getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.Email.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Email.TYPE, mimetType);
            if (emailValue != null && emailValue.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Email.DATA, emailValue);
            }
            if (mimetType == 0) {
                String customLabel = email.getPropertyLabel();
                if (customLabel != null && customLabel.length() > 0) {
                    sBuilder.withValue(CommonDataKinds.Email.LABEL, customLabel);
                }
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * Same rules as emails: the number is written only when non-empty, and a custom label (type 0)
     * only when non-empty. A phone with an empty number still queues a row holding just MIMETYPE
     * and TYPE.
     */
    private void preparePhone(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        List<Phone> sPhones = sContact.getPhones();
        if (sPhones == null || sPhones.size() == 0) {
            return;
        }
        for (Phone phone : sPhones) {
            int mimetType = phone.getmimetType();
            String pNumber = phone.getPropertyValueAsString();
            Builder sBuilder = prepareBuilder(ref, opType,
                    CommonDataKinds.Phone.CONTENT_ITEM_TYPE, deleteIds);
            sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            sBuilder.withValue(CommonDataKinds.Phone.TYPE, mimetType);
            if (pNumber != null && pNumber.length() > 0) {
                sBuilder.withValue(CommonDataKinds.Phone.NUMBER, pNumber);
            }
            if (mimetType == 0) {
                String customLabel = phone.getPropertyLabel();
                if (customLabel != null && customLabel.length() > 0) {
                    sBuilder.withValue(CommonDataKinds.Phone.LABEL, customLabel);
                }
            }
            ops.add(sBuilder.build());
        }
    }

    /**
     * At most one StructuredName row per contact. It is skipped when the contact has no Name, and
     * queued even when all eight parts are empty. Each part getter must return a non-null
     * Property, as loadNameField guarantees.
     */
    private void prepareName(Contact sContact, ArrayList<ContentProviderOperation> ops,
            HashMap<Long, String> deleteIds, int ref, int opType) {
        Name sName = sContact.getName();
        if (sName == null) {
            return;
        }
        Builder sBuilder = prepareBuilder(ref, opType, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, deleteIds);
        sBuilder.withValue(Data.MIMETYPE, CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
        String prefix = sName.getPrefix().getPropertyValueAsString();
        String lastName = sName.getLastName().getPropertyValueAsString();
        String middleName = sName.getMiddleName().getPropertyValueAsString();
        String firstName = sName.getFirstName().getPropertyValueAsString();
        String suffix = sName.getSuffix().getPropertyValueAsString();
        String phoneticLastName = sName.getPhoneticLastName().getPropertyValueAsString();
        String phoneticMiddleName = sName.getPhoneticMiddleName().getPropertyValueAsString();
        String phoneticFirstName = sName.getPhoneticFirstName().getPropertyValueAsString();
        if (prefix != null && prefix.length() > 0) {
            sBuilder.withValue(StructuredName.PREFIX, prefix);
        }

        if (lastName != null && lastName.length() > 0) {
            sBuilder.withValue(StructuredName.FAMILY_NAME, lastName);
        }
        if (middleName != null && middleName.length() > 0) {
            sBuilder.withValue(StructuredName.MIDDLE_NAME, middleName);
        }
        if (firstName != null && firstName.length() > 0) {
            sBuilder.withValue(StructuredName.GIVEN_NAME, firstName);
        }
        if (suffix != null && suffix.length() > 0) {
            sBuilder.withValue(StructuredName.SUFFIX, suffix);
        }
        if (phoneticLastName != null && phoneticLastName.length() > 0) {
            sBuilder.withValue(StructuredName.PHONETIC_FAMILY_NAME, phoneticLastName);
        }
        if (phoneticMiddleName != null && phoneticMiddleName.length() > 0) {
            sBuilder.withValue(StructuredName.PHONETIC_MIDDLE_NAME, phoneticMiddleName);
        }
        if (phoneticFirstName != null && phoneticFirstName.length() > 0) {
            sBuilder.withValue(StructuredName.PHONETIC_GIVEN_NAME, phoneticFirstName);
        }
        ops.add(sBuilder.build());
    }

    /**
     * Picks the builder each field's columns are added to. TYPE_DELETE deletes the raw-contact URI
     * and ignores mimeType. TYPE_INSERT inserts a Data row whose RAW_CONTACT_ID back-references
     * the result at index rawContactId. TYPE_UPDATE reuses a stored row or inserts with the id as
     * a literal value. Any other opType returns null.
     */
    protected Builder prepareBuilder(int rawContactId, int opType, String mimeType,
            HashMap<Long, String> deleteIds) {
        Builder builder = null;
        switch (opType) {
            case TYPE_DELETE:
                Uri deleteUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId);
                builder = ContentProviderOperation.newDelete(deleteUri);
                break;
            case TYPE_INSERT:
                builder = ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI);
                builder.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                break;
            case TYPE_UPDATE:
                // reuse an existing data row of the same mimetype, otherwise insert a new one
                boolean isExist = false;
                long tempId = 0;
                // Stops at the first stored row whose mimetype matches. HashMap order is not
                // defined, so when several rows share a kind, which one is reused first is not
                // fixed.
                Iterator<Long> ids = deleteIds.keySet().iterator();
                while (ids.hasNext()) {
                    isExist = false;
                    tempId = ids.next();
                    if (deleteIds.get(tempId).equals(mimeType)) {
                        isExist = true;
                        break;
                    }
                }
                if (isExist) {
                    // Removing the claimed row makes the next field of the same kind look for
                    // another row. For example, with {10: phone, 11: email} and two phones, the
                    // first phone updates row 10 and the second is inserted.
                    deleteIds.remove(tempId);
                    Uri updateUri = ContentUris.withAppendedId(Data.CONTENT_URI, tempId);
                    builder = ContentProviderOperation.newUpdate(updateUri);
                    builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                } else {
                    builder = ContentProviderOperation
                            .newInsert(ContactsContract.Data.CONTENT_URI);
                    builder.withValue(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
                }
                break;
            default:
                break;
        }
        return builder;
    }

    /**
     * Deletes every non-deleted raw contact from the device in its own batches, without touching
     * the shared queue. A batch is applied once it passes 200 ops: 450 ids go out as 201, 201 and
     * 48. A failure stops the run, and batches already applied stay applied. The local contactIds
     * shadows the field, and only the local list is cleared.
     */
    public void clearLocalContact() {
        ArrayList<Long> contactIds = loadContactIds();
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        try {
            for (Long id : contactIds) {
                Uri sUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, id);
                Builder sBuilder = ContentProviderOperation.newDelete(sUri);
                ops.add(sBuilder.build());
                if (ops.size() > COMMIT_THRESHOLD) {
                    mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
                    ops.clear();
                }
            }
            // Applies whatever is left after the loop, which is an empty list when the count was a
            // multiple of 201.
            mContext.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (RemoteException e) {
            Log.error(TAG, "clearLocalContact", e);
        } catch (OperationApplicationException e) {
            Log.error(TAG, "clearLocalContact", e);
        } finally {
            contactIds.clear();
            ops.clear();
        }
    }

    /**
     * Returns the _ID of every raw contact not flagged deleted, using the same filter as
     * loadAllContacts. A null cursor gives an empty list, and an error returns the ids read so
     * far.
     */
    private ArrayList<Long> loadContactIds() {
        ArrayList<Long> contactIds = new ArrayList<Long>();
        String selection = RawContacts.DELETED + "= ?";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor sCursor = mContext.getContentResolver().query(
                RawContacts.CONTENT_URI, null, selection, selectionArgs, null);
        if (sCursor != null) {
            try {
                if (sCursor.getCount() > 0) {
                    while (sCursor.moveToNext()) {
                        long sContactId = sCursor.getLong(sCursor
                                .getColumnIndex(RawContacts._ID));
                        contactIds.add(sContactId);
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "loadContactIds", e);
            } finally {
                sCursor.close();
            }
        }
        return contactIds;
    }

    /**
     * Static, so it can be called with any Context, without the shared instance. It counts raw
     * contacts not flagged deleted and returns 0 for a null cursor, an empty result or an error.
     */
    public static int getContactCount(Context context) {
        String selection = RawContacts.DELETED + "= ?";
        String[] selectionArgs = {String.valueOf(0)};
        Cursor sCursor = context.getContentResolver().query(
                RawContacts.CONTENT_URI, null, selection, selectionArgs, null);
        int contactCount = 0;
        if (sCursor != null) {
            try {
                if (sCursor.getCount() > 0) {
                    contactCount = sCursor.getCount();
                }
            } catch (Exception e) {
                Log.error(TAG, "getContactCount", e);
            } finally {
                if (sCursor != null)
                    sCursor.close();
            }
        }
        return contactCount;
    }

    /**
     * Maps each Data row id of one raw contact to its mimetype. In update mode prepareBuilder
     * consumes this map, removing entries as rows are reused. A read error is logged and returns
     * the pairs collected so far.
     */
    private HashMap<Long, String> getDataId(long contactId) {
        String selection = Data.RAW_CONTACT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(contactId)};
        Cursor sCursor = mContext.getContentResolver().query(
                Data.CONTENT_URI, null, selection, selectionArgs, null);
        HashMap<Long, String> ids = new HashMap<Long, String>();
        try {
            while (sCursor.moveToNext()) {
                long id = sCursor.getLong(sCursor.getColumnIndex(Data._ID));
                String sMimeType = sCursor.getString(sCursor.getColumnIndex(Data.MIMETYPE));
                ids.put(id, sMimeType);
            }
        } catch (Exception e) {
            Log.error(TAG, "getDataId", e);
        } finally {
            sCursor.close();
        }
        return ids;
    }

    /**
     * Sets the shared cancel flag read by loadAllContacts, loadAllFields and add. It stays in
     * effect, including for later jobs, until called again with false. Commits are not affected.
     */
    public void cancel(boolean flag) {
        this.mCancel = flag;
    }

    /**
     * Discards queued operations without applying them, together with their recorded positions,
     * and empties the gathered ids. The list objects themselves are kept for reuse.
     */
    public void clearData() {
        if (mContentProviderOperations != null)
            mContentProviderOperations.clear();
        if (indexs != null)
            indexs.clear();
        if (contactIds != null)
            contactIds.clear();
    }

}
