/*
 * ViewPager that catches IllegalArgumentException from the default intercept logic and answers
 * false instead of letting the exception propagate.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for zoomable images: a multi-touch gesture handed back by a zoomed page can make the
 * pager's drag tracking throw; such an event is then not intercepted.
 */
public class KbViewPager extends ViewPager {

    public KbViewPager(Context context) {
        super(context);
    }

    public KbViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            // Returning false means the pager does not take this event, so it stays with the child
            // page.
            return false;
        }
    }
}
