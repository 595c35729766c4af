/*
 * Backs a contact list or autocomplete dropdown with two sections: recently used contacts under
 * one title row, then all other contacts under a second title row. The title rows appear only
 * while the filtered recent list is non-empty. Sources are set through addAllItems and
 * addLastUseContacts, but rows come only from the filtered copies that ContactsFilter rebuilds, so
 * getCount returns 0 until a filter pass publishes. getItem, getCount and getView share one
 * position layout: title, recent entries, title, other contacts.
 */
package com.nornevik.wp.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.TextView;

import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.legacy.util.ContactsEntry;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.uiutilities.UiUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactsListAdapter extends ArrayAdapter<ContactsEntry> {

	/**
	 * The unfiltered sources (contactList and lastUseContact) are read only by the filter; the two
	 * FiltList fields are what the list shows, and each publishResults replaces them wholesale.
	 */
	private ArrayList<ContactsEntry> contactList = new ArrayList<ContactsEntry>();
	private ArrayList<ContactsEntry> selectedList = new ArrayList<ContactsEntry>();
	private ArrayList<ContactsEntry> lastUseContact = new ArrayList<ContactsEntry>();
	private ArrayList<ContactsEntry> contactFiltList = new ArrayList<ContactsEntry>();
	private ArrayList<ContactsEntry> lastUseContactFiltList = new ArrayList<ContactsEntry>();
	
	private LayoutInflater sInflater;
	private Context mContext;
	/**
	 * Either TYPE_LISTVIEW or TYPE_AUTOCOMP; in getView only TYPE_AUTOCOMP changes anything, by
	 * hiding the checkbox.
	 */
	private int mType = TYPE_LISTVIEW;
	private ContactsFilter mFilter;
	public static final int TYPE_LISTVIEW = 1;
	public static final int TYPE_AUTOCOMP = 2;

	public ContactsListAdapter(Context context,
			int textViewResourceId, int type) {
		super(context, textViewResourceId);
		sInflater = LayoutInflater.from(context);
		mFilter = new ContactsFilter();
		this.mType = type;
		this.mContext = context;
	}

	public void addAllItems(ArrayList<ContactsEntry> list) {
		// Keeps the caller's list itself rather than a copy, so later changes to it show up on the
		// next filter pass; nothing is displayed until that pass runs.
		contactList = list;
	}

	public void addLastUseContacts(HashMap<String, String> contacts, int op_type) {
		if (contacts != null && contacts.size() > 0) {
			Iterator<String> iterator = contacts.keySet().iterator();
			while (iterator.hasNext()) {
				String sKey = iterator.next();
				String sValue = contacts.get(sKey);
				// op_type 0 keeps every entry, 1 keeps only keys Common.isPhoneNumber accepts, 2
				// keeps only keys Common.isEmail accepts, and any other value adds nothing.
				// Entries are appended, so repeated calls can add the same contact twice.
				switch (op_type) {
				case 0:
					addLastUseContact(sKey, sValue);
					break;
				case 1:
					if (Common.isPhoneNumber(sKey)) {
						addLastUseContact(sKey, sValue);
					}
					break;
				case 2:
					if (Common.isEmail(sKey)) {
						addLastUseContact(sKey, sValue);
					}
					break;
				default:
					break;
				}
			}
		}

	}

	private void addLastUseContact(String key, String value) {
		ContactsEntry sContactsEntry = new ContactsEntry();
		// The map key goes into value and the map value into key, so getView shows the map value
		// on the name line and the map key on the data line.
		sContactsEntry.value = key;
		sContactsEntry.key = value;
		lastUseContact.add(sContactsEntry);
	}

	public ArrayList<ContactsEntry> getSelectedItems() {
		return selectedList;
	}

	public void clearSelectedItems() {
		selectedList.clear();
	}
	
	@Override
	public ContactsEntry getItem(int position) {
		ContactsEntry sContactsEntry = null;
		int lastUseCount = lastUseContactFiltList.size();
		if (lastUseCount > 0) {
			// With 2 recent and 3 other contacts, getCount is 7. Position 0 is a title, 1 and 2
			// map to recent index 0 and 1, 3 is a title, and 4 to 6 map to contact index 0 to 2.
			// Title positions fall through both branches and return null.
			if (position > 0 && position < (lastUseCount+1)) {
				sContactsEntry = lastUseContactFiltList.get(position - 1);
			} else if (position > (lastUseCount+1) && position < lastUseCount + 2 + contactFiltList.size()) {
				sContactsEntry = contactFiltList.get(position - lastUseCount - 2);
			}
		} else {
			// With no recent entries there are no title rows, so positions index contactFiltList
			// directly.
			sContactsEntry = contactFiltList.get(position);
		}
		return sContactsEntry;
	}

	@Override
	public int getCount() {
		// The extra 2 are the two title rows, counted only when the recent section is shown.
		return contactFiltList.size()+lastUseContactFiltList.size()+(lastUseContactFiltList.size()>0 ? 2 : 0);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (lastUseContactFiltList.size() > 0) {
			if (position == 0) {
				// Title rows are inflated fresh and left without a tag. That is why the item path
				// below re-inflates a convertView whose tag is null instead of casting it to
				// ViewHolder.
				View view = sInflater.inflate(R.layout.kb_select_contacts_item_title, null);
				TextView text_title = (TextView) UiUtilities.getView(view, R.id.tv_title);
				text_title.setText(R.string.text_ofenuse_contact);
				// Returns the inflated root layout that holds the title TextView.
				return view;
			}
			if (position == lastUseContactFiltList.size()+1) {
				View view = sInflater.inflate(R.layout.kb_select_contacts_item_title, null);
				TextView text_title = (TextView) UiUtilities.getView(view, R.id.tv_title);
				text_title.setText(R.string.text_other_contact);
				return view;
			}
		}
		
		ViewHolder sViewHolder;
		if (convertView == null || convertView.getTag() == null) {
			convertView = sInflater.inflate(R.layout.kb_select_contacts_item, null);
			sViewHolder = new ViewHolder();
			sViewHolder.text_name = (TextView) convertView.findViewById(R.id.contacts_item_name);
			sViewHolder.text_data = (TextView) convertView.findViewById(R.id.contacts_item_data);
			sViewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contacts_item_checkbox);
			convertView.setTag(sViewHolder);
		} else {
			sViewHolder = (ViewHolder) convertView.getTag();
		}
		if (mType==TYPE_AUTOCOMP) {
			sViewHolder.checkBox.setVisibility(View.GONE);
		}  
		// Only non-title positions reach this point, so getItem returns an entry here rather than
		// null.
		final ContactsEntry sEntry = getItem(position);
		sViewHolder.text_name.setText(sEntry.key);
		sViewHolder.text_data.setText(sEntry.value);
		// The checkbox carries its entry so the entry can be read back from the view. The checked
		// state is set on every bind because a recycled row keeps the previous row's state.
		sViewHolder.checkBox.setTag(sEntry);
		if(selectedList.contains(sEntry)){
			sViewHolder.checkBox.setChecked(true);
		}else {
			sViewHolder.checkBox.setChecked(false);
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return mFilter;
	}

	/**
	 * item holder
	 */
	class ViewHolder {
		public TextView text_name;
		public TextView text_data;
		public CheckBox checkBox;
	}

	/**
	 * filter for search
	 */
	class ContactsFilter extends Filter {
		
		/**
		 * Builds both result lists and hands them to publishResults through FilterResults.
		 * An empty or null constraint copies every entry.
		 */
		protected FilterResults performFiltering(CharSequence constraint) {
			// Runs on the Filter's worker thread and fills only new lists, so the displayed lists
			// stay unchanged until publishResults. Matching is a case-insensitive substring test
			// against either key or value.
			ArrayList<ContactsEntry> sContactFiltList = new ArrayList<ContactsEntry>();
			ArrayList<ContactsEntry> sLastUseContactFiltList = new ArrayList<ContactsEntry>();
			if (constraint != null && constraint.length() != 0) {
				String filterKey = constraint.toString().toLowerCase();

				for (ContactsEntry items : contactList) {
					if (items.key.toLowerCase().contains(filterKey)
							|| items.value.toLowerCase().contains(filterKey)) {
						sContactFiltList.add(items);
					}
				}
				
				for (ContactsEntry items : lastUseContact) {
					if (items.key.toLowerCase().contains(filterKey)
							|| items.value.toLowerCase().contains(filterKey)) {
						sLastUseContactFiltList.add(items);
					}
				}
				
			} else {
				sContactFiltList.addAll(contactList);
				sLastUseContactFiltList.addAll(lastUseContact);
			}
			FilterResults filterResults = new FilterResults();
			// FilterResults has a single values slot, so both lists travel in one array: index 0
			// holds contacts and index 1 holds recent entries, the order publishResults reads them
			// in.
			filterResults.values = new Object[] { sContactFiltList, sLastUseContactFiltList };
			return filterResults;
		}

		@SuppressWarnings("unchecked")
		protected void publishResults(CharSequence constraint,
				FilterResults results) {
			Object[] lists = (Object[]) results.values;
			// Clearing the old filtered lists leaves contactList and lastUseContact intact,
			// because every filtered list is a separate list; the old ones are then replaced by
			// reference.
			contactFiltList.clear();
			lastUseContactFiltList.clear();
			contactFiltList = (ArrayList<ContactsEntry>) lists[0];
			lastUseContactFiltList = (ArrayList<ContactsEntry>) lists[1];
			// Runs on the main thread, so both new lists are in place before the view is told to
			// refresh.
			notifyDataSetChanged();
		}
	}
}
