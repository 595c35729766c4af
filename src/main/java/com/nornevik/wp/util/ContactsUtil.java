/*
 * Reads the device contacts through the content resolver and flattens them into name/value
 * entries, one per phone number or email address. loadContacts first collects the IDs of raw
 * contacts not marked deleted. loadContactsData then queries the data rows of each ID in turn
 * through loadData, which builds the name and gathers normalized phones and non-empty emails
 * before appending entries for the requested type. A single mCancel flag, set by cancel, is
 * checked between steps so a long read can stop early; once set, it stays set for this instance.
 */
package com.nornevik.wp.util;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.nornevik.android.library.legacy.util.ContactsEntry;

import java.util.ArrayList;

public class ContactsUtil {

	/**
	 * Selectors for loadContacts: TYPE_PHONE yields only phone entries, TYPE_EMAIL only email
	 * entries, and TYPE_ALL or any other value falls to the switch default and yields both.
	 */
	public static final int TYPE_ALL = 0;
	public static final int TYPE_PHONE = 1;
	public static final int TYPE_EMAIL = 2;

	// 终止通讯录读取
	private boolean mCancel = false;

	/**
	 * The flag is never reset, so after this call every later loadContacts on this instance
	 * returns null at its first check.
	 */
	public void cancel() {
		mCancel = true;
	}

	/**
	 * Returns null when cancelled before or during the ID scan, and an empty list when the query
	 * gives no cursor or no undeleted raw contacts. Otherwise it returns the entries built from
	 * each ID; a cancel during the per-contact phase returns the entries built so far.
	 */
	public ArrayList<ContactsEntry> loadContacts(int type, Context context) {
		String[] sProjection = { RawContacts._ID };
		if (mCancel) {
			return null;
		}
		String sSelection = RawContacts.DELETED + " = ?";
		String[] sSelectionArgs = { String.valueOf(0) };// 挑出非删除的
		Cursor sCursor = context.getContentResolver().query(
				ContactsContract.RawContacts.CONTENT_URI, sProjection,
				sSelection, sSelectionArgs, null);
		if (mCancel) {
			return null;
		}

		if (sCursor == null || sCursor.getCount() <= 0) {
			if (sCursor != null) {
				sCursor.close();
			}
			return new ArrayList<ContactsEntry>();
		}// 没有联系人

		long[] sArray = new long[sCursor.getCount()];
		int i = 0;
		// The ID cursor is read fully before any per-contact query, and its row count sizes sArray
		// exactly.
		while (sCursor.moveToNext()) {
			if (mCancel) {
				return null;
			}
			sArray[i++] = sCursor.getLong(0);
		}

		ArrayList<ContactsEntry> sList = loadContactsData(sArray, type, context);
		sCursor.close();
		return sList;
	}

	private ArrayList<ContactsEntry> loadContactsData(long[] sArray, int type,
			Context context) {
		ArrayList<ContactsEntry> sList = new ArrayList<ContactsEntry>();
		for (long id : sArray) {
			if (mCancel) {
				break;
			}
			loadData(id, type, sList, context);
		}

		return sList;
	}

	private void loadData(long id, int type, ArrayList<ContactsEntry> sList,
			Context context) {
		// The three MIME types are the item types of structured names, emails and phone numbers,
		// so every row reaching the loop below is one of these three kinds.
		String sSelection = Data.RAW_CONTACT_ID
				+ " = ? and "
				+ Data.MIMETYPE
				+ " in ('vnd.android.cursor.item/name', 'vnd.android.cursor.item/email_v2', 'vnd.android.cursor.item/phone_v2')";
		String[] sSelectionArgs = { String.valueOf(id) };
		Cursor sCursor = context.getContentResolver().query(Data.CONTENT_URI,
				null, sSelection, sSelectionArgs, null);
		ArrayList<String> sPhones = new ArrayList<String>();
		ArrayList<String> sEmails = new ArrayList<String>();
		String sName = "";
		if (sCursor != null && sCursor.getCount() > 0) {
			if (mCancel) {
				return;
			}

			while (sCursor.moveToNext()) {
				String str = sCursor.getString(sCursor
						.getColumnIndex(Data.MIMETYPE));
				// Rows that are neither name nor phone are treated as email because the selection
				// admits only these three types; if several name rows exist, the last one read
				// wins.
				if (str.equals("vnd.android.cursor.item/name")) {
					sName = loadContactName(sCursor);
				} else if (str.equals("vnd.android.cursor.item/phone_v2")) {
					loadPhone(sCursor, sPhones);
				} else {
					loadEmail(sCursor, sEmails);
				}
			}// while

			// Entries are appended only when the contact had at least one data row; a contact with
			// phones but no name row gets the empty string as its key.
			switch (type) {
			default:
				appendPhone(sName, sPhones, sList);
				appendEmail(sName, sEmails, sList);
				break;
			case TYPE_PHONE:
				appendPhone(sName, sPhones, sList);
				break;
			case TYPE_EMAIL:
				appendEmail(sName, sEmails, sList);
				break;
			}// switch
		}
		if (sCursor != null) {
			sCursor.close();
		}
		sPhones.clear();
		sEmails.clear();
	}

