/*
 * CheckBoxPreference whose three constructors all install the kb_preference row layout and whose
 * own row tap does nothing, so a click never flips the stored value by itself.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;

import com.nornevik.wp.R;

/**
 * A CheckBoxPreference drawn in the app's preference row (kb_preference); its check box goes into the
 * row's widget frame.
 */
public class KbCheckBoxPreference extends CheckBoxPreference {
	public KbCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set after super, so this layout replaces any layout that came from XML attributes or the
		// style.
		setLayoutResource(R.layout.kb_preference);
	}

	public KbCheckBoxPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.kb_preference);
	}

	public KbCheckBoxPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.kb_preference);
	}

	/** A tap on the row does not toggle it: the screen's onPreferenceClick reads the state before the tap and sets it. */
	@Override
	protected void onClick() {
	}
}
