/*
 * Backs an expandable list of contacts grouped by the upper-cased first letter of each name. The
 * constructor sorts the given list by name in place, collects the distinct initials and builds a
 * TreeMap from each initial to its contacts, so groups appear in key order. Group positions are
 * turned back into keys by walking that key set. Headers show the letter, and the first header
 * also shows the total count. Child rows show the name, a one-field address line and an icon
 * chosen by the contact's guessed precision.
 */
package com.branetec.util;

import android.annotation.SuppressLint;
import android.content.ContentUris;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts.Photo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.checkout.SFIUserData;
import com.branetec.internal.datamodel.SFContact;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SFContactExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Initial to contacts with that initial, built once in the constructor.
	 */
	private Map<String, List<SFContact>> mSortedContacts;	
	/**
	 * Same list object the caller passed, so sorting it here also reorders the caller's list.
	 */
	private List<SFContact> mCombinedContacts; 
	private Context m_ctx;
	private ViewHolder m_viewHolder;
	/**
	 * Index of the next swatch color; it persists across rows, so colors follow draw order.
	 */
	private int colorsUsed;

	public SFContactExpandableListAdapter(Context mContext, List<SFContact> data) {
		m_ctx = mContext;
		mCombinedContacts = data;
		// Must run after mCombinedContacts is set, because grouping reads it; getSortedContacts
		// also assigns the field itself.
		mSortedContacts = getSortedContacts();
		m_viewHolder = new ViewHolder();
	}

	@Override
	public int getGroupCount() {
		return mSortedContacts.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// getKeyByPosition walks the keys, so each lookup costs time in proportion to the number
		// of groups.
		List<SFContact> children =  mSortedContacts.get(getKeyByPosition(groupPosition));
		return children.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		List<SFContact> group = mSortedContacts.get(getKeyByPosition(groupPosition));
		return group;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<SFContact> selectedGroup = (List<SFContact>) getGroup(groupPosition);
		return selectedGroup.size() < childPosition ? null :  selectedGroup.get(childPosition); 
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which matches hasStableIds returning false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		List<SFContact> childGroup = (List<SFContact>) getGroup(groupPosition);
		return childGroup == null || childGroup.get(childPosition) == null ? 0 : childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,View convertView, ViewGroup parent) {
		View row = LayoutInflater.from(m_ctx).inflate(R.layout.sf_view_contact_sort_header,parent, false);
		TextView sortTextView = ((TextView) row.findViewById(R.id.sf_contact_sort_by_name));
		TextView countTextView = ((TextView) row.findViewById(R.id.sf_contact_sort_counter));
		String letter = getKeyByPosition(groupPosition);
		// Only the header at position 0 carries the count, e.g. 42 contacts show "42 " followed by
		// the counter string.
		if (groupPosition == 0) {
			countTextView.setVisibility(View.VISIBLE);
			countTextView.setText(mCombinedContacts.size() + " " + m_ctx.getString(R.string.sf_contacts_counter_txt));
		}
		// The two leading spaces indent the letter in the header.
		sortTextView.setText("  " + letter);
		return row;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		View view = null;
		SFContact contact = (SFContact) getChild(groupPosition, childPosition);
		if (contact != null) {
			String displayName = contact.getName();
			String displayAddress =  getContactAddress(contact);
			
			// A new row is inflated on every call; convertView is used only when no contact is
			// found.
			view = LayoutInflater.from(m_ctx).inflate(R.layout.sf_view_contact_item,parent, false);
			//
			// Set contact name 
			//
			m_viewHolder.m_name = (TextView) view.findViewById(R.id.sf_tv_contact_item_name);
			m_viewHolder.m_name.setText(displayName);
			//
			// Set contact Address
			//
			m_viewHolder.m_address = (TextView) view.findViewById(R.id.sf_tv_contact_item_address);
			m_viewHolder.m_address.setText(displayAddress);
			
			//
			// Phone number view
			//
			m_viewHolder.m_phone = (TextView) view.findViewById(R.id.sf_tv_contact_item_phone);
			//
			// Set contact photo from device phonebook.
			//
			setContactIcon(view,contact,getKeyByPosition(groupPosition));
			// The one shared holder is tagged on every row, so its references always point at the
			// most recently built row.
			view.setTag(m_viewHolder);
		} else {
			view = convertView;
		}
		return view;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * LOW adds nothing, and MEDIUM, HIGH and any other value show the needs-confirmation marker;
	 * only ABSOLUTE shows the phonebook photo or, lacking one, the initial on a swatch.
	 */
	private void setContactIcon(View row, SFContact aContact, String letter) {
		// Retrieve the GuessedPrecision Level
		SFContact.GuessedPrecision addrPositiveMatch = aContact.getGuessedPrecision();
		ViewGroup contactImageView = (ViewGroup) row.findViewById(R.id.sf_include_contact_item_photo);

		if (contactImageView != null) {
			ImageView unverifiedAddress = (ImageView) contactImageView.findViewById(R.id.sf_iv_contact_need_confirmation);
			LinearLayout noCntPhoto = (LinearLayout) contactImageView.findViewById(R.id.sf_ll_contact_no_photo);
			// The letter view is looked up inside the no-photo container, so the layout must nest
			// it there.
			TextView cntFirstLetter = (TextView) noCntPhoto.findViewById(R.id.sf_tv_contact_name_letter);
			ImageView defaultCntIcon =  (ImageView) contactImageView.findViewById(R.id.sf_iv_contact_default_photo);
			// reset all visibility 
			defaultCntIcon.setVisibility(View.GONE);
			cntFirstLetter.setVisibility(View.GONE);
			noCntPhoto.setVisibility(View.GONE);
			// try retrieve contact photo from device phonebook
			Bitmap bmp = getProfilePhoto(aContact);
			
			switch (addrPositiveMatch) {
			
			case LOW:
				break;
			case MEDIUM:
				unverifiedAddress.setVisibility(View.VISIBLE);
				break;
			case HIGH:
				unverifiedAddress.setVisibility(View.VISIBLE);
				break;
			case ABSOLUTE:
				if (bmp != null) {
					defaultCntIcon.setVisibility(View.VISIBLE);
					defaultCntIcon.setImageBitmap(bmp);
				} else {
					// no photo: show the first letter on a colored swatch
					noCntPhoto.setVisibility(View.VISIBLE);
					// The swatch comes from getRandomColor, which is parsed as a color string.
					noCntPhoto.setBackgroundColor(Color.parseColor(getRandomColor()));
					cntFirstLetter.setVisibility(View.VISIBLE);
					cntFirstLetter.setText(letter);
				}
				break;
			default:
				unverifiedAddress.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	@SuppressWarnings("unused")
	private void showAddressType(TextView typeView, SFContact.GuessedPrecision precisionLevel,SFContact.ContactAddressType displayType) {
		Resources r = m_ctx.getResources();
		typeView.setVisibility(View.GONE);
		if (precisionLevel != SFContact.GuessedPrecision.ABSOLUTE) {
			typeView.setTextColor(r.getColor(R.color.sf_error_message_txt_color));
			typeView.setText(r.getString(R.string.sf_verify_address_label));
		} else if (displayType != null) {
			typeView.setText(getAddressType(displayType));
		}
	}

	/**
	 * Cycles through the swatch array in order: with three swatches, successive calls use indices
	 * 0, 1, 2, 0 and so on, and the counter resets once it reaches the array length.
	 */
	private String getRandomColor() {
		String[] colorChoises = m_ctx.getResources().getStringArray(R.array.sf_swatches_sp_set);
		if (colorsUsed == colorChoises.length) {
			colorsUsed = 0;
		}
		String colorOut = colorChoises[colorsUsed];
		colorsUsed++;
		return colorOut;
	}

	private Bitmap getProfilePhoto(SFContact aContact) {
		
		Bitmap out = null;
		// Only contacts sourced from the phonebook can yield a photo; any other source returns
		// null.
		if ( aContact.getContactSource() != null &&
				aContact.getContactSource().equals(SFIUserData.EUserDataType.PHONEBOOK)) {
			InputStream photoStream = getPhotoAsInputSteam(aContact);					
			if (photoStream != null) {
				out = BitmapFactory.decodeStream(photoStream);
			}
		}
		return out;
	}

	/**
	 * Walks the TreeMap keys in ascending order and returns null when the position is past the
	 * last group; with keys A, C, M, position 2 gives "M".
	 */
	private String getKeyByPosition(int groupPosition) {
		int keyPosition = 0;
		String out = null;
		for (final Iterator<String> iter = mSortedContacts.keySet().iterator(); iter.hasNext();) {
			String s = iter.next();
			if (keyPosition == groupPosition) {
				return s;
			}
			keyPosition++;
		}
		return out;
	}

	/**
	 * The sort uses case-sensitive String order, and the HashSet keeps each upper-cased initial
	 * once, so "anna" and "Alex" both give "A"; every name must be non-null and non-empty because
	 * of charAt(0).
	 */
	private Collection<String> extractFirstLetter() {
		//
		// sort all contact items by name (extra precaution)
		//
		Collection<String> sortByLetter = new HashSet<String>();
		int index = mCombinedContacts.size();

		Collections.sort(mCombinedContacts, new Comparator<SFContact>() {
			@Override
			public int compare(SFContact lhs, SFContact rhs) {
				return lhs.getName().compareTo(rhs.getName());
			}	
		});

		for (int i = 0; i < index; i++) {
			char letter = mCombinedContacts.get(i).getName().charAt(0);
			sortByLetter.add(String.valueOf(letter).toUpperCase());
		}

		return sortByLetter;
	}

	private Map<String, List<SFContact>> getSortedContacts() {
		
		// TreeMap orders keys naturally, so group order does not depend on the HashSet's iteration
		// order.
		mSortedContacts = new TreeMap<String, List<SFContact>>();
		Iterator<String> firstLetter = extractFirstLetter().iterator();

		while (firstLetter.hasNext()) {
			String  s = firstLetter.next();
			int index = mCombinedContacts.size();
			List<SFContact> selectedContact = new ArrayList<SFContact>();
			/**
			 * traverse the second time through the entire list in 
			 * order to re-collect specific list against the previous sort criteria
			 */
			for (int i = 0; i < index; i++) {
				String initChar = String.valueOf(mCombinedContacts.get(i).getName().charAt(0));
				// A case-insensitive match lets lower-case initials join their upper-case group;
				// each initial rescans the whole list.
				if (s.equalsIgnoreCase(initChar)) {
					selectedContact.add(mCombinedContacts.get(i));
				}
			}
			// Each group keeps the name order produced by the earlier sort.
			mSortedContacts.put(s, selectedContact);
		}
		return mSortedContacts;
	}

	private String getAddressType(SFContact.ContactAddressType addressType) {
		int arrSize = m_ctx.getResources().getStringArray(R.array.sf_address_type).length;
		String addrTypeOut;

		// The array must have exactly three entries, with index 0 for home, 1 for work and 2 for
		// any other type; any other size yields "UNKNOWN".
		if (arrSize != 0 && arrSize == 3)  {
			switch (addressType) {
			case TYPE_WORK:
				addrTypeOut = m_ctx.getResources().getStringArray(R.array.sf_address_type)[1];
				break;
			case TYPE_HOME:
				addrTypeOut = m_ctx.getResources().getStringArray(R.array.sf_address_type)[0];
				break;
			default:
				addrTypeOut = m_ctx.getResources().getStringArray(R.array.sf_address_type)[2];
				break;
			}
		} else  {
			addrTypeOut = "UNKNOWN";
		}
		return addrTypeOut;
	}

	private InputStream getPhotoAsInputSteam(SFContact contact) {		
		final byte[] data = contact.getContactPhotoData();
		// Returns null when the contact has no photo bytes, which getProfilePhoto treats as no
		// photo.
		final InputStream is = (data != null) ? new ByteArrayInputStream(contact.getContactPhotoData()) : null;
		return is;
	}

	@SuppressLint("InlinedApi")
	@SuppressWarnings("unused")
	private InputStream openPhoto(long contactId) {
		ByteArrayInputStream stream =  null;
		Uri contactUri  =  ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Uri aContact = Uri.withAppendedPath(contactUri, Photo.CONTENT_DIRECTORY);
		// Queries the contacts provider's photo directory for this id and returns the first row's
		// PHOTO blob as a stream, or null when there is no cursor, no row or no blob.
		Cursor cursor = m_ctx.getContentResolver().query(aContact,
				new String[] {Photo.PHOTO},null, null, null);
		if (cursor == null) {
			return stream;
		}
		try { 
			if (cursor.moveToFirst()) {
				byte[] data = cursor.getBlob(0);			
				if (data != null) {
					return new ByteArrayInputStream(data);
				}
			}	
		} finally{
			// Closing in finally also covers the early return inside the try.
			cursor.close();
		}		
		return stream;
	}

	/**
	 * Builds "country province city street postal", then a newline and the phone. A country equal
	 * to the default string is replaced by the sf_address_country text. Only the first non-empty
	 * street, checked in the order 1, 2, 3, is used, and two spaces follow only street1. With
	 * street1 empty and street2 "Main St", "Main St" runs straight into the postal code.
	 */
	private String getContactAddress(SFContact contact) {
		StringBuilder sb   = new StringBuilder();
		/** An approach to parse address by locale in a single textfield */
		sb.append(contact.getCountry().equals(m_ctx.getString(R.string.sf_default_country)) 
				? (m_ctx.getString(R.string.sf_address_country) + " ") 
						: (contact.getCountry() + " "));
		sb.append(contact.getProvince() + " ");
		sb.append(contact.getCity() + " ");
		sb.append(TextUtils.isEmpty(contact.getStreet1()) ? 
				(TextUtils.isEmpty(contact.getStreet2()) ? 
						(TextUtils.isEmpty(contact.getStreet3()) ? "" :  contact.getStreet3())
						: contact.getStreet2())
						: contact.getStreet1() + "  ");
		sb.append(contact.getPostalCode() + "\n");
		sb.append(contact.getPhone());

		return sb.toString();
	}

	/**
	 * Expandable ListView textFields and object container
	 */
	private static class ViewHolder {
		TextView m_name;
		TextView m_address;
		TextView m_phone;
	}
}
