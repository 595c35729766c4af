/*
 * Shows total and monthly traffic counters as disabled rows, plus two rows that reset each counter
 * after an OK/Cancel confirmation. The counters are read once, when the screen is built. They are
 * refreshed through the shared NornevikPreference when the active network type is 1 or 2, and
 * otherwise its stored values are used. A confirmed reset writes zero to the preference and sets
 * the matching row's summary to "0B" directly, since the rows never reread the preference.
 */
package com.nornevik.wp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.sharepreference.NornevikPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.wp.activity.BasePreferenceActivity;

public class TrafficStatsPref extends BasePreferenceActivity implements Preference.OnPreferenceClickListener, DialogInterface.OnClickListener {
	/**
	 * Ids passed to showDialog by onPreferenceClick and matched in onCreateDialog.
	 */
	private final static int DIALOG_RESET_TOTAL_TRAFFIC = 0;
	private final static int DIALOG_RESET_MONTH_TRAFFIC = 1;
	private NornevikPreference mNornevikPre;
	
	/**
	 * Cached when the dialog is built so onClick can tell by identity which confirmation a button
	 * press belongs to.
	 */
	private Dialog dialog_reset_total_traffic;
	private Dialog dialog_reset_month_traffic;

	private Preference prefTotalTraffic;
	private Preference prefMonthTraffic;
	private Preference prefResetTotalTraffic;
	private Preference prefResetMonthTraffic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mNornevikPre = NornevikAppRuntime.getInstance().getNornevikPreference();
		
		// mNornevikPre must be set first, because createPreferenceHierarchy reads traffic values
		// from it.
		setPreferenceScreen(createPreferenceHierarchy());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Writes the shared preference out each time the screen returns to the front.
		if (mNornevikPre != null) {
			mNornevikPre.save();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	private PreferenceScreen createPreferenceHierarchy() {
		// Root
		PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);

		PreferenceCategory inlinePrefCat = new PreferenceCategory(this);
		inlinePrefCat.setTitle(R.string.traffic_title);
		root.addPreference(inlinePrefCat);

		// -- 业务流量统计
		// --- infos
		long[] trafficInfo = null;
		// Either branch yields an array with the total at index 0 and the month at index 1, which
		// the rows below read.
		int type = Common.getActiveNetworkType(this);
		if (type == 1 || type == 2) {
			trafficInfo = mNornevikPre.refreshTrafficInfo();
		} else {
			trafficInfo = new long[]{mNornevikPre.getTrafficTotal(), mNornevikPre.getTrafficMonth()};
		}
		
		prefTotalTraffic = new Preference(this);
		prefTotalTraffic.setTitle(R.string.traffic_total);
		prefTotalTraffic.setSummary(Common.parseFileSizeWithDecimal2(trafficInfo[0]));
		// Disabled, so the row only displays the formatted byte count.
		prefTotalTraffic.setEnabled(false);
		inlinePrefCat.addPreference(prefTotalTraffic);

		prefMonthTraffic = new Preference(this);
		prefMonthTraffic.setTitle(R.string.traffic_month);
		prefMonthTraffic.setSummary(Common.parseFileSizeWithDecimal2(trafficInfo[1]));
		prefMonthTraffic.setEnabled(false);
		inlinePrefCat.addPreference(prefMonthTraffic);
		
		// --- actions
		prefResetTotalTraffic = new Preference(this);
		prefResetTotalTraffic.setTitle(R.string.traffic_reset_total);
		// Both reset rows share this activity as their listener, and onPreferenceClick tells them
		// apart by reference.
		prefResetTotalTraffic.setOnPreferenceClickListener(this);
		inlinePrefCat.addPreference(prefResetTotalTraffic);

		prefResetMonthTraffic = new Preference(this);
		prefResetMonthTraffic.setTitle(R.string.traffic_reset_month);
		prefResetMonthTraffic.setOnPreferenceClickListener(this);
		inlinePrefCat.addPreference(prefResetMonthTraffic);
		
		return root;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		if (preference == prefResetTotalTraffic) {
			showDialog(DIALOG_RESET_TOTAL_TRAFFIC);
		} else if (preference == prefResetMonthTraffic) {
			showDialog(DIALOG_RESET_MONTH_TRAFFIC);
		}
		// Reports the click as unconsumed, so the preference's default click handling still runs.
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_RESET_TOTAL_TRAFFIC:
			// Both buttons route to onClick, which acts only on the positive button, so Cancel
			// simply closes the dialog.
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.dialog_clear_total)
					.setPositiveButton(R.string.dialog_btn_ok, this)
					.setNegativeButton(R.string.dialog_btn_cancel, this)
					.create();
			dialog_reset_total_traffic = dialog;
			break;
		case DIALOG_RESET_MONTH_TRAFFIC:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.app_name)
					.setMessage(R.string.dialog_clear_month)
					.setPositiveButton(R.string.dialog_btn_ok, this)
					.setNegativeButton(R.string.dialog_btn_cancel, this)
					.create();
			dialog_reset_month_traffic = dialog;
			break;
		}
		return dialog;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			if (dialog == dialog_reset_total_traffic) {
				resetTotalTraffic();
			} else if (dialog == dialog_reset_month_traffic) {
				resetMonthTraffic();
			}
		}
	}

	private void resetTotalTraffic() {
		// The summary is set by hand because the row was filled only when the hierarchy was built.
		mNornevikPre.setTrafficTotal(0L);
		prefTotalTraffic.setSummary("0B");
	}

	private void resetMonthTraffic() {
		mNornevikPre.setTrafficMonth(0L);
		prefMonthTraffic.setSummary("0B");
	}

}
