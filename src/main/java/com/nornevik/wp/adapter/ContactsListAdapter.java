/*
 * Backs a contact list or auto-complete field with two filtered sections, recently used contacts
 * followed by all other contacts. addAllItems and addLastUseContacts fill the source lists, and
 * ContactsFilter copies matching entries into the filtered lists that getCount, getItem and
 * getView read, so nothing is listed until a filter pass has run. When the recent section is not
 * empty, the positions include one header row before each section. Checked rows are tracked in
 * selectedList, which is returned live by getSelectedItems.
 */
package com.nornevik.wp.adapter;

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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactsListAdapter extends ArrayAdapter<ContactsEntry> {
    private LayoutInflater sInflater;
    /**
     * Source lists are only read by the filter, while the FiltList fields are the ones currently
     * displayed.
     */
    private ArrayList<ContactsEntry> contactList = new ArrayList<ContactsEntry>();
    private ArrayList<ContactsEntry> selectedList = new ArrayList<ContactsEntry>();
    private ArrayList<ContactsEntry> lastUseContact = new ArrayList<ContactsEntry>();
    private ContactsFilter mFilter;
    private ArrayList<ContactsEntry> contactFiltList = new ArrayList<ContactsEntry>();
    private ArrayList<ContactsEntry> lastUseContactFiltList = new ArrayList<ContactsEntry>();
    private int mType = TYPE_LISTVIEW;

    public static final int TYPE_LISTVIEW = 1;
    public static final int TYPE_AUTOCOMP = 2;

    public ContactsListAdapter(Context context, int textViewResourceId, int type) {
        super(context, textViewResourceId);
        sInflater = LayoutInflater.from(context);
        mFilter = new ContactsFilter();
        mType = type;
    }

    public void addAllItems(ArrayList<ContactsEntry> mlist) {
        // Stores the caller's list itself, and the change is only seen after the next filter pass.
        contactList = mlist;
    }

    public void addLastUseContacts(HashMap<String, String> mlist, int op_type) {
        if (mlist != null && mlist.size() > 0) {
            Iterator<String> iter = mlist.keySet().iterator();
            String sKey;
            String sValue;
            while (iter.hasNext()) {
                sKey = iter.next();
                sValue = mlist.get(sKey);
                // Type 0 adds every map entry, 1 adds only phone-number keys, 2 adds only e-mail
                // keys, and any other value adds nothing. Entries are appended, so repeated calls
                // can add duplicates.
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
                }
            }
        }
    }

    private void addLastUseContact(String key, String value) {
        ContactsEntry sContactsEntry = new ContactsEntry();
        // The map key, the number or address, becomes the entry's value, and the map value becomes
        // the entry's key, which getView shows as the name.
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
        int sLastUseCount = lastUseContactFiltList.size();
        if (sLastUseCount > 0) {
            // With 3 recent entries, position 0 is a header, 1–3 are recent, 4 is a header and 5
            // maps to contactFiltList index 0. Header positions return null.
            if (position > 0 && position < (sLastUseCount + 1)) {
                sContactsEntry = lastUseContactFiltList.get(position - 1);
            } else if (position > (sLastUseCount + 1)
                    && position < (sLastUseCount + 2 + contactFiltList.size())) {
                sContactsEntry = contactFiltList.get(position - sLastUseCount - 2);
            }
        } else {
            sContactsEntry = contactFiltList.get(position);
        }
        return sContactsEntry;
    }

    public int getCount() {
        int sTitleCount = 0;
        if (lastUseContactFiltList.size() > 0) {
            // Adds the two header rows, so the count is the two filtered sizes plus 2 whenever the
            // recent section is not empty.
            sTitleCount = +2;
        }
        return contactFiltList.size() + lastUseContactFiltList.size() + sTitleCount;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder sViewHolder;
        View view;
        if (lastUseContactFiltList.size() > 0) {
            // Header rows are returned as plain TextViews before getItem is called, which avoids
            // the null entry at those positions.
            if (position == 0) {
                TextView text = new TextView(getContext());
                text.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
                text.setClickable(false);
                text.setText(R.string.text_ofenuse_contact);
                return text;
            } else if (position == (lastUseContactFiltList.size() + 1)) {
                TextView text = new TextView(getContext());
                text.setText(R.string.text_other_contact);
                text.setBackgroundColor(getContext().getResources().getColor(R.color.gray));
                text.setClickable(false);
                return text;
            }
        }
        // Header views carry no tag, so requiring a tag keeps them from being reused as contact
        // rows.
        if (convertView != null && convertView.getTag() != null) {
            sViewHolder = (ViewHolder) convertView.getTag();
            view = convertView;
        } else {
            view = sInflater.inflate(R.layout.select_contacts_item, null);
            sViewHolder = new ViewHolder();
            sViewHolder.text_name = (TextView) view.findViewById(R.id.contacts_item_name);
            sViewHolder.text_data = (TextView) view.findViewById(R.id.contacts_item_data);
            sViewHolder.checkBox = (CheckBox) view.findViewById(R.id.contacts_item_checkbox);
            view.setTag(sViewHolder);
        }
        if (mType == TYPE_AUTOCOMP) {
            sViewHolder.checkBox.setVisibility(View.GONE);
        }
        ContactsEntry sEntry = getItem(position);
        sViewHolder.text_name.setText(sEntry.key);
        sViewHolder.text_data.setText(sEntry.value);
        // The checkbox's tag carries the entry shown in the row, and its checked state is set
        // again from selectedList each time the row is bound.
        sViewHolder.checkBox.setTag(sEntry);
        if (selectedList.contains(sEntry)) {
            sViewHolder.checkBox.setChecked(true);
        } else {
            sViewHolder.checkBox.setChecked(false);
        }
        return view;
    }

    class ViewHolder {
        public TextView text_name;
        public TextView text_data;
        public CheckBox checkBox;
    }

    public Filter getFilter() {
        return mFilter;
    }

    class ContactsFilter extends Filter {

        protected FilterResults performFiltering(CharSequence prefix) {
            ArrayList<ContactsEntry> sContactFiltList = new ArrayList<ContactsEntry>();
            ArrayList<ContactsEntry> sLastUseContactFiltList = new ArrayList<ContactsEntry>();
            // A null or empty prefix copies both source lists whole. Otherwise, matching is a
            // case-insensitive substring test on either the key or the value, so "ann" matches
            // "Joanna".
            if (prefix == null || prefix.length() == 0) {
                sContactFiltList.addAll(contactList);
                sLastUseContactFiltList.addAll(lastUseContact);
            } else {
                String prefixLowerString = prefix.toString().toLowerCase();
                for (ContactsEntry items : contactList) {
                    if (items.key.toLowerCase().contains(prefixLowerString)
                            || items.value.toLowerCase().contains(prefixLowerString)) {
                        sContactFiltList.add(items);
                    }
                }
                for (ContactsEntry items : lastUseContact) {
                    if (items.key.toLowerCase().contains(prefixLowerString)
                            || items.value.toLowerCase().contains(prefixLowerString)) {
                        sLastUseContactFiltList.add(items);
                    }
                }
            }
            // Results are handed to publishResults through FilterResults
            FilterResults filterResults = new FilterResults();
            // The two lists are packed in a fixed order, contacts first and recent second, and
            // publishResults unpacks them by that order.
            filterResults.values = new Object[] { sContactFiltList, sLastUseContactFiltList };
            return filterResults;
        }

        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            Object[] lists = (Object[]) results.values;
            contactFiltList.clear();
            lastUseContactFiltList.clear();
            // Replaces the displayed lists with the new ones on the UI thread, then
            // notifyDataSetChanged redraws the list with the new counts and headers.
            contactFiltList = (ArrayList<ContactsEntry>) lists[0];
            lastUseContactFiltList = (ArrayList<ContactsEntry>) lists[1];
            notifyDataSetChanged();
        }
    }
}
