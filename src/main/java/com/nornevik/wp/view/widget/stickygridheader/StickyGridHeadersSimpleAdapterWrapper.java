/*
 * Wraps a per-item adapter so a sticky-header grid can ask for sections as well as items. Item
 * calls go straight to the delegate. Header calls read mHeaders, which holds one HeaderData per
 * run of consecutive items with equal keys. The observer registered in the constructor rebuilds
 * that list when the delegate changes, and only then notifies the wrapper's own observers. A
 * non-null list passed to setHeaderData is used exactly as given from then on.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Turns a StickyGridHeadersSimpleAdapter (a header key per item) into sections: consecutive items
 * with the same key (getStringHeaderId, or getHeaderId when that is null) share one header. A
 * header list given through setHeaderData replaces the computed one.
 */
public class StickyGridHeadersSimpleAdapterWrapper extends BaseAdapter implements StickyGridHeadersBaseAdapter {

    private final StickyGridHeadersSimpleAdapter mDelegate;
    private ArrayList<HeaderData> mHeaders;
    /**
     * True only after setHeaderData got a non-null list. While it is true, changes in the delegate
     * do not rebuild mHeaders, so a given list can fall out of step with getCount.
     */
    private boolean mGivenHeaders;

    public StickyGridHeadersSimpleAdapterWrapper(StickyGridHeadersSimpleAdapter adapter) {
        mDelegate = adapter;
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // The list is rebuilt before notifying, so observers of the wrapper that read
                // getNumHeaders during the callback see the new sections.
                if (!mGivenHeaders)
                    mHeaders = generateHeaderList(mDelegate);
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                if (!mGivenHeaders)
                    mHeaders = generateHeaderList(mDelegate);
                notifyDataSetInvalidated();
            }
        });
        // Runs after the observer is registered, so the wrapper starts with sections that match
        // the delegate's current items.
        mHeaders = generateHeaderList(adapter);
    }

    public void setHeaderData(ArrayList<HeaderData> headers) {
        // Passing null leaves given mode and recomputes the list from the delegate.
        mGivenHeaders = headers != null;
        mHeaders = headers != null ? headers : generateHeaderList(mDelegate);
        notifyDataSetChanged();
    }

    /**
     * An empty delegate gives an empty list, so getNumHeaders returns 0.
     */
    protected ArrayList<HeaderData> generateHeaderList(StickyGridHeadersSimpleAdapter adapter) {
        ArrayList<HeaderData> headers = new ArrayList<HeaderData>();
        Object lastKey = null;
        HeaderData current = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            String stringKey = adapter.getStringHeaderId(i);
            // The string key wins when it is non-null. Otherwise the long id is boxed, so equals
            // compares values and not references. For keys "A", "A", "B", "B", "B" the result is
            // sections (ref 0, count 2) and (ref 2, count 3).
            Object key = stringKey != null ? stringKey : Long.valueOf(adapter.getHeaderId(i));
            // current is null only for the first item, which always opens a section. key is never
            // null, because it is either a non-null string or a Long.
            if (current == null || !key.equals(lastKey)) {
                current = new HeaderData(i);
                headers.add(current);
                lastKey = key;
            }
            // Every item is counted, the first of a section included, so each section has a count
            // of at least 1.
            current.incrementCount();
        }
        return headers;
    }

    @Override
    public int getNumHeaders() {
        return mHeaders.size();
    }

    @Override
    public int getCountForHeader(int section) {
        // A section outside 0 to getNumHeaders() - 1 makes ArrayList.get throw
        // IndexOutOfBoundsException.
        return mHeaders.get(section).getCount();
    }

    @Override
    public View getHeaderView(int section, View convertView, ViewGroup parent) {
        // The delegate builds the header from the position of the section's first item.
        return mDelegate.getHeaderView(mHeaders.get(section).getRefPosition(), convertView, parent);
    }

    @Override
    public int getCount() {
        return mDelegate.getCount();
    }

    @Override
    public Object getItem(int position) {
        return mDelegate.getItem(position);
    }

    @Override
    public long getItemId(int position) {
        return mDelegate.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return mDelegate.getView(position, convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return mDelegate.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return mDelegate.getViewTypeCount();
    }

    @Override
    public boolean hasStableIds() {
        return mDelegate.hasStableIds();
    }

    @Override
    public boolean isEnabled(int position) {
        return mDelegate.isEnabled(position);
    }

    /**
     * One section: the position of its first item and how many items follow it.
     */
    public static class HeaderData {
        /**
         * Starts at 0 and grows by one for each item that generateHeaderList adds to the section.
         */
        private int mCount;
        private final int mRefPosition;

        public HeaderData(int refPosition) {
            mRefPosition = refPosition;
            mCount = 0;
        }

        public int getCount() {
            return mCount;
        }

        public int getRefPosition() {
            return mRefPosition;
        }

        public void incrementCount() {
            mCount++;
        }
    }
}
