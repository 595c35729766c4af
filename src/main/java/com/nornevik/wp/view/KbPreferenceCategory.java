/*
 * A preference category header whose view is inflated from R.layout.kb_title_preference, the same
 * layout KbTitlePreference uses, so headers and title rows share one look.
 */
package com.nornevik.wp.view;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nornevik.wp.R;

public class KbPreferenceCategory extends PreferenceCategory {
	private Context mContext;

	public KbPreferenceCategory(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
	}

	public KbPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
	}

	public KbPreferenceCategory(Context context) {
		super(context);
		this.mContext = context;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The parent only supplies layout params; the header is returned unattached for the caller
		// to place.
		View layout = inflater.inflate(R.layout.kb_title_preference, parent, false);
		return layout;
	}
}
