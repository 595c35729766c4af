/*
 * Stand-in for the SlidingMenu library (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu, which no
 * registry serves): a frame holding the menu behind the activity's content. attachToActivity
 * moves the content view into it; showMenu slides the content to the right, leaving
 * behindOffset pixels of it visible, and showContent slides it back (no animation, no drag).
 */
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenListener {
        void onOpen();
    }

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenuFrame;
    private final FrameLayout mContentFrame;
    private int mBehindOffset;
    private boolean mMenuShowing;
    private OnOpenListener mOpenListener;
    private OnOpenedListener mOpenedListener;
    private OnClosedListener mClosedListener;

    public SlidingMenu(Context context) {
        super(context);
        mMenuFrame = new FrameLayout(context);
        mContentFrame = new FrameLayout(context);
        addView(mMenuFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContentFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mMenuFrame.setVisibility(View.INVISIBLE);
    }

    /** Only LEFT (the menu on the left) is used. */
    public void setMode(int mode) {
    }

    public void setBehindOffset(int px) {
        mBehindOffset = px;
        LayoutParams lp = (LayoutParams) mMenuFrame.getLayoutParams();
        lp.rightMargin = px;
        mMenuFrame.setLayoutParams(lp);
    }

    public void setMenu(View menu) {
        mMenuFrame.removeAllViews();
        mMenuFrame.addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * slideStyle is ignored and the children of the content frame are always moved, as the library
     * does for SLIDING_CONTENT. With SLIDING_WINDOW the library moves the whole window content
     * instead, action bar included.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View content = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContentFrame.addView(content);
        }
        parent.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    /**
     * Both listeners fire right away, in this same call. The library calls onOpened only once its
     * slide animation has ended.
     */
    public void showMenu() {
        if (mMenuShowing) {
            return;
        }
        if (mOpenListener != null) {
            mOpenListener.onOpen();
        }
        mMenuShowing = true;
        mMenuFrame.setVisibility(View.VISIBLE);
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        mContentFrame.setTranslationX(width - mBehindOffset);
        if (mOpenedListener != null) {
            mOpenedListener.onOpened();
        }
    }

    public void showContent() {
        if (!mMenuShowing) {
            return;
        }
        mMenuShowing = false;
        mContentFrame.setTranslationX(0);
        mMenuFrame.setVisibility(View.INVISIBLE);
        if (mClosedListener != null) {
            mClosedListener.onClosed();
        }
    }

    public void setOnOpenListener(OnOpenListener listener) {
        mOpenListener = listener;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mClosedListener = listener;
    }
}
