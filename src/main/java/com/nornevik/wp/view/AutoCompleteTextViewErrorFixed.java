/*
 * Gives an autocomplete field the same error clearing as EditTextErrorFixed: setError(null) runs
 * on detach, before super.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * AutoCompleteTextView whose error popup is dropped when the field loses its window (see
 * EditTextErrorFixed).
 */
public class AutoCompleteTextViewErrorFixed extends AutoCompleteTextView {

    public AutoCompleteTextViewErrorFixed(Context context) {
        super(context);
    }

    public AutoCompleteTextViewErrorFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The error is cleared before the super call, while the view is still attached to its
        // window.
        setError(null);
        super.onDetachedFromWindow();
    }
}
