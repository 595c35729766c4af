package com.nornevik.wp.activity.adapter;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

/**
 * Suggestions for an account field. Items starting with "@" are mail domains: they complete the
 * name typed so far ("bob@ex" offers "bob@example.com"); other items (saved accounts) are offered
 * when they start with the typed text.
 */
public class CustomArrayAdapter<T> extends ArrayAdapter<T> {

    private final List<T> mAllItems = new ArrayList<T>();
    private Filter mFilter;

    public CustomArrayAdapter(Context context, int resource, T[] objects) {
        super(context, resource, new ArrayList<T>());
        for (T item : objects) {
            mAllItems.add(item);
        }
    }

    @Override
    public Filter getFilter() {
        if (mFilter == null) {
            mFilter = new SuffixFilter();
        }
        return mFilter;
    }

    /** The suggestions for the typed text, as shown in the drop-down. */
    List<String> suggest(String typed) {
        List<String> result = new ArrayList<String>();
        if (typed.length() == 0) {
            return result;
        }
        int at = typed.indexOf('@');
        String name = at < 0 ? typed : typed.substring(0, at);
        String domain = at < 0 ? "" : typed.substring(at);
        for (T item : mAllItems) {
            String s = String.valueOf(item);
            if (s.startsWith("@")) {
                if (name.length() > 0 && s.startsWith(domain) && !s.equals(domain)) {
                    result.add(name + s);
                }
            } else if (s.startsWith(typed) && !s.equals(typed) && !result.contains(s)) {
                result.add(s);
            }
        }
        return result;
    }

    private class SuffixFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            List<String> values = suggest(constraint == null ? "" : constraint.toString());
            FilterResults results = new FilterResults();
            results.values = values;
            results.count = values.size();
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            setNotifyOnChange(false);
            clear();
            for (String s : (List<String>) results.values) {
                add((T) s);
            }
            notifyDataSetChanged();
        }
    }
}
