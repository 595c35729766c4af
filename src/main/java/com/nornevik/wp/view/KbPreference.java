/*
 * A Preference whose row view is always inflated from R.layout.kb_preference instead of the
 * default preference layout.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.wp.R;

public class KbPreference extends Preference {
	public KbPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KbPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KbPreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent only supplies layout params; with attachToRoot false the row is returned
		// unattached for the caller to place.
		View layout = inflater.inflate(R.layout.kb_preference, parent, false);
		return layout;
	}
}
