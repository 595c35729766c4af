/*
 * Shows the preferences defined in R.xml.sf_settings and keeps the summary of each ListPreference
 * equal to the label of its selected entry. onCreate writes default values, loads the screen and
 * walks the preference tree recursively to set the initial summaries. While the screen is resumed,
 * it listens for shared-preference changes and refreshes only the preference that changed. The
 * back key returns result code 2131; the up arrow finishes without one.
 */
package com.branetec.ui;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.MenuItem;

import com.branetec.R;
import com.branetec.util.SFLogger;

import java.util.Map;

public class SFSettingActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {
	private static final SFLogger sLogger = SFLogger.getInstance(SFSettingActivity.class.getName());

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// getActionBar exists only from Honeycomb on, so older devices skip enabling the up arrow.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
		}
	
		// With readAgain false, defaults are written only if they have not been applied before,
		// and they are in place before the screen reads its values.
		PreferenceManager.setDefaultValues(this, R.xml.sf_settings, false);
		
		addPreferencesFromResource(R.xml.sf_settings);
	    final PreferenceScreen screen = getPreferenceScreen();
	    // Only the top-level items are walked here; updatePreferenceNode descends into categories
	    // and nested screens.
	    for(int i = 0; i < screen.getPreferenceCount(); i++) {
	    	updatePreferenceNode(screen.getPreference(i));
	    }
	}
	 
	@Override
	protected void onResume()
	{
	    super.onResume();
	    // Registered only while resumed and removed in onPause, so summaries are refreshed only
	    // for changes made while this screen is visible.
	    getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause()
	{
	    getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    super.onPause();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId(); 
	    boolean ret;
		switch (id)
	         {
	            // The up arrow finishes without setting a result, unlike the back key.
	            case android.R.id.home:
	                   finish();
	                   ret = true;
	                break;
	            default:
	                ret = super.onOptionsItemSelected(item);
	                break;
	         }
	      return ret;
	   }

	@Override
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		// Log all entries for debugging
		final Map<String, ?> map = prefs.getAll();
		sLogger.debug("Key " + key + " changed. Here are all entries: ");
		for(final Map.Entry<String, ?> en : map.entrySet()) {
			sLogger.debug("Key=" + en.getKey() + "; value=" + en.getValue());
		}
		// findPreference returns null for a key that is not on this screen, and a null fails the
		// instanceof test in updatePreference, so nothing changes.
		updatePreference(findPreference(key));
	}

	/**
	 * Only ListPreference summaries change; getEntry gives the label matching the stored value, or
	 * null when no entry matches, which clears the summary.
	 */
	@SuppressWarnings("deprecation")
	private void updatePreference(final Preference pref) {
		// Force the summary to be the same as the actual entry value
		if (pref instanceof ListPreference) {
			final ListPreference lp = (ListPreference)pref;
			sLogger.debug("Preference entry=" + lp.getEntry());
			lp.setSummary(lp.getEntry());
		}
	}

	/**
	 * Categories and nested screens are walked recursively, so list preferences at any depth get
	 * their summary set.
	 */
	@SuppressWarnings("deprecation")
	private void updatePreferenceNode(final Preference pref) {
		  // If this preference is a category, iterate through children
		if (pref instanceof PreferenceCategory) {
			final PreferenceCategory cat = (PreferenceCategory)pref;
			for(int i = 0; i < cat.getPreferenceCount(); i++) {
				updatePreferenceNode(cat.getPreference(i));
			}
			return;
		} else if (pref instanceof PreferenceScreen) {
			final PreferenceScreen ps = (PreferenceScreen)pref;
			for(int i = 0; i < ps.getPreferenceCount(); i++) {
				updatePreferenceNode(ps.getPreference(i));
			}
		} else {
			updatePreference(pref);
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
	    // Only the first back-key event (repeat count 0) sets result 2131 and finishes; repeats
	    // from a held key go to the default handler.
	    if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
	        setResult(2131);
	        finish();
	        return true;
	    }
	    return super.onKeyDown(keyCode, event);
	}
}
