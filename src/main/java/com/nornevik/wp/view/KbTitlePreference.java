/*
 * A Preference shown with R.layout.kb_title_preference, the same layout KbPreferenceCategory
 * inflates, instead of the default preference row.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.wp.R;

public class KbTitlePreference extends Preference {
	public KbTitlePreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public KbTitlePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public KbTitlePreference(Context context) {
		super(context);
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent only supplies layout params; the row is returned unattached.
		View layout = inflater.inflate(R.layout.kb_title_preference, parent, false);
		return layout;
	}
}
