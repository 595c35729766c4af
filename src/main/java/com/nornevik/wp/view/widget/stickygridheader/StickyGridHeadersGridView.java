/*
 * Turns a sectioned adapter into a flat GridView adapter. SectionAdapter.translate maps each grid
 * position to a list header, section header, item or filler cell, padding every header and every
 * section's last row to a whole row of getColumns cells. setAdapter wraps a
 * StickyGridHeadersBaseAdapter, or a simple adapter through its wrapper; any other adapter is
 * passed to GridView unchanged. dispatchDraw paints the top section's header over the children
 * from an unattached HeaderHolder and records its bounds, which dispatchTouchEvent uses to route
 * taps on that pinned header. Changes to the columns, the list headers or the data all rebuild the
 * mapping through notifyDataSetChanged.
 */
package com.nornevik.wp.view.widget.stickygridheader;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * GridView that shows its adapter in sections: each section starts on a new row with a header
 * as wide as the grid, and the header of the section at the top stays pinned ("sticky") while its
 * items scroll under it. Views given to addHeaderView come first, each on a full row. Item clicks
 * are reported with the position in the caller's adapter, headers and row fillers are not
 * clickable items.
 */
public class StickyGridHeadersGridView extends GridView {

    /** Told whether the views added with addHeaderView are on screen. */
    public interface OnHeaderStatusChangedListener {
        void onHeaderStatusChange(boolean status);
    }

    /**
     * Cell kinds returned as the first element by SectionAdapter.translate; only KIND_ITEM cells
     * map to a position in the caller's adapter.
     */
    private static final int KIND_ITEM = 0;
    private static final int KIND_SECTION_HEADER = 1;
    private static final int KIND_LIST_HEADER = 2;
    private static final int KIND_FILLER = 3;

    /**
     * Views from addHeaderView in the order they were added; each takes a full row before the
     * first section.
     */
    private final ArrayList<View> mHeaderViews = new ArrayList<View>();
    private SectionAdapter mAdapter;
    /**
     * Count passed to setNumColumns; 0 or less means GridView decides, for example with auto-fit.
     */
    private int mNumColumnsSet;
    /**
     * Column count seen at the last measure, kept so that a changed auto-fit count is noticed.
     */
    private int mLastColumns;
    /**
     * When true, items stay visible under the pinned header; when false, drawing is clipped below
     * it.
     */
    private boolean mStickyHeaderIsTranscluent;
    private OnHeaderStatusChangedListener mOnHeaderStatusChangedListener;
    /**
     * Last status sent to the listener; null forces the next evaluation to be sent even if it is
     * unchanged.
     */
    private Boolean mHeaderStatus;
    /**
     * The caller's listeners; the grid installs its own listeners, which wrap these to translate
     * positions or to track the header status.
     */
    private OnScrollListener mOnScrollListener;
    private OnItemClickListener mOnItemClickListener;
    private OnItemLongClickListener mOnItemLongClickListener;

    /**
     * Holder used only to draw the pinned header by hand; it is never added as a child of the
     * grid.
     */
    private HeaderHolder mStickyHolder;
    /**
     * Section currently bound into mStickyHolder; -1, set when the data changes, forces a rebind
     * on the next draw.
     */
    private int mStickySection = -1;
    /**
     * Whether and where the pinned header was drawn in the last frame, in this view's coordinates;
     * dispatchTouchEvent reads these.
     */
    private boolean mStickyShown;
    private int mStickyTop;
    private int mStickyBottom;
    /**
     * True from an ACTION_DOWN inside the pinned header until that gesture ends; the grid receives
     * none of its events meanwhile.
     */
    private boolean mTouchingSticky;
    private int mPressedHeaderBottom;

