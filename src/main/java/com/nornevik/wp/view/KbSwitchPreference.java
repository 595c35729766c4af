/*
 * SwitchPreference whose three constructors all install the kb_preference row layout and whose own
 * row tap does nothing, so tapping the row leaves the switch state unchanged.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;

import com.nornevik.wp.R;

/**
 * A SwitchPreference drawn in the app's preference row (kb_preference); its switch goes into the
 * row's widget frame.
 */
public class KbSwitchPreference extends SwitchPreference {
	public KbSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Set after super, so this layout overrides any layout taken from XML attributes or the
		// default style.
		setLayoutResource(R.layout.kb_preference);
	}

	public KbSwitchPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutResource(R.layout.kb_preference);
	}

	public KbSwitchPreference(Context context) {
		super(context);
		setLayoutResource(R.layout.kb_preference);
	}

	/** A tap on the row does not toggle it: the row opens its intent (the settings behind the switch). */
	@Override
	protected void onClick() {
	}
}