	private void loadPhone(Cursor sCursor, ArrayList<String> sPhones) {
		String str = sCursor.getString(sCursor.getColumnIndex(Phone.NUMBER));
		str = formatPhone(str);
		if (null != str) {
			sPhones.add(str);
		}
	}

	private void loadEmail(Cursor sCursor, ArrayList<String> sEmails) {
		String str = sCursor.getString(sCursor.getColumnIndex(Email.ADDRESS));
		if (str != null && str.length() != 0) {
			sEmails.add(str);
		}
	}

	/**
	 * Concatenates family, middle, given, prefix and suffix parts with no separator, each escaped
	 * by formatString, with missing parts as empty; for family name Wang and given name Wei with
	 * no other parts the result is WangWei.
	 */
	private String loadContactName(Cursor sCursor) {
		String sFirstName = sCursor.getString(sCursor
				.getColumnIndex(StructuredName.GIVEN_NAME));
		sFirstName = formatString(sFirstName);

		String sLastName = sCursor.getString(sCursor
				.getColumnIndex(StructuredName.FAMILY_NAME));
		sLastName = formatString(sLastName);

		String sMiddleName = sCursor.getString(sCursor
				.getColumnIndex(StructuredName.MIDDLE_NAME));
		sMiddleName = formatString(sMiddleName);

		String sPrefixName = sCursor.getString(sCursor
				.getColumnIndex(StructuredName.PREFIX));
		sPrefixName = formatString(sPrefixName);

		String sSuffixName = sCursor.getString(sCursor
				.getColumnIndex(StructuredName.SUFFIX));
		sSuffixName = formatString(sSuffixName);

		return sLastName + sMiddleName + sFirstName + sPrefixName
				+ sSuffixName;
	}

	/**
	 * Null becomes the empty string, and each semicolon gets a backslash before it, so a;b becomes
	 * a\;b.
	 */
	private String formatString(String str) {
		if (str == null) {
			return "";
		}
		return str.replaceAll("\\;", "\\\\;");
	}

	/**
	 * Removes hyphens and spaces, rejects anything shorter than 11 characters and keeps only the
	 * last 11 of a longer string, then returns it only if Common.isPhoneNumber accepts it. For
	 * example, +86 123-4567-8901 becomes +8612345678901, 14 characters, which is trimmed to
	 * 12345678901 before the check.
	 */
	private String formatPhone(String phoneNum) {
		if (phoneNum == null || phoneNum.length() == 0) {
			return null;
		}

		phoneNum = phoneNum.replace("-", "").replace(" ", "");
		int len = phoneNum.length();
		if (len < 11) {
			return null;
		} else if (len > 11) {
			phoneNum = phoneNum.substring(len - 11);
		}
		if (Common.isPhoneNumber(phoneNum)) {
			return phoneNum;
		}
		return null;
	}

	/**
	 * Adds one entry per phone, each keyed by the same contact name, so a contact with two numbers
	 * yields two entries.
	 */
	private void appendPhone(String name, ArrayList<String> sPhones,
			ArrayList<ContactsEntry> sList) {
		for (String phone : sPhones) {
			ContactsEntry sContactsEntry = new ContactsEntry();
			sContactsEntry.key = name;
			sContactsEntry.value = phone;
			sList.add(sContactsEntry);
		}
	}

	/**
	 * Same scheme as appendPhone: one entry per email address, all sharing the contact name as
	 * key.
	 */
	private void appendEmail(String name, ArrayList<String> sEmails,
			ArrayList<ContactsEntry> sList) {
		for (String email : sEmails) {
			ContactsEntry sContactsEntry = new ContactsEntry();
			sContactsEntry.key = name;
			sContactsEntry.value = email;
			sList.add(sContactsEntry);
		}
	}
}