    public StickyGridHeadersGridView(Context context) {
        super(context);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StickyGridHeadersGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Installs the grid's only real scroll listener, which updates the header status on every
     * scroll and forwards both callbacks to any listener given to setOnScrollListener.
     */
    private void init() {
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null)
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeaderStatus(firstVisibleItem);
                if (mOnScrollListener != null)
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old wrapper stops observing its base adapter, so later changes there no longer
        // rebuild this grid.
        if (mAdapter != null)
            mAdapter.release();
        StickyGridHeadersBaseAdapter base = null;
        if (adapter instanceof StickyGridHeadersBaseAdapter) {
            base = (StickyGridHeadersBaseAdapter) adapter;
        } else if (adapter instanceof StickyGridHeadersSimpleAdapter) {
            base = new StickyGridHeadersSimpleAdapterWrapper((StickyGridHeadersSimpleAdapter) adapter);
        }
        // Plain ListAdapters get no sections, headers or pinned drawing: mAdapter stays null and
        // positions pass through untranslated.
        mAdapter = base != null ? new SectionAdapter(base) : null;
        // A fresh holder has no child, which makes the next draw bind the new adapter's header
        // even if the section number is unchanged.
        mStickyHolder = null;
        super.setAdapter(mAdapter != null ? mAdapter : adapter);
    }

    @Override
    public void setNumColumns(int numColumns) {
        mNumColumnsSet = numColumns;
        super.setNumColumns(numColumns);
        // Rebuilds the cell mapping, since translate and getCount depend on the column count.
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
    }

    private int getColumns() {
        // An explicit count wins; otherwise GridView's current count is used, with 1 as the floor
        // while it is not yet known, for example before the first layout.
        if (mNumColumnsSet > 0)
            return mNumColumnsSet;
        int columns = getNumColumns();
        return columns > 0 ? columns : 1;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Only for auto-fit: when a measure yields a new column count, for example 3 becoming 5
        // after a rotation, the mapping is rebuilt; setNumColumns already covers fixed counts.
        if (mNumColumnsSet <= 0 && mAdapter != null && getColumns() != mLastColumns) {
            mLastColumns = getColumns();
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setStickyHeaderIsTranscluent(boolean isTranscluent) {
        mStickyHeaderIsTranscluent = isTranscluent;
        // Redraws so that the clipping choice takes effect at once.
        invalidate();
    }

    public void setOnHeaderStatusChangedListener(OnHeaderStatusChangedListener listener) {
        mOnHeaderStatusChangedListener = listener;
        // Reset so that the new listener is told the current status at the next scroll or header
        // change.
        mHeaderStatus = null;
    }

    /** Adds a view shown on its own full row above all sections; adding it twice does nothing. */
    public void addHeaderView(View v) {
        if (v == null || mHeaderViews.contains(v))
            return;
        mHeaderViews.add(v);
        if (mAdapter != null)
            mAdapter.notifyDataSetChanged();
        updateHeaderStatus(getFirstVisiblePosition());
    }

    public boolean removeHeaderView(View v) {
        boolean removed = mHeaderViews.remove(v);
        if (removed) {
            // Takes the view out of the holder that showed it, so it can be added elsewhere.
            if (v.getParent() instanceof ViewGroup)
                ((ViewGroup) v.getParent()).removeView(v);
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();
            updateHeaderStatus(getFirstVisiblePosition());
        }
        return removed;
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    /** Bottom (in this view's coordinates) of the section header touched last. */
    public int getCurrrntPressedheaderViewBottom() {
        return mPressedHeaderBottom;
    }

    private void updateHeaderStatus(int firstVisibleItem) {
        // The list headers count as shown while the first visible cell lies in their rows: with 2
        // headers and 3 columns these are cells 0 to 5, so firstVisibleItem 5 gives true and 6
        // gives false.
        boolean status = !mHeaderViews.isEmpty() && mAdapter != null
                && firstVisibleItem < mHeaderViews.size() * getColumns();
        // Only changes are reported, plus the first evaluation after a listener is set.
        if (mOnHeaderStatusChangedListener != null && (mHeaderStatus == null || mHeaderStatus != status)) {
            mHeaderStatus = status;
            mOnHeaderStatusChangedListener.onHeaderStatusChange(status);
        }
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        mOnScrollListener = l;
    }

    @Override
    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
        // Wraps the caller's listener so it receives adapter positions; clicks on cells that
        // translate to -1 are dropped.
        super.setOnItemClickListener(listener == null ? null : new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int p = toAdapterPosition(position);
                if (p >= 0 && mOnItemClickListener != null)
                    mOnItemClickListener.onItemClick(parent, view, p, id);
            }
        });
    }

