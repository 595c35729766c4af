/*
 * Checks how StickyGridHeadersGridView lays a sectioned adapter out in grid cells. With 3 columns,
 * each section becomes a full row of header cells, then its items, then disabled filler cells up
 * to the end of the row. The grid helper builds every grid from DayAdapter, and the tests read the
 * wrapped adapter back through getAdapter, so the positions they use are cell positions, not item
 * indexes. A list header view adds one more full row ahead of the sections, and setHeaderData
 * replaces the sections the wrapper worked out from the keys.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The photo grids' sections: one full-width header row per date, items after it, clicks by item. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StickyGridHeadersGridViewTest {

    /** Items whose header key is their text ("day1", "day2" ...). */
    static class DayAdapter extends ArrayAdapter<String> implements StickyGridHeadersSimpleAdapter {
        DayAdapter(List<String> days) {
            super(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1, days);
        }

        @Override
        public long getHeaderId(int position) {
            // Every position answers 0 here, yet the first test still expects day1 and day2 to
            // form separate sections, so the sections it checks follow getStringHeaderId.
            return 0;
        }

        @Override
        public String getStringHeaderId(int position) {
            return getItem(position);
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            // The header shows the text of the item at the position it is asked for; the last test
            // relies on this to see which item a header points at.
            TextView view = new TextView(getContext());
            view.setText(getItem(position));
            return view;
        }
    }

    private StickyGridHeadersGridView grid(List<String> days) {
        StickyGridHeadersGridView grid = new StickyGridHeadersGridView(RuntimeEnvironment.getApplication());
        // Three columns fix the arithmetic in the tests: each section takes a header row of 3
        // cells plus its items rounded up to a multiple of 3.
        grid.setNumColumns(3);
        grid.setAdapter(new DayAdapter(days));
        return grid;
    }

    @Test
    public void sectionsStartOnTheirOwnRowAndClicksGiveTheItemPosition() {
        StickyGridHeadersGridView grid = grid(Arrays.asList("day1", "day1", "day2", "day2", "day2", "day2"));
        ListAdapter rows = grid.getAdapter();
        // day1: header row (3) + 2 items and a filler; day2: header row (3) + 4 items and 2 fillers
        assertEquals(15, rows.getCount());
        // Cell 0 lies in day1's header row, so it has no item; cell 4 is the second day1 item and
        // cell 9 the first day2 item.
        assertNull(rows.getItem(0));
        assertEquals("day1", rows.getItem(4));
        assertEquals("day2", rows.getItem(9));
        // Cell 5 is day1's filler and cell 6 starts day2's header row, so both are disabled; cell
        // 9 holds an item and is enabled.
        assertTrue(!rows.isEnabled(5) && !rows.isEnabled(6) && rows.isEnabled(9));

        final List<Integer> clicked = new ArrayList<Integer>();
        grid.setOnItemClickListener((parent, view, position, id) -> clicked.add(position));
        // Cell 10 is the fourth item overall (cells 3, 4, 9 and 10 hold items 0 to 3), so the
        // listener gets 3, not the cell number.
        grid.performItemClick(null, 10, 0);
        grid.performItemClick(null, 6, 0); // header row of day2: no item
        assertEquals(Arrays.asList(3), clicked);
    }

    @Test
    public void listHeaderViewTakesTheFirstRowAndReportsItsStatus() {
        StickyGridHeadersGridView grid = grid(Arrays.asList("day1"));
        final List<Boolean> status = new ArrayList<Boolean>();
        grid.setOnHeaderStatusChangedListener(status::add);
        View banner = new View(RuntimeEnvironment.getApplication());
        grid.addHeaderView(banner);
        // Adding the same view a second time must change nothing: the count below leaves room for
        // only one banner row.
        grid.addHeaderView(banner);
        // The banner row takes 3 cells, then day1's section takes 6: 3 header cells, its one item
        // and 2 fillers.
        assertEquals(3 + 6, grid.getAdapter().getCount());
        // The listener fired once, with true, although addHeaderView was called twice.
        assertEquals(Arrays.asList(true), status);
        grid.removeHeaderView(banner);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals(Arrays.asList(true, false), status);
    }

    @Test
    public void givenHeaderDataReplacesTheComputedSections() {
        StickyGridHeadersSimpleAdapterWrapper wrapper = new StickyGridHeadersSimpleAdapterWrapper(
                new DayAdapter(Arrays.asList("a", "b", "c", "d")));
        assertEquals(4, wrapper.getNumHeaders());
        ArrayList<StickyGridHeadersSimpleAdapterWrapper.HeaderData> headers = new ArrayList<>();
        // HeaderData(0) and HeaderData(2), each counted up twice, describe two sections of two
        // items that start at items 0 and 2; they replace the four one-item sections worked out
        // from the keys.
        StickyGridHeadersSimpleAdapterWrapper.HeaderData first = new StickyGridHeadersSimpleAdapterWrapper.HeaderData(0);
        first.incrementCount();
        first.incrementCount();
        StickyGridHeadersSimpleAdapterWrapper.HeaderData second = new StickyGridHeadersSimpleAdapterWrapper.HeaderData(2);
        second.incrementCount();
        second.incrementCount();
        headers.add(first);
        headers.add(second);
        wrapper.setHeaderData(headers);
        assertEquals(2, wrapper.getNumHeaders());
        assertEquals(2, wrapper.getCountForHeader(1));
        // Header 1's view is built for position 2, the position given to its HeaderData, so
        // DayAdapter labels it with item c.
        assertEquals("c", ((TextView) wrapper.getHeaderView(1, null, null)).getText().toString());
    }
}
