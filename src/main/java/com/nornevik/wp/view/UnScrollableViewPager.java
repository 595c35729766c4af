/*
 * ViewPager with a flag that, while false, makes it neither intercept nor handle touches. Children
 * then receive every swipe and the pager never drags.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/** ViewPager whose swiping can be turned off; setCurrentItem still pages. */
public class UnScrollableViewPager extends ViewPager {

    private boolean mScrollable = true;

    public UnScrollableViewPager(Context context) {
        super(context);
    }

    public UnScrollableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // The short-circuit skips the pager's touch handling entirely while locked, so no drag is
        // started and nothing is consumed.
        return mScrollable && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return mScrollable && super.onTouchEvent(ev);
    }
}