    @Override
    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
        super.setOnItemLongClickListener(listener == null ? null : new OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                int p = toAdapterPosition(position);
                // Long presses on headers and fillers return false and are left unhandled.
                return p >= 0 && mOnItemLongClickListener != null
                        && mOnItemLongClickListener.onItemLongClick(parent, view, p, id);
            }
        });
    }

    /** The caller's adapter position of a grid position, or -1 for headers and fillers. */
    public int toAdapterPosition(int gridPosition) {
        // Without a SectionAdapter, grid positions and adapter positions are the same.
        if (mAdapter == null)
            return gridPosition;
        int[] kind = mAdapter.translate(gridPosition);
        // With 3 columns, no list headers and a first section of 4 items, cells 3 to 6 are items 0
        // to 3, so grid position 5 gives 2 and position 7, a row filler, gives -1.
        return kind[0] == KIND_ITEM ? kind[1] : -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Cleared first, so a frame that draws no pinned header also turns off its touch handling.
        mStickyShown = false;
        // Section of the first visible cell; list-header rows and trailing fillers give -1, so
        // nothing is pinned while they are at the top.
        int section = mAdapter == null || getChildCount() == 0 ? -1 : mAdapter.sectionOf(getFirstVisiblePosition());
        if (section < 0) {
            super.dispatchDraw(canvas);
            return;
        }
        if (mStickyHolder == null)
            mStickyHolder = new HeaderHolder(getContext());
        // Rebinds only when the top section changes or the holder is empty, for example after a
        // new adapter or a data change.
        if (mStickySection != section || mStickyHolder.getChildCount() == 0) {
            mAdapter.bindSectionHeader(mStickyHolder, section);
            mStickySection = section;
        }
        // Measured and laid out by hand on every frame, since the holder has no parent to do it.
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        mStickyHolder.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int height = mStickyHolder.getMeasuredHeight();
        mStickyHolder.layout(0, 0, width, height);
        int top = getPaddingTop();
        int first = getFirstVisiblePosition();
        // Finds the next section's header on screen; if it overlaps the pinned header, the pinned
        // one is pushed up. With height 60, top padding 0 and the next header at 40, top becomes
        // -20.
        for (int i = 0; i < getChildCount(); i++) {
            int[] kind = mAdapter.translate(first + i);
            if (kind[0] == KIND_SECTION_HEADER && kind[1] > section) {
                int childTop = getChildAt(i).getTop();
                if (childTop < top + height)
                    top = childTop - height;
                break;
            }
        }
        if (!mStickyHeaderIsTranscluent) {
            canvas.save();
            // Clips the children to the area below the pinned header, so items scrolling under it
            // do not show through.
            canvas.clipRect(0, top + height, getWidth(), getHeight());
            super.dispatchDraw(canvas);
            canvas.restore();
        } else {
            super.dispatchDraw(canvas);
        }
        canvas.save();
        // Drawn last, over the children, at the left padding and at the possibly pushed-up top.
        canvas.translate(getPaddingLeft(), top);
        mStickyHolder.draw(canvas);
        canvas.restore();
        mStickyShown = true;
        mStickyTop = top;
        mStickyBottom = top + height;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float y = ev.getY();
        // Hit test uses the bounds recorded by the last dispatchDraw.
        boolean inSticky = mStickyShown && y >= mStickyTop && y < mStickyBottom;
        if (action == MotionEvent.ACTION_DOWN) {
            // Decided once per gesture at ACTION_DOWN; later events follow that choice even after
            // the finger leaves the header.
            mTouchingSticky = inSticky;
            if (inSticky) {
                // Records the bottom of the pressed header, pinned or in the grid, for
                // getCurrrntPressedheaderViewBottom.
                mPressedHeaderBottom = mStickyBottom;
            } else if (mAdapter != null) {
                int position = pointToPosition((int) ev.getX(), (int) y);
                // A section-header cell in the grid is identified through translate; its child is
                // found at its offset from the first visible position.
                if (position != INVALID_POSITION && mAdapter.translate(position)[0] == KIND_SECTION_HEADER) {
                    View child = getChildAt(position - getFirstVisiblePosition());
                    if (child != null)
                        mPressedHeaderBottom = child.getBottom();
                }
            }
        }
        // The whole gesture is consumed, so the grid neither scrolls nor clicks the cells under
        // the pinned header.
        if (mTouchingSticky) {
            if (action == MotionEvent.ACTION_UP && inSticky) {
                // Coordinates are shifted into the holder's space by subtracting the left padding
                // and the pinned top; only a release still inside the header clicks.
                View target = findClickable(mStickyHolder, (int) ev.getX() - getPaddingLeft(), (int) y - mStickyTop);
                if (target != null)
                    target.performClick();
            }
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                mTouchingSticky = false;
            return true;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** The deepest clickable view under (x, y), given in v's coordinates. */
    private static View findClickable(View v, int x, int y) {
        if (v == null || v.getVisibility() != VISIBLE || x < 0 || y < 0 || x >= v.getWidth() || y >= v.getHeight())
            return null;
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            // Children are searched from last to first, the reverse of drawing order, so the
            // topmost view under the point wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                View found = findClickable(child, x - child.getLeft(), y - child.getTop());
                if (found != null)
                    return found;
            }
        }
        // A group returns itself only when none of its children under the point is clickable.
        return v.isClickable() ? v : null;
    }

    /** Holds a header as wide as the grid, though the grid places it in one column. */
    private class HeaderHolder extends FrameLayout {
        HeaderHolder(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Uses the grid's inner width so that a header spans all columns; before the grid has
            // a width, it estimates the given cell width times the column count.
            int width = StickyGridHeadersGridView.this.getWidth() - StickyGridHeadersGridView.this.getPaddingLeft()
                    - StickyGridHeadersGridView.this.getPaddingRight();
            if (width <= 0)
                width = MeasureSpec.getSize(widthMeasureSpec) * getColumns();
            // Height is left unconstrained, so the header content decides it.
            super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        }

        void setContent(View content) {
            // Content that is already held is kept as it is, avoiding a remove and re-add on every
            // bind.
            if (getChildCount() == 1 && getChildAt(0) == content)
                return;
            removeAllViews();
            // Moving the content out of its former parent lets a list-header view or a reused
            // header pass between holders.
            if (content.getParent() instanceof ViewGroup)
                ((ViewGroup) content.getParent()).removeView(content);
            addView(content);
        }
    }

    /** Empty cell that takes the height of the first view of its row. */
    private static class FillerView extends View {
        /**
         * First cell view of the same row, or null; its measured height becomes the filler's, so
         * the row keeps one height.
         */
        View mReference;

        FillerView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // With no reference the filler is 0 high.
            int height = mReference != null ? mReference.getMeasuredHeight() : 0;
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
        }
    }

    /**
     * The grid's own adapter: list header rows, then per section a header row followed by its
     * items, the last row padded with fillers.
     */
    private class SectionAdapter extends BaseAdapter {
        private final StickyGridHeadersBaseAdapter mBase;
        /**
         * Any change in the base adapter clears the pinned section, so the next draw rebinds its
         * header, and then passes the change on to the grid.
         */
        private final DataSetObserver mObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                mStickySection = -1;
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                mStickySection = -1;
                notifyDataSetInvalidated();
            }
        };
        /**
         * Row-start cell built most recently by getView, with its position, used to give fillers
         * in that row a height reference.
         */
        private View mRowFirstView;
        private int mRowFirstPosition = -1;

        SectionAdapter(StickyGridHeadersBaseAdapter base) {
            mBase = base;
            base.registerDataSetObserver(mObserver);
        }

        void release() {
            mBase.unregisterDataSetObserver(mObserver);
        }

        private int rowsOf(int count, int columns) {
            // Count rounded up to whole rows, in cells: 4 items in 3 columns take 6 cells, and 0
            // items take 0.
            return (count + columns - 1) / columns * columns;
        }

        /** {kind, index, section}: index is the item position, section or list header index. */
        int[] translate(int position) {
            // Walks the sections in order, subtracting the list-header rows first, then for each
            // section one header row and its item rows, until the position falls inside one of
            // them.
            int columns = getColumns();
            int listHeaders = mHeaderViews.size() * columns;
            // With 3 columns and 2 list headers, cells 0 to 5 are list header 0, two fillers, list
            // header 1 and two fillers.
            if (position < listHeaders)
                return new int[] { position % columns == 0 ? KIND_LIST_HEADER : KIND_FILLER, position / columns, -1 };
            position -= listHeaders;
            int itemBase = 0;
            for (int section = 0; section < mBase.getNumHeaders(); section++) {
                if (position < columns)
                    return new int[] { position == 0 ? KIND_SECTION_HEADER : KIND_FILLER, section, section };
                position -= columns;
                int count = mBase.getCountForHeader(section);
                int span = rowsOf(count, columns);
                if (position < span)
                    return new int[] { position < count ? KIND_ITEM : KIND_FILLER, itemBase + position, section };
                position -= span;
                itemBase += count;
            }
            // Positions past the last section are reported as fillers with no section.
            return new int[] { KIND_FILLER, -1, -1 };
        }

        int sectionOf(int position) {
            return translate(position)[2];
        }

        void bindSectionHeader(HeaderHolder holder, int section) {
            View old = holder.getChildCount() > 0 ? holder.getChildAt(0) : null;
            // Passes the holder's current child back as the view to reuse; a null header becomes
            // an empty View, so the holder never stays empty.
            View header = mBase.getHeaderView(section, old, holder);
            holder.setContent(header != null ? header : new View(getContext()));
        }

        @Override
        public int getCount() {
            // When the base has no items and there are no list headers, the grid is empty, and
            // headers of empty sections are not shown either.
            if (mBase.getCount() == 0 && mHeaderViews.isEmpty())
                return 0;
            int columns = getColumns();
            int count = mHeaderViews.size() * columns;
            for (int section = 0; section < mBase.getNumHeaders(); section++)
                count += columns + rowsOf(mBase.getCountForHeader(section), columns);
            return count;
        }

        @Override
        public Object getItem(int position) {
            int[] kind = translate(position);
            return kind[0] == KIND_ITEM ? mBase.getItem(kind[1]) : null;
        }

        @Override
        public long getItemId(int position) {
            int[] kind = translate(position);
            return kind[0] == KIND_ITEM ? mBase.getItemId(kind[1]) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return mBase.hasStableIds();
        }

        @Override
        public boolean areAllItemsEnabled() {
            // False, so GridView asks isEnabled for each cell instead of treating headers and
            // fillers as items.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            int[] kind = translate(position);
            // Only item cells can be clicked or selected, and only when the base adapter enables
            // them.
            return kind[0] == KIND_ITEM && mBase.isEnabled(kind[1]);
        }

        @Override
        public int getViewTypeCount() {
            // Three types follow the base adapter's own, numbered from its count upward (section
            // header, list header, filler), so recycled views never cross kinds; a base with 2
            // types gives 2, 3 and 4.
            return mBase.getViewTypeCount() + 3;
        }

        @Override
        public int getItemViewType(int position) {
            int[] kind = translate(position);
            switch (kind[0]) {
                case KIND_ITEM:
                    return mBase.getItemViewType(kind[1]);
                case KIND_SECTION_HEADER:
                    return mBase.getViewTypeCount();
                case KIND_LIST_HEADER:
                    return mBase.getViewTypeCount() + 1;
                default:
                    return mBase.getViewTypeCount() + 2;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int[] kind = translate(position);
            View view;
            switch (kind[0]) {
                case KIND_ITEM:
                    view = mBase.getView(kind[1], convertView, parent);
                    break;
                case KIND_SECTION_HEADER:
                case KIND_LIST_HEADER: {
                    // A recycled holder is rebound instead of being recreated.
                    HeaderHolder holder = convertView instanceof HeaderHolder ? (HeaderHolder) convertView
                            : new HeaderHolder(getContext());
                    if (kind[0] == KIND_SECTION_HEADER)
                        bindSectionHeader(holder, kind[1]);
                    else
                        holder.setContent(mHeaderViews.get(kind[1]));
                    // forceLayout makes the holder measure again with its new content instead of
                    // keeping its old size.
                    holder.forceLayout();
                    view = holder;
                    break;
                }
                default: {
                    FillerView filler = convertView instanceof FillerView ? (FillerView) convertView
                            : new FillerView(getContext());
                    int columns = getColumns();
                    // A filler uses the row-start view only if that view was built for the same
                    // row: with 3 columns, position 8 expects the view built for 6.
                    filler.mReference = mRowFirstPosition == position - position % columns ? mRowFirstView : null;
                    filler.forceLayout();
                    view = filler;
                    break;
                }
            }
            // The first cell of every row is remembered after it is built, for the fillers that
            // follow it in that row.
            if (position % getColumns() == 0) {
                mRowFirstView = view;
                mRowFirstPosition = position;
            }
            return view;
        }
    }
}
