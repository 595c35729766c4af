package com.nornevik.wp.photocover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nornevik.wp.R;

/**
 * A custom RootLayout that keeps the header container and the listview
 * background at their current positions across layout passes once the
 * listview background has been laid out right below the header.
 */
public class RootLayout extends FrameLayout {

    /**
     * Both views are looked up lazily on the first layout pass and cached; either may stay null if
     * the layout lacks that id.
     */
    private View mHeaderContainer;
    private View mListViewBackground;

    /**
     * Becomes true once the background sits exactly below the header; after that, layout passes
     * keep both views where scrolling left them.
     */
    private boolean mInitialized = false;

    public RootLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RootLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootLayout(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Lookups are repeated while the fields are still null, so views added after the first
        // pass are found later.
        if (mHeaderContainer == null) {
            mHeaderContainer = findViewById(R.id.kb_fab__header_container);
        }
        if (mListViewBackground == null) {
            mListViewBackground = findViewById(R.id.kb_fab__listview_background);
        }
        // Without a header there is nothing to pin, so the layout is left entirely to FrameLayout.
        if (mHeaderContainer == null) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }

        if (!mInitialized) {
            // lay out normally until the listview background sits right below the header
            super.onLayout(changed, left, top, right, bottom);
            // A missing background counts as settled. For example, with a header 200 px tall,
            // initialization waits until the background top is 200.
            if (mListViewBackground == null || mListViewBackground.getTop() == mHeaderContainer.getHeight()) {
                // everything went fine, let the onScroll method work
                mInitialized = true;
            }
        } else {
            // if there was a layout pass, save the last position so we can put
            // the
            // views there after the pass
            int headerTopPrevious = mHeaderContainer.getTop();
            // Zero stands in when there is no background, so the comparison after the pass is
            // always equal and no offset is applied to a null view.
            int listViewBackgroundTopPrevious = mListViewBackground == null ? 0 : mListViewBackground.getTop();

            // The normal pass would move the views back to their XML positions and undo any scroll
            // offsets applied through offsetTopAndBottom.
            super.onLayout(changed, left, top, right, bottom);

            // headerContainer should always be at the same place
            int headerTopCurrent = mHeaderContainer.getTop();
            if (headerTopCurrent != headerTopPrevious) {
                // Shifts by the difference. For example, a previous top of -120 and a new top of 0
                // gives an offset of -120, which restores the scrolled position.
                mHeaderContainer.offsetTopAndBottom(headerTopPrevious - headerTopCurrent);
            }
            int listViewBackgroundTopCurrent = mListViewBackground == null ? 0 : mListViewBackground.getTop();
            if (listViewBackgroundTopCurrent != listViewBackgroundTopPrevious) {
                mListViewBackground.offsetTopAndBottom(listViewBackgroundTopPrevious - listViewBackgroundTopCurrent);
            }
        }
    }

}
