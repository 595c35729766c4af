/*
 * Shows a dialog listing one merchant's shipping options and reports the chosen option back to the
 * order review activity. The options for the merchant id are picked out of the full
 * ShippingOptions bean. The constructor also stores the locale, merchant id, options and order in
 * the fragment arguments, the bean and order as JSON, so an instance that the framework recreates
 * can rebuild the same state in onCreateDialog. onCreateDialog builds a sized plain dialog on
 * tablets or an AlertDialog elsewhere and fills a list through SFShippingOptionsAdapter. A click
 * passes the row's code, name and term to the activity, or shows an error, and then dismisses the
 * dialog. The host activity must be an SFOrderReviewActivity, because it is cast to that type.
 */
package com.branetec.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.ShippingMrch;
import com.branetec.android.generated.bean.ShippingOptions;
import com.branetec.ui.SFOrderReviewActivity;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFShippingOptionsAdapter;
import com.branetec.util.SFUiUtils;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingOptionsPickerDialog extends DialogFragment {

	private static final SFLogger sLogger = SFLogger.getInstance(SFShippingOptionsPickerDialog.class.getName());
	/**
	 * Null only in an instance created through the empty constructor; onCreateDialog uses this to
	 * decide whether to restore state from the arguments.
	 */
	private Context m_ctx;
	private Locale m_locale;
	/**
	 * Null when the options were null or no merchant entry matches m_mrchId.
	 */
	private List<MrchShippingOption> m_shippingOptionsList;
	private SFShippingOptionsAdapter m_soa;
	private SFOrderReviewActivity m_activity;
	private Dialog shippingOptionsDialog;
	private long m_mrchId;
	private PublisherOrder m_order;

	/**
	 * The framework recreates the dialog through this constructor, with the arguments it kept.
	 */
	public SFShippingOptionsPickerDialog() {
	}

	/**
	 * Fills the fields for immediate use and copies the same values into the arguments, because
	 * the fields are lost when the framework recreates the fragment. A JSON failure is only
	 * logged, so the arguments may then lack the options or the order.
	 */
	public SFShippingOptionsPickerDialog(Context context, Locale locale, ShippingOptions shippingOptions, long mrchId, PublisherOrder publisherOrder) {
		m_mrchId = mrchId;
		m_ctx = context;
		m_locale = locale;
		m_order = publisherOrder;
		m_shippingOptionsList = getShippingOptionsByMrchId(shippingOptions, m_mrchId);
		Bundle args = new Bundle();
		args.putSerializable("locale", locale);
		args.putLong("mrchId", mrchId);
		try {
			if (shippingOptions != null)
				args.putString("shippingOptions", shippingOptions.toJSON().toString());
			if (publisherOrder != null)
				args.putString("order", publisherOrder.toJSON().toString());
		} catch (JSONException je) {
			sLogger.error("failed to keep the shipping options JSON: " + je);
		}
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The cast throws ClassCastException if the host is a different activity type.
		m_activity = (SFOrderReviewActivity) getActivity();
		if (m_ctx == null) {
			// Recreated by the framework: what the constructor got comes from the arguments.
			m_ctx = m_activity;
			m_locale = (Locale) getArguments().getSerializable("locale");
			m_mrchId = getArguments().getLong("mrchId");
			try {
				String shippingOptions = getArguments().getString("shippingOptions");
				String order = getArguments().getString("order");
				// A missing options string gives a null list, the same as an unmatched merchant
				// id; a parse failure leaves the list and the order unset.
				m_shippingOptionsList = getShippingOptionsByMrchId(shippingOptions == null ? null : ShippingOptions.newFromJSON(new JSONObject(shippingOptions)), m_mrchId);
				m_order = order == null ? null : PublisherOrder.newFromJSON(new JSONObject(order));
			} catch (JSONException je) {
				sLogger.error("failed to parse the shipping options JSON: " + je);
			}
		}
		// The builder always gets the view, but on tablets its dialog is never created; the same
		// view goes into a plain Dialog instead.
		AlertDialog.Builder builder = new AlertDialog.Builder(m_activity);
		LayoutInflater inflater = m_activity.getLayoutInflater();
		builder.setTitle(R.string.sf_order_shipping_options_txt);

		View dialogView = inflater.inflate(R.layout.sf_dialog_shipping_options_select, null);
		builder.setView(dialogView);
		
		if(this.getResources().getBoolean(R.bool.isTablet)){
			shippingOptionsDialog = new Dialog(m_activity, R.style.custom_dialog_title);
			shippingOptionsDialog.setTitle(R.string.sf_order_shipping_options_txt);
			shippingOptionsDialog.setContentView(dialogView);
			// Width and height come from dp integer resources converted to pixels and are written
			// into the object that the dialog window's getAttributes returns.
			final int width = SFUiUtils.dpToPixel(getResources().getInteger(R.integer.dialog_select_shipping_width_in_dp));
			final int height = SFUiUtils.dpToPixel(getResources().getInteger(R.integer.dialog_select_shipping_height_in_dp));
			ViewGroup.LayoutParams params = shippingOptionsDialog.getWindow().getAttributes();
			params.width = width;
			params.height = height;
		}else {
			// Create the AlertDialog object
			shippingOptionsDialog = builder.create();
		}
		
		// When the order was neither passed in nor restored, the activity's current order is used.
		if (m_order == null) {
			m_order = m_activity.getOrderInstance();
		}
		ListView shippingOptList = (ListView) dialogView.findViewById(R.id.sf_lv_order_review_shipping_options);
		shippingOptList.setBackgroundColor(m_activity.getResources().getColor(android.R.color.white));

		PublisherOrderAddress shippingAddress = null;
		if (m_order != null)
			shippingAddress = m_order.getShippingAddress();
		// A null order gives the adapter a null address.
		m_soa = new SFShippingOptionsAdapter(m_ctx, m_locale, m_shippingOptionsList, m_mrchId, 10, shippingAddress);

		shippingOptList.setAdapter(m_soa);
		shippingOptList.setBackgroundColor(getResources().getColor(android.R.color.white));
		shippingOptList.setOnItemClickListener(m_shippingOptionItemClickListener);
		shippingOptList.setSelection(0);

		return shippingOptionsDialog;
	}

	/**
	 * The shipping code comes from the adapter's available options at the clicked position, while
	 * the option name and term are read from the first two TextView children of the row, so the
	 * row layout must keep that child order. If any of the three values is empty, the activity's
	 * error dialog is shown instead of an update; the picker is dismissed in either case.
	 */
	private AdapterView.OnItemClickListener m_shippingOptionItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			String shippingCode = m_soa.getAvailableShipOptions().get(position).getShippingCode();
			RelativeLayout shippingOptionLayout = (RelativeLayout) view;
			String shippingOption = "";
			String shippingTerm = "";
			if (shippingOptionLayout != null) {
				shippingOption = ((TextView) shippingOptionLayout.getChildAt(0)).getText().toString();
				shippingTerm = ((TextView) shippingOptionLayout.getChildAt(1)).getText().toString();
			}
			if (shippingOption.length() == 0 || shippingTerm.length() == 0 || shippingCode == null || shippingCode.length() == 0) {
			    SFActivityUtils.showErrorAlertDialog(m_activity, R.drawable.sf_ic_error_dialog, 
						R.string.sf_error_dialog_title, R.string.sf_error_dialog_message4error_20, 
						R.string.sf_window_confirm, m_activity.m_errorAlertDialogClickListener);
			} else {
				m_activity.onUpdateShippingOpiton(shippingCode, shippingOption, shippingTerm, 0f);
			}
			shippingOptionsDialog.dismiss();

		}
	};

	/**
	 * Returns the option list of the first merchant entry whose id equals mrchId, or null when the
	 * options are null or no id matches; e.g. entries with ids 5 and 7 and mrchId 7 return the
	 * second entry's list.
	 */
	public static List<MrchShippingOption> getShippingOptionsByMrchId(ShippingOptions shippingOptions, long mrchId) {
		List<MrchShippingOption> shippingOptionsList = null;

		if (shippingOptions != null) {
			List<ShippingMrch> shippingMrchList = shippingOptions.getShippingMrchIdsList();
			for (ShippingMrch shippingMrch : shippingMrchList) {
				if (shippingMrch.getMrchId().longValue() == mrchId) {
					shippingOptionsList = shippingMrch.getMrchIdShippingOptionsList();
					break;
				}
			}
		}
		return shippingOptionsList;
	}

}
