/*
 * LinearLayout that forwards every onSizeChanged to one optional listener after the layout's own
 * handling. Setting a new listener replaces the old one, and null stops the reports.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that reports its size changes, e.g. when the soft keyboard shrinks the window, so
 * a form can scroll its fields into view.
 */
public class ResizeLinearLayout extends LinearLayout {

    public interface OnResizeListener {
        void OnResize(int w, int h, int oldw, int oldh);
    }

    private OnResizeListener mListener;

    public ResizeLinearLayout(Context context) {
        super(context);
    }

    public ResizeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout reports too, with oldw and oldh of 0, so listeners should not treat
        // that as a shrink.
        if (mListener != null) {
            mListener.OnResize(w, h, oldw, oldh);
        }
    }
}
