/*
 * EditText that clears any setError message whenever it is detached from its window. It does so
 * before calling super, so the view is still attached while the error is removed.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose error popup is dropped when the field loses its window, so a setError shown
 * before a page switch does not float over the next page.
 */
public class EditTextErrorFixed extends EditText {

    public EditTextErrorFixed(Context context) {
        super(context);
    }

    public EditTextErrorFixed(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {
        setError(null);
        super.onDetachedFromWindow();
    }
}
