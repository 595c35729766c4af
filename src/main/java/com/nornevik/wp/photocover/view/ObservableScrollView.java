/*
 * Forwards every scroll change, after the ScrollView's own handling, to the one registered
 * callback as the new horizontal and vertical offsets. With no callback set, the change is not
 * reported.
 */
package com.nornevik.wp.photocover.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its scroll offsets to an OnScrollChangedCallback.
 */
public class ObservableScrollView extends ScrollView implements ObservableScrollable {

    private OnScrollChangedCallback mOnScrollChangedCallback;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnScrollChangedCallback(final OnScrollChangedCallback onScrollChangedCallback) {
        mOnScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedCallback != null)
            mOnScrollChangedCallback.onScroll(l, t);
    }
}
