package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.branetec.R;
import com.branetec.internal.datamodel.SFPreferenceManager;
import com.branetec.util.SFLogger;

/**
 * Dialog that lets the user choose which network type uploads may use.
 */
public class SFDataUseAlertDialog extends DialogFragment {
	
	/**
	 * Kept so onDismiss can reach the host, which must be an SFOrderReviewActivity or the cast
	 * fails.
	 */
	private Activity m_parent;
	
	private static final SFLogger sLogger = SFLogger
			.getInstance(SFDataUseAlertDialog.class.getName());
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {

		// Use the Builder class for convenient dialog construction
		final Activity activity = getActivity();
		m_parent = activity;
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);

		// Get the layout inflater
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(
				R.layout.sf_data_use_alert_dialog, null);
		builder.setView(view);
		builder.setTitle(R.string.sf_data_use_alert_title);

		final Dialog dialog = builder.create();
		
		// layout elements on the custom data use alert dialog
		final RadioButton wifiBtn = (RadioButton) view
				.findViewById(R.id.sf_data_usage_alert_wifi);
		final RadioButton anyNetworkBtn = (RadioButton) view
				.findViewById(R.id.sf_data_usage_alert_anynetwork);
		final Button m_btnContinue = (Button) view
				.findViewById(R.id.sf_data_use_alert_continue);
		
		// Check current configuration status and 
		// set initial state of radio button appropriately.
		String curPref = SFPreferenceManager
				.getUploadNetworkPreference(activity);
		sLogger.debug("Current configured upload network: "+curPref);
		
		// Any preference other than "all", including null, preselects Wi-Fi.
		if ("all".equals(curPref)) {
			anyNetworkBtn.setChecked(true);
		} else {
			wifiBtn.setChecked(true);
		}
		
		// Each radio button writes its preference as soon as it is clicked, so closing the dialog
		// without pressing Continue still keeps the choice.
		wifiBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wifiBtn.isChecked()) {
					SFPreferenceManager.setUploadNetworkPreference(activity,
							"wifi");
				}
			}
		});

		anyNetworkBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (anyNetworkBtn.isChecked()) {
					SFPreferenceManager.setUploadNetworkPreference(activity,
							"all");
				}
			}
		});
		
		m_btnContinue.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		return dialog;
	}
	
	/**
	 * Add a hook into SFOrderReviewActivity#onDataUseAlertClose method for
	 * handling dismiss events on the dialog.
	 * 
	 * @see android.app.DialogFragment#onDismiss(android.content.DialogInterface)
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		sLogger.debug("Dismissing "+SFDataUseAlertDialog.class.getName());
		((SFOrderReviewActivity)m_parent).onDataUseAlertClose();
		super.onDismiss(dialog);
	}
	
}
