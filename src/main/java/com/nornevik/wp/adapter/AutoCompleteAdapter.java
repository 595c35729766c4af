/*
 * Keeps the full list and a shown subset. The Filter builds a new subset on its worker thread by
 * prefix match on each item's String.valueOf text. publishResults then swaps that subset in and
 * notifies the drop-down, while getCount, getItem and getView read only the shown subset.
 */
package com.nornevik.wp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Drop-down adapter of an account field: offers the entries of the given list that start with
 * what was typed (ignoring case when asked).
 */
public class AutoCompleteAdapter<T> extends BaseAdapter implements Filterable {

    private final LayoutInflater mInflater;
    private final List<T> mAll;
    private final boolean mIgnoreCase;
    private List<T> mShown;

    public AutoCompleteAdapter(Context context, List<T> objects, boolean ignoreCase) {
        mInflater = LayoutInflater.from(context);
        // A null list becomes empty, so counts and filtering never meet null; a given list is kept
        // as is, so later changes to it are seen by later filters.
        mAll = objects == null ? new ArrayList<T>() : objects;
        // Before any filter runs, every item is shown.
        mShown = new ArrayList<T>(mAll);
        mIgnoreCase = ignoreCase;
    }

    @Override
    public int getCount() {
        return mShown.size();
    }

    @Override
    public T getItem(int position) {
        return mShown.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as is, so it must come from this same one-line layout.
        TextView sView = (TextView) (convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false));
        sView.setText(String.valueOf(getItem(position)));
        return sView;
    }

    @Override
    public Filter getFilter() {
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<T> sMatches = new ArrayList<T>();
                // A null constraint matches everything, since every string starts with the empty
                // prefix; with ignoreCase, typing "Bo" gives "bo", which matches "bob" but not
                // "alice".
                String sPrefix = constraint == null ? "" : normalize(constraint.toString());
                for (T sItem : mAll) {
                    // Each item goes through the same normalize as the prefix, so both sides are
                    // lower-cased together.
                    if (normalize(String.valueOf(sItem)).startsWith(sPrefix)) {
                        sMatches.add(sItem);
                    }
                }
                FilterResults sResults = new FilterResults();
                sResults.values = sMatches;
                sResults.count = sMatches.size();
                return sResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread, so mShown is only ever replaced there.
                mShown = (List<T>) results.values;
                if (results.count > 0) {
                    notifyDataSetChanged();
                } else {
                    // An empty result invalidates the data set instead of just notifying a change.
                    notifyDataSetInvalidated();
                }
            }
        };
    }

    private String normalize(String s) {
        // Locale.US keeps the lower-casing the same whatever the device language is.
        return mIgnoreCase ? s.toLowerCase(Locale.US) : s;
    }
}
