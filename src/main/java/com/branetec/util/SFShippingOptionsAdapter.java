/*
 * Spinner adapter that filters the shipping options for the shipping address and shows each with a
 * capitalised label and a delivery-time text. The constructor runs the filter once, so the list is
 * fixed for the adapter's life, and getCount, getItem and getView all index into it.
 * updateShippingOptions builds the same label and delivery text to report a chosen option to the
 * order review screen, or shows an error dialog when the option's data is missing. The delivery
 * text comes from estimatedDeliveryDays, which maps each known shipping code to a plural or fixed
 * resource string.
 */
package com.branetec.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.TagValuePrice;
import com.branetec.internal.core.SFConstants;
import com.branetec.ui.SFOrderReviewActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingOptionsAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context m_ctx;
	/**
	 * One holder shared by every row; getView overwrites both of its fields on each call and tags
	 * the row with it.
	 */
	private ViewHolder m_viewHolder;
	private List<MrchShippingOption> availableShipOptions; // List of
															// shipping options
															// metadata
															// retrieved that we
															// get from the
															// server.
	private int quantity; // attributes of the item
	private Locale m_locale;
	private static final SFLogger sLogger = SFLogger.getInstance(SFShippingOptionsAdapter.class
			.getName());

	public SFShippingOptionsAdapter(Context ctx, Locale locale,
			List<MrchShippingOption> shippingOptionsList, long mrchId,
			int quantity,PublisherOrderAddress m_shippingAddress) {
		
		this.quantity = quantity;
		m_ctx = ctx;
		m_locale = locale;
		m_viewHolder = new ViewHolder();
		// The filter reads m_locale in both address checks, so the locale must be assigned before
		// this call.
		this.availableShipOptions = prepareList(shippingOptionsList,
				m_shippingAddress);
	}

	public List<MrchShippingOption> getAvailableShipOptions() {
		return Collections.unmodifiableList(availableShipOptions);
	}

	@Override
	public int getCount() {
		return availableShipOptions.size();
	}

	@Override
	public Object getItem(int position) {
		return availableShipOptions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; // position used as unique Id
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		String shipping = m_ctx
				.getString(R.string.sf_order_shipping_opt_no_colon);

		MrchShippingOption item = availableShipOptions.get(position);

		String shippingDescription = item.getDescription();
		// Capitalises the first letter of the description, e.g. "standard" gives "Standard". An
		// empty or null description gives an empty type.
		String shippingType = (shippingDescription == null || shippingDescription.length() == 0) ? ""
				: Character.toString(shippingDescription.charAt(0))
				.toUpperCase() + shippingDescription.substring(1);

		// A fresh row is inflated on every call; convertView is not reused.
		View row = LayoutInflater.from(m_ctx).inflate(
				R.layout.sf_view_shipping_options, parent, false);
		m_viewHolder.m_tvShippingType = (TextView) row
				.findViewById(R.id.sf_tv_shipping_options_method);
		// The label is the capitalised description followed by the shipping resource string, for
		// example "Express" plus that string.
		m_viewHolder.m_tvShippingType.setText(shippingType + shipping);
		m_viewHolder.m_tvShippingDetail = (TextView) row
				.findViewById(R.id.sf_tv_shipping_options_detail);
		m_viewHolder.m_tvShippingDetail.setText(estimatedDeliveryDays(item
				.getShippingCode()));
		row.setTag(m_viewHolder);
		return row;
	}

	/**
	 * Builds the same label as getView for the option at position and hands the activity the
	 * shipping code, that label, the delivery text and a cost of 0. shippingType is never null
	 * here, so the null test rests on the description and the code.
	 */
	public void updateShippingOptions(int position,
			SFOrderReviewActivity activity) {

		String shipping = m_ctx.getResources().getString(
				R.string.sf_order_shipping_opt_no_colon);

		MrchShippingOption item = availableShipOptions.get(position);

		String shippingDescription = item.getDescription();
		String shippingType = (shippingDescription == null || shippingDescription.length() == 0) ? ""
				: Character.toString(shippingDescription.charAt(0))
				.toUpperCase() + shippingDescription.substring(1);

		// A null description or a null shipping code reaches the error dialog.
		if (shippingDescription == null || shippingType == null
				|| item.getShippingCode() == null) {
			sLogger.debug("invoking server error dialog");

			// Show a friendly dialog if any of the shipping parameters
			// are
			// null
			SFActivityUtils.showErrorAlertDialog(
					activity,
					R.drawable.sf_ic_error_dialog,
					R.string.sf_error_dialog_title,
					R.string.sf_error_dialog_message4error_20,
					R.string.sf_window_confirm,
					activity.m_errorAlertDialogClickListener);
		} else {
			sLogger.debug("shipping type != null+");

			activity.onUpdateShippingOpiton(
					item.getShippingCode(),
					new StringBuilder(shippingType).append(shipping).toString(),
					estimatedDeliveryDays(item.getShippingCode()), 0f);
		}
	}

	/**
	 * Maps a shipping code to its delivery text. FFC, CDN, UIN and ASD use the plural resource
	 * with 8, 10, 14 and 2 days. UFC and AOE use fixed strings, and any other code gives an empty
	 * string. The code must be non-null, since equals is called on it.
	 */
	public String estimatedDeliveryDays(String shippingcode) {

		String out = "";

		if (shippingcode
				.equals(SFConstants.SFShippingOption.FFC.toString())) {

			out = m_ctx.getResources()
					.getQuantityString(R.plurals.sf_shipping_options_days, 8, 8);

		} else if (shippingcode
				.equals(SFConstants.SFShippingOption.UFC.toString())) {
			out = m_ctx
					.getString(R.string.sf_order_shipping_option_description);

		} else if (shippingcode
				.equals(SFConstants.SFShippingOption.CDN.toString())) {

			out = m_ctx.getResources()
					.getQuantityString(R.plurals.sf_shipping_options_days, 10,
							10);

		} else if (shippingcode
				.equals(SFConstants.SFShippingOption.UIN.toString())) {

			out = m_ctx.getResources()
					.getQuantityString(R.plurals.sf_shipping_options_days, 14,
							14);
		} else if (shippingcode
				.equals(SFConstants.SFShippingOption.ASD.toString())) {

			out = m_ctx.getResources()
					.getQuantityString(R.plurals.sf_shipping_options_days, 2, 2);
		} else if (shippingcode
				.equals(SFConstants.SFShippingOption.AOE.toString())) {
			out = m_ctx
					.getString(R.string.sf_AOE_shipping_option_process_time);
		}

		return out;
	}

	/**
	 * Returns the display price of the first tier that applies: a tier with high -1 applies to any
	 * quantity, otherwise quantity must lie within low..high. For example, tiers {1,2,500} then
	 * {3,-1,300} with quantity 3 skip the first tier and give 3.00. Tier order matters, because a
	 * -1 tier listed first wins for every quantity. A JSON error or no match gives 0.
	 */
	private double getShippingPriceTier(MrchShippingOption shippingOption) {

		TagValuePrice shippingPrice = shippingOption
				.getShippingPrices();
		try {
			JSONObject shippinpJSONObj = shippingPrice.toJSON();
			JSONArray priceTiers = shippinpJSONObj.getJSONArray("priceTier");

			for (int i = 0; i < priceTiers.length(); i++) {
				JSONObject obj = priceTiers.getJSONObject(i);

				int tierHighBound = obj.getInt("high");
				int tierLowerBound = obj.getInt("low");

				if (tierHighBound == -1) {
					return getPriceDisplayValue(obj.getInt("price"));
				} else {
					if (quantity >= tierLowerBound
							&& quantity <= tierHighBound) {
						return getPriceDisplayValue(obj.getInt("price"));
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return 0;

	}

	/**
	 * Converts a price in hundredths to whole units, for example 1250 becomes 12.5.
	 */
	private double getPriceDisplayValue(int tieredPrice) {
		sLogger.debug(" CShippingOptionsAdapter - tieredPrice: "+ tieredPrice);
		return (0.01 * (double) tieredPrice);
	}

	/**
	 * Keeps only the options allowed for the address. Canada is checked before international,
	 * because a Canadian address under a US locale would also count as international. For example,
	 * domestic [ASD, UFC, FFC] keeps ASD, adds UFC and swaps it to the front, and drops FFC,
	 * giving [UFC, ASD]. Every option needs a non-null shipping code. A null address falls through
	 * to the domestic branch.
	 */
	private List<MrchShippingOption> prepareList(
			List<MrchShippingOption> list2workOn,
			PublisherOrderAddress m_shippingAddress) {

		List<MrchShippingOption> massagedList = new ArrayList<MrchShippingOption>();

		int listSize = list2workOn.size();

		if (isCanadaShipping(m_shippingAddress)) {
			for (int i = 0; i < listSize; i++) {

				if (list2workOn.get(i).getShippingCode().equals("CDN")) {
					massagedList.add(list2workOn.get(i)); // CDN only
				}
			}
		} else if (isInternationalShipping(m_shippingAddress)) {
			for (int i = 0; i < listSize; i++) {
				if (list2workOn.get(i).getShippingCode().equals("UIN")) {
					massagedList.add(list2workOn.get(i)); // UIN only
				}
			}
		} else {
			for (int i = 0; i < listSize; i++) {
				if (list2workOn.get(i).getShippingCode().equals("UFC")) {

					// We are storing UFC in the list, but will place it as the
					// first element
					massagedList.add(list2workOn.get(i));
					// Swapping the new UFC with index 0 moves the former first element to the end,
					// so the other options need not keep their order: [A, B] plus UFC becomes
					// [UFC, B, A].
					Collections.swap(massagedList, massagedList.size() - 1, 0); // UFC
																				// is
																				// first
																				// element

				} else if (!list2workOn.get(i).getShippingCode()
						.equals("CDN")
						&& !list2workOn.get(i).getShippingCode()
								.equals("UIN")
						&& !list2workOn.get(i).getShippingCode()
								.equals("FFC")
						&& !list2workOn.get(i).getShippingCode()
								.equals("COD")) {
					massagedList.add(list2workOn.get(i)); // Anything else but
															// CDN,UIN,UFC,COD
															// and FFC
				}
			}
		}
		sLogger.debug("The filtered shipping options are " + massagedList);
		return massagedList;
	}

	/**
	 * True only for a US locale and an address whose country equals Canada's code "CA". A null
	 * address gives false, and a non-null address must have a non-null country.
	 */
	private boolean isCanadaShipping(PublisherOrderAddress m_shippingAddress) {

		sLogger.debug("inside is Canada shipping option the BranetecCheckoutLocale is "
				+ m_locale
				+ " ShippingCounty is"
				+ ((m_shippingAddress != null) ? m_shippingAddress.getCountry()
						: null));
		if (m_shippingAddress != null) {
			if (m_locale.equals(Locale.US)) {
				if (m_shippingAddress.getCountry().equals(
						Locale.CANADA.getCountry())) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the address country differs from the locale's country code: locale en_US gives
	 * "US", so an address country of "GB" gives true. A null address gives false.
	 */
	private boolean isInternationalShipping(
			PublisherOrderAddress m_shippingAddress) {
		String branetecCountryCodes;
		branetecCountryCodes = m_locale.getCountry();
		sLogger.debug("inside is International shipping option the BranetecCheckoutLocale is "
				+ m_locale
				+ " country code is "
				+ branetecCountryCodes
				+ " ShippingCounty is"
				+ ((m_shippingAddress != null) ? m_shippingAddress.getCountry()
						: null));
		if (m_shippingAddress != null) {
			if (!m_shippingAddress.getCountry().equals(branetecCountryCodes)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps a row's two text views reachable through the row's tag.
	 */
	private static class ViewHolder {
		TextView m_tvShippingType;
		TextView m_tvShippingDetail;

	}

}
