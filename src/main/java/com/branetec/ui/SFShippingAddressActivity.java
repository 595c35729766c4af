/*
 * Collects a shipping address for an order, either blank or prefilled from an address passed in
 * the intent, and enables Done only after the fields pass validation in a fixed order. On Done it
 * builds an order from the form and picks the first available merchant shipping option. If the
 * address differs from the original, or there was none, it sends the order through SFOrderManager.
 * A saved-order event then starts a background task that adds or updates a row in the local
 * contacts content provider. The task's contacts event returns the saved order to the caller with
 * result code 2011 and finishes. The listeners share state through m_pendingOrderAddress,
 * m_publisherOrderAddress, m_isAdd and m_publisherOrder: handleDone sets them and the listeners
 * read them, in that order.
 */
package com.branetec.ui;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.database.SFContactsContentProvider;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.datamodel.SFProvinceAndCity;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFLocaleContactsEvent;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFThrowableEvent;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.internal.reporting.SFAnalyticsUtil;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFLogger;
import com.branetec.util.SFProvinceAndCityUtils;
import com.branetec.util.SFShippingOptionsAdapter;
import com.branetec.util.SFUiUtils;
import com.branetec.util.SFUserPopupWindowUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SFShippingAddressActivity extends SFBaseActivity {
	private static final SFLogger sLogger = SFLogger.getInstance(SFShippingAddressActivity.class.getName());

	/* UI widgets */
	private Button m_btnDone;
	private RelativeLayout m_rlProvince;
	private RelativeLayout m_rlCity;
	private TextView m_tvProvince;
	private TextView m_tvCity;
	private ImageView m_ivStreetDelete2;
	private ImageView m_ivStreetDelete3;
	private TextView m_tvNameError;
	private TextView m_tvPhoneError;
	private TextView m_tvStreetError;
	private TextView m_tvZipError;
	private EditText m_etStreet;
	private EditText m_etZip;
	private ImageView m_ivStreetAdd;
	private EditText m_etName;
	private EditText m_etPhone;
	private EditText m_etStreet2;
	private EditText m_etStreet3;
	private TextView m_tvCountry;

	/* page context */
	private Activity m_activity;
	private Context m_ctx;

	/* Data */
	private ViewGroup m_vgProvinceAndCity;
	/**
	 * Address parsed from the "shipping_address" extra. Non-null means edit mode, which drives the
	 * title, the prefill and the change check in handleDone. After a successful save it is
	 * replaced by the address that was sent, and the contact tasks read it from there.
	 */
	private PublisherOrderAddress m_publisherOrderAddress;
	/**
	 * Address sent with the latest update request. It becomes m_publisherOrderAddress only when a
	 * saved-order event arrives, so a failed save leaves the original for the next comparison.
	 */
	private PublisherOrderAddress m_pendingOrderAddress;
	private String m_orderId;
	/**
	 * Set in handleDone before the update is sent. It picks the add-contact or update-contact task
	 * in the saved-order listener.
	 */
	private boolean m_isAdd;
	/**
	 * Estimated delivery text and capitalised option type for the chosen shipping option, returned
	 * as extras by setResult(PublisherOrder).
	 */
	private String m_shippingOptionDesc;
	private String m_shippingOptionType;
	/**
	 * Order taken from the save result and kept until the contacts event, which returns it to the
	 * caller.
	 */
	private PublisherOrder m_publisherOrder;
	/**
	 * Filled from the "mrch_ship_options" string array extra. When it stays empty, Done returns
	 * 2011 without saving anything.
	 */
	private List<MrchShippingOption> m_mrchShippingOptions = new ArrayList<MrchShippingOption>();
	private long m_mrchId;
	private int m_orderQuantity;

	/* for data of province and city */
	private List<SFProvinceAndCity> provinceAndCities = new ArrayList<SFProvinceAndCity>();
	private List<String> provinceList = new ArrayList<String>();
	private String[] provinces;
	private List<String> cityList = new ArrayList<String>();

	/**
	 * Error codes compared against SFServerRestErrorException.getError() in onThrowableEvent.
	 */
	private String INVALID_MAILING_ADDRESS = "invalid_mailing_address";
	private String INVALID_FIRST_NAME = "invalid_first_name";
	private String INVALID_LAST_NAME = "invalid_last_name";
	private String INVALID_PHONE_NUMBER = "invalid_phone_number";

	/**
	 * Starts true and is recomputed only in edit mode, so in add mode an update is always sent.
	 */
	private boolean NEED_UPDATE = true;

	/**
	 * Hides the progress dialog and reports a failed save to analytics. A server REST error with a
	 * name or phone code gets a specific dialog; the mailing-address code and any other REST code
	 * show nothing. Any other throwable goes to the base class handler.
	 */
	@Override
	protected void onThrowableEvent(SFThrowableEvent ev) {
		hideProgressDialog();
		if (null != ANALYTICS_INSTANCE) {
			try {
				// An analytics failure is caught and logged so that the error handling below still
				// runs.
				JSONObject props = SFAnalyticsUtil.getSavedShippingFailedProps("", ev.getThrowable());
				ANALYTICS_INSTANCE.reportSavedShippingInfoEvent(props);
			} catch (Exception ex) {
				sLogger.warn(ex.toString(), ex);
			}
		}
		if (ev.getThrowable() instanceof SFServerRestErrorException) {
			SFServerRestErrorException ree = (SFServerRestErrorException) ev.getThrowable();

			if (INVALID_MAILING_ADDRESS.equals(ree.getError())) {
				// No dialog for an invalid mailing address
			} else if (INVALID_FIRST_NAME.equals(ree.getError())
					|| INVALID_LAST_NAME.equals(ree.getError())) {
				// The name can not be null
				SFActivityUtils.showErrorAlertDialog(m_ctx,R.drawable.sf_ic_error_dialog, R.string.sf_error_dialog_title, R.string.sf_shipping_address_name_invalid,
						R.string.sf_window_confirm);

			} else if (INVALID_PHONE_NUMBER.equals(ree.getError())) {
				SFActivityUtils.showErrorAlertDialog(m_ctx,R.drawable.sf_ic_error_dialog, R.string.sf_error_dialog_title, R.string.sf_shipping_phone_invalid,
						R.string.sf_window_confirm);
			}
		} else {
			super.onThrowableEvent(ev);
		}
	}



	/**
	 * intent data must be read before initWidget, because initWidget checks
	 * m_publisherOrderAddress to choose edit mode and prefill the form.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_activity_shipping_address);
		m_activity = this;
		m_ctx = this;
		// The subscription runs from onCreate until onDestroy, so a save result that arrives
		// while the activity is paused is still received.
		SFEventManager.subscribe(m_ctx, SFOrderSavedEvent.class, m_orderAddressSavedEventListener);
		SFEventManager.subscribe(m_ctx, SFLocaleContactsEvent.class,m_contactSavedEventListener);

		SFActivityUtils.displayHomeAsUp(m_activity);
		SFActivityListApplication.getInstance().addActivity(m_activity);
		asyncObtainProvinceAndCity();
		getDataFromIntent();
		initWidget();
	}

	/**
	 * Looks up the views, attaches the click listeners and text watchers, and prefills the form in
	 * edit mode. Because the watchers are attached before the prefill setText calls, each
	 * prefilled field also runs validation.
	 */
	private void initWidget() {
		// Done button
		m_btnDone = (Button) findViewById(R.id.sf_btn_save_shipping_address);
		m_btnDone.setOnClickListener(m_btnDoneClickListener);

		// Province and city include
		m_vgProvinceAndCity = (ViewGroup) findViewById(R.id.sf_include_shipping_01);
		if (m_vgProvinceAndCity != null) {
			m_rlProvince = (RelativeLayout) m_vgProvinceAndCity
					.findViewById(R.id.sf_rl_shipping_province_or_city);
			m_rlCity = (RelativeLayout) m_vgProvinceAndCity
					.findViewById(R.id.sf_rl_shipping_city);
			// Add the click listener
			if (m_rlProvince != null) {
				m_rlProvince.setOnClickListener(m_provinceSelectedClickListener);
			}

			if (m_rlCity != null) {
				m_rlCity.setOnClickListener(m_citySelectedClickListener);
			}

			m_tvProvince = (TextView) m_vgProvinceAndCity
					.findViewById(R.id.sf_tv_shipping_province_value);
			m_tvCity = (TextView) m_vgProvinceAndCity
					.findViewById(R.id.sf_tv_shipping_city_value);

			// Placeholder texts. They are overwritten by the stored province and city in edit
			// mode.
			m_tvProvince.setText(getString(R.string.sf_defalut_province));
			m_tvCity.setText(getString(R.string.sf_default_city));
		}

		// street 2 and street 3
		m_etStreet2 = (EditText) findViewById(R.id.sf_et_shipping_street2);
		m_ivStreetDelete2 = (ImageView) findViewById(R.id.sf_iv_delete_street2);
		m_ivStreetDelete2.setOnClickListener(m_btnDeleteStreet2ClickListener);

		m_etStreet3 = (EditText) findViewById(R.id.sf_et_shipping_street3);
		m_ivStreetDelete3 = (ImageView) findViewById(R.id.sf_iv_delete_street3);
		m_ivStreetDelete3.setOnClickListener(m_btnDeleteStreet3ClickListener);

		// some error tips which will show when the input data is not match the
		// rule
		m_tvNameError = (TextView) findViewById(R.id.sf_tv_shipping_name_error);
		m_tvPhoneError = (TextView) findViewById(R.id.sf_tv_shipping_phone_error);
		m_tvStreetError = (TextView) findViewById(R.id.sf_tv_shipping_street_error);
		m_tvZipError = (TextView) findViewById(R.id.sf_tv_shipping_zip_error);

		// street 1 and zip or post code
		m_etStreet = (EditText) findViewById(R.id.sf_et_shipping_street);
		m_etZip = (EditText) findViewById(R.id.sf_et_shipping_zip);
		SFActivityUtils.setFocus(m_activity, m_etStreet);
		// Only street, zip, name and phone get the watcher. Streets 2 and 3 are optional and never
		// validated.
		m_etStreet.addTextChangedListener(m_textWatcher);
		m_etZip.addTextChangedListener(m_textWatcher);
		m_ivStreetAdd = (ImageView) findViewById(R.id.sf_iv_add_street);
		m_ivStreetAdd.setOnClickListener(m_btnAddStreetClickListener);

		// name
		m_etName = (EditText) findViewById(R.id.sf_et_shipping_name);
		if (m_etName != null) {
			m_etName.addTextChangedListener(m_textWatcher);
		}

		// phone
		m_etPhone = (EditText) findViewById(R.id.sf_et_shipping_phone);
		m_etPhone.addTextChangedListener(m_textWatcher);

		m_tvCountry = (TextView) findViewById(R.id.sf_tv_shipping_address_country_zh);

		// Extra street lines are shown only when the stored value is non-empty. Otherwise they
		// keep the visibility set in the layout.
		if (null != m_publisherOrderAddress) {
			// Edit mode
			setTitle(R.string.sf_shipping_address_edit_title);

			m_tvProvince.setText(m_publisherOrderAddress.getProvince());
			m_tvCity.setText(m_publisherOrderAddress.getCity());
			m_etStreet.setText(m_publisherOrderAddress.getStreet1());

			if (!TextUtils.isEmpty(m_publisherOrderAddress.getStreet2())) {
				m_etStreet2.setText(m_publisherOrderAddress.getStreet2());
				m_etStreet2.setVisibility(View.VISIBLE);
				m_ivStreetDelete2.setVisibility(View.VISIBLE);
			}

			if (!TextUtils.isEmpty(m_publisherOrderAddress.getStreet3())) {
				m_etStreet3.setText(m_publisherOrderAddress.getStreet3());
				m_etStreet3.setVisibility(View.VISIBLE);
				m_ivStreetDelete3.setVisibility(View.VISIBLE);
			}

			m_etZip.setText(m_publisherOrderAddress.getPostalCode());
			// The name is shown trimmed. handleDone compares the form name with the trimmed
			// original, so surrounding spaces in the stored name alone do not count as a change.
			m_etName.setText(m_publisherOrderAddress.getName().trim());
			m_etPhone.setText(m_publisherOrderAddress.getPhone());

			// The country label changes only when the stored country equals the default country
			// string. makeUpdateOrder always sends that default country anyway.
			if (getString(R.string.sf_default_country).equals(m_publisherOrderAddress.getCountry())) {
				m_tvCountry.setText(getString(R.string.sf_address_country));
			}

		} else {
			// Create a shipping address
			setTitle(R.string.sf_shipping_address_add_title);
		}

	}

	@Override
	protected void onResume() {
		// Runs after onCreate's initWidget, so an empty add form starts with Done disabled.
		super.onResume();
		// updateUI here sets the Done button state for prefilled fields.
		updateUI();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Matches the two subscriptions in onCreate, so neither listener is called after
		// destruction.
		SFEventManager.unsubscribe(m_ctx, SFOrderSavedEvent.class,m_orderAddressSavedEventListener);
		SFEventManager.unsubscribe(m_ctx, SFLocaleContactsEvent.class,m_contactSavedEventListener);
	}


	/**
	 * Serialises the order to JSON under "order", adds the shipping option description and type,
	 * and sets result 2011. Any exception, including one from toJSON, is published as a throwable
	 * event. finish runs in finally, so the activity closes either way.
	 */
	private void setResult(PublisherOrder order) {
		Intent intent = new Intent();
		try {
			intent.putExtra("order", order.toJSON().toString());
			intent.putExtra("sf_shipping_option_description",	m_shippingOptionDesc);
			intent.putExtra("sf_shipping_option_shipping_type",	m_shippingOptionType);
			setResult(2011, intent);
		} catch (Exception je) {
			SFEventManager.publish(this, SFThrowableEvent.makeAndLog(je));
		} finally {
			finish();
		}
	}

	/**
	 * The home button closes the soft keyboard for the first focused text field it finds, then
	 * finishes without setting a result.
	 */
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = false;
		switch (item.getItemId()) {
		case android.R.id.home:
			if (m_etStreet.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet);
			} else if (m_etStreet2.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet2);
			} else if (m_etStreet3.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet3);
			} else if (m_etZip.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etZip);
			} else if (m_etName.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etName);
			} else if (m_etPhone.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etPhone);
			}
			finish();
			handled = true;
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Only the first back event of a key press is handled. It returns result 2011 with no
		// data, so the caller gets no order. Repeated events go to the superclass.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			setResult(2011);
			finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/************************* Add listener ***********************************/
	private View.OnClickListener m_provinceSelectedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The popup utility receives the province array, both text views and the full pair
			// list.
			SFUserPopupWindowUtils.provinceSelected(provinces, m_tvProvince,
					m_tvCity, provinceAndCities, m_activity,
					getFragmentManager());
		}
	};

	/**
	 * Builds the city choices for the province currently shown and opens the city popup. Example:
	 * with pairs (P1,C1), (P1,C2), (P2,C3) and P1 shown, cityData becomes {C1, C2}. When nothing
	 * matches, cityData stays null.
	 */
	private View.OnClickListener m_citySelectedClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clear the city list
			cityList.clear();
			// obtain the latest province and city obj
			if (provinceAndCities != null && !provinceAndCities.isEmpty()) {
				for (int i = 0; i < provinceAndCities.size(); i++) {

					if (SFUiUtils.getValue(m_tvProvince).equals(
							provinceAndCities.get(i).getProvince().trim())) {
						cityList.add(provinceAndCities.get(i).getCity().trim());
					}
				}
			}
			// save the data
			String[] cityData = null;
			if (cityList != null && !cityList.isEmpty()) {
				cityData = new String[cityList.size()];
				for (int i = 0; i < cityList.size(); i++) {
					cityData[i] = cityList.get(i);
				}
			}
			SFUserPopupWindowUtils.citySelected(cityData, m_tvCity, m_activity,
					getFragmentManager());
		}
	};

	/**
	 * Every edit in a watched field re-runs the full validation and sets the Done button state.
	 */
	private TextWatcher m_textWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			updateUI();
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private View.OnClickListener m_btnDoneClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// At most one field is checked for focus, because only one view can hold it. The
			// keyboard is closed before handleDone, which may show a dialog.
			if (m_etStreet.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet);
			} else if (m_etStreet2.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet2);
			} else if (m_etStreet3.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etStreet3);
			} else if (m_etZip.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etZip);
			} else if (m_etName.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etName);
			} else if (m_etPhone.isFocused()) {
				SFUiUtils.closeSoftInput(m_activity, m_etPhone);
			}
			handleDone();
		}

	};

	/**
	 * The first click shows street 2, the next shows street 3, and further clicks do nothing while
	 * both are visible. If street 2 was deleted while street 3 is shown, the next click brings
	 * street 2 back.
	 */
	private View.OnClickListener m_btnAddStreetClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			// Show the street two or the street three
			if (m_etStreet2.getVisibility() == View.GONE) {
				m_etStreet2.setVisibility(View.VISIBLE);
				m_ivStreetDelete2.setVisibility(View.VISIBLE);
			} else if (m_etStreet3.getVisibility() == View.GONE) {
				m_etStreet3.setVisibility(View.VISIBLE);
				m_ivStreetDelete3.setVisibility(View.VISIBLE);
			}
		}
	};

	private View.OnClickListener m_btnDeleteStreet2ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The text is cleared before hiding, so makeUpdateOrder reads an empty street 2 rather
			// than a hidden old value.
			m_etStreet2.setText("");
			m_etStreet2.setVisibility(View.GONE);
			m_ivStreetDelete2.setVisibility(View.GONE);
		}
	};

	private View.OnClickListener m_btnDeleteStreet3ClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			m_etStreet3.setText("");
			m_etStreet3.setVisibility(View.GONE);
			m_ivStreetDelete3.setVisibility(View.GONE);
		}
	};

	/**
	 * Reads the order id, the optional address, the merchant shipping options, the merchant id and
	 * the quantity. A JSONException stops reading at that point, so the later fields keep their
	 * Java defaults (an empty list, 0 for the numbers) instead of -1. The exception is published
	 * as a throwable event.
	 */
	private void getDataFromIntent() {
		try {
			m_orderId = getIntent().getStringExtra("orderid");

			String addr = getIntent().getStringExtra("shipping_address");

			sLogger.debug("shipping info from intent: " + addr);

			// No address extra means add mode. m_publisherOrderAddress stays null.
			if (addr != null) {
				m_publisherOrderAddress = PublisherOrderAddress
						.newFromJSON(new JSONObject(addr));
			}

			String[] mrchShippingOptions = getIntent().getStringArrayExtra("mrch_ship_options");

			if (mrchShippingOptions != null) {

				// Each option string is parsed as a JSON object. One bad entry aborts the loop and
				// skips the remaining extras.
				for (String mrchShippingOption : mrchShippingOptions) {

					m_mrchShippingOptions.add(MrchShippingOption
							.newFromJSON(new JSONObject(mrchShippingOption)));

				}

			}

			m_mrchId = getIntent().getLongExtra("mrch_id",-1);

			// A missing extra publishes an error event, but reading continues and the activity
			// stays open.
			if (m_mrchId == -1) {
				SFEventManager.publish(this, SFThrowableEvent
						.makeAndLog(new java.lang.IllegalArgumentException(
								"invalid mrch id " + m_mrchId)));
			}


			m_orderQuantity = getIntent().getIntExtra("order_quantity",-1);

			if (m_orderQuantity == -1) {
				SFEventManager
						.publish(this, SFThrowableEvent
								.makeAndLog(new java.lang.IllegalArgumentException(
										"invalid order quantity "+ m_orderQuantity)));
			}

		} catch (JSONException je) {
			SFEventManager.publish(this, SFThrowableEvent.makeAndLog(je));
		}
	}

	/**
	 * Fills the three province and city fields from SFProvinceAndCityUtils, calling each getter a
	 * second time when the first result is null or empty.
	 */
	private void asyncObtainProvinceAndCity() {
		SFProvinceAndCityUtils cpacu = new SFProvinceAndCityUtils(m_ctx);

		provinceList = cpacu.getProvinceList();
		if (provinceList == null || provinceList.isEmpty()) {
			cpacu.getProvinceList();
		}

		provinceAndCities = cpacu.getcProvinceAndCities();
		if (provinceAndCities == null || provinceAndCities.isEmpty()) {
			cpacu.getcProvinceAndCities();
		}

		provinces = cpacu.getProvinces();
		if (provinces == null || provinces.length == 0) {
			provinces = cpacu.getProvinces();
		}
	}

	/**
	 * Done is enabled exactly when isFilled returns true.
	 */
	private void updateUI() {
		if (isFilled()) {
			m_btnDone.setEnabled(true);
		} else {
			m_btnDone.setEnabled(false);
		}
	}

	/**
	 * Checks province and city, then street, zip, name and phone, stopping at the first failure.
	 * Only the failing field's error view is updated; views of fields after it keep their previous
	 * visibility. An empty province or city returns false with no error shown. Only lengths are
	 * checked: zip must be 6 characters and phone 11. Example: zip "12345" shows the invalid-zip
	 * error, skips name and phone, and returns false.
	 */
	private boolean isFilled() {
		boolean filled = false;
		if (SFUiUtils.isEmpty(m_tvProvince) || SFUiUtils.isEmpty(m_tvCity)) {
			// Do nothing
		} else {
			// Check the street
			if (SFUiUtils.isEmpty(m_etStreet)) {
				m_tvStreetError.setText(getString(R.string.sf_shipping_street_empty));
				m_tvStreetError.setVisibility(View.VISIBLE);
			} else {
				m_tvStreetError.setVisibility(View.GONE);
				// Check the zip
				if (SFUiUtils.isEmpty(m_etZip)) {
					m_tvZipError.setVisibility(View.VISIBLE);
					m_tvZipError.setText(getString(R.string.sf_shipping_zip_empty));
				} else {
					if (SFUiUtils.getValue(m_etZip).length() != 6) {
						m_tvZipError.setVisibility(View.VISIBLE);
						m_tvZipError.setText(getString(R.string.sf_shipping_zip_invalid));
					} else {
						m_tvZipError.setVisibility(View.GONE);
						// Check the name
						if (SFUiUtils.isEmpty(m_etName)) {
							m_tvNameError.setVisibility(View.VISIBLE);
						} else {
							m_tvNameError.setVisibility(View.GONE);
							// Check the phone number
							if (SFUiUtils.isEmpty(m_etPhone)) {
								m_tvPhoneError
										.setText(R.string.sf_shipping_phone_empty);
								m_tvPhoneError.setVisibility(View.VISIBLE);
							} else {
								if (SFUiUtils.getValue(m_etPhone).length() != 11) {
									m_tvPhoneError
											.setText(R.string.sf_shipping_phone_invalid);
									m_tvPhoneError.setVisibility(View.VISIBLE);
								} else {
									m_tvPhoneError.setVisibility(View.GONE);
									// All the params are available,so it can be
									// filled
									filled = true;
								}
							}
						}
					}
				}
			}
		}
		return filled;
	}

	private void handleDone() {
		/*
		 * Build the order from the form, pick the first available shipping
		 * option and update the order only when the address has changed
		 */

		PublisherOrder order = makeUpdateOrder();

		// Without merchant options no order update is sent, and the caller gets result 2011 with
		// no data.
		if (m_mrchShippingOptions.size() > 0) {



			// The adapter receives the session locale, merchant id, quantity and the new address.
			// Only the first option it reports as available is used.
			SFShippingOptionsAdapter soa = new SFShippingOptionsAdapter(
					this, getSession().getAppCredentials().getLocale(),
					m_mrchShippingOptions, m_mrchId, m_orderQuantity, order
							.getShippingAddress());
			// Suffix added to the capitalised description to form m_shippingOptionType.
			String shipping = getApplicationContext().getResources().getString(R.string.sf_order_shipping_opt_no_colon);
			if (soa.getAvailableShipOptions().size() > 0) {
				MrchShippingOption item = soa.getAvailableShipOptions().get(0);

				String shippingDescription = item.getDescription();
				// The first letter of the description is capitalised, for example "standard"
				// becomes "Standard". An empty or null description gives an empty type.
				String shippingType = (shippingDescription == null || shippingDescription.length() == 0) ? ""
						: new StringBuilder(String
						.valueOf(Character.toString(
								shippingDescription.charAt(0)).toUpperCase()))
						.append(shippingDescription.substring(1)).toString();
				order.setShippingOption(item.getShippingCode());
				// The shipping charge sent with the update is always zero.
				order.setShipping(0.0F);
				m_shippingOptionDesc =soa.estimatedDeliveryDays(item.getShippingCode());
				m_shippingOptionType = shippingType + shipping;

				PublisherOrderAddress publisherOrderAddress = order.getShippingAddress();


				if (null != m_publisherOrderAddress) {
					// Edit mode
					m_isAdd = false;
					// Compares the form address with the original in order: province, city,
					// streets 1 to 3, postal code, trimmed name, phone. The result is true as soon
					// as one differs. If all match, it is true only when the country differs.
					// Example: if only the phone changed, every test before it is equal, the phone
					// test fails, and the result is true.
					NEED_UPDATE = publisherOrderAddress.getProvince().equals(
							m_publisherOrderAddress.getProvince()) ? publisherOrderAddress
							.getCity().equals(m_publisherOrderAddress.getCity()) ? publisherOrderAddress
							.getStreet1().equals(m_publisherOrderAddress.getStreet1()) ? publisherOrderAddress
							.getStreet2().equals(m_publisherOrderAddress.getStreet2()) ? publisherOrderAddress
							.getStreet3().equals(m_publisherOrderAddress.getStreet3()) ? publisherOrderAddress
							.getPostalCode().equals(m_publisherOrderAddress.getPostalCode()) ? publisherOrderAddress.getName().equals(m_publisherOrderAddress.getName().trim()) ? publisherOrderAddress
							.getPhone().equals(m_publisherOrderAddress.getPhone()) ? !publisherOrderAddress
							.getCountry().equals(m_publisherOrderAddress.getCountry())
							: true
									: true
									: true
											: true
											: true
											: true
											: true
											: true;

				} else {
					// Create a shipping address
					m_isAdd = true;
				}

				sLogger.info("NEED_UPDATE:" + NEED_UPDATE);

				// The new address is kept as pending until the save succeeds, and the saved event
				// makes it current so that the contact tasks work on the new values.
				if (NEED_UPDATE) {
					m_pendingOrderAddress = publisherOrderAddress;
					showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),getString(R.string.sf_shipping_address_progress_update));
					SFOrderManager.asyncUpdateOrder(getSession(), order);
				} else {
					// An unchanged address finishes with result 2011 and no data, so the caller
					// keeps its current order.
					setResult(2011);
					finish();
				}

			} else {
				// No available option shows an error dialog and leaves the form open for changes.
				SFActivityUtils.showErrorAlertDialog(m_ctx,R.drawable.sf_ic_error_dialog, R.string.sf_error_dialog_title, R.string.sf_error_no_shipping_options,
						R.string.sf_window_confirm);
			}
		} else {
			setResult(2011);
			finish();
		}
	}

	/**
	 * Builds a fresh order holding only the order id, the form address and one payment info of
	 * type ALP. The country is always the default country string, whatever the label shows.
	 */
	private PublisherOrder makeUpdateOrder() {
		PublisherOrder publisherOrder = new PublisherOrder();
		publisherOrder.setOrderId(m_orderId);

		PublisherOrderAddress publisherOrderAddress = new PublisherOrderAddress();
		publisherOrderAddress.setStreet1(SFUiUtils.getValue(m_etStreet));
		publisherOrderAddress.setStreet2(SFUiUtils.getValue(m_etStreet2));
		publisherOrderAddress.setStreet3(SFUiUtils.getValue(m_etStreet3));
		publisherOrderAddress.setPostalCode(SFUiUtils.getValue(m_etZip));
		publisherOrderAddress.setProvince(SFUiUtils.getValue(m_tvProvince));
		publisherOrderAddress.setCity(SFUiUtils.getValue(m_tvCity));
		publisherOrderAddress.setName(SFUiUtils.getValue(m_etName));
		publisherOrderAddress.setPhone(SFUiUtils.getValue(m_etPhone));
		publisherOrderAddress.setCountry(getString(R.string.sf_default_country));

		publisherOrder.setShippingAddress(publisherOrderAddress);

		PublisherOrderPaymentInfo paymentInfo = new PublisherOrderPaymentInfo();
		paymentInfo.setPaymentType(SFConstants.SFBillingOption.ALP.toString());

		List<PublisherOrderPaymentInfo> paymentInfos = new ArrayList<PublisherOrderPaymentInfo>();
		paymentInfos.add(paymentInfo);

		publisherOrder.setPaymentInfoList(paymentInfos);

		return publisherOrder;
	}

	private SFIEventListener<SFOrderSavedEvent> m_orderAddressSavedEventListener = new SFIEventListener<SFOrderSavedEvent>() {

		@Override
		public void onEvent(SFOrderSavedEvent event) {
			// Any saved-order event with a non-null result received while subscribed starts a
			// contact write. Events with a null result are ignored, and the progress dialog stays
			// up.
			if (null != event && null != event.getSaveOrderResult()) {

				// The saved order is kept so that the contacts listener can return it through
				// setResult once the local contact write is done. The contact task reads
				// m_publisherOrderAddress, which is set here from the address handleDone sent.
				m_publisherOrder = event.getSaveOrderResult().getOrder();
				// m_pendingOrderAddress is set only in handleDone's update path. The null check
				// keeps the original address when the event did not come from that path.
				if (null != m_pendingOrderAddress) {
					m_publisherOrderAddress = m_pendingOrderAddress;
				}

				if (m_isAdd) {
					asyncAddContact();
				} else {
					asyncUpdateContact();
				}
			}
		}
	};

	/**
	 * Runs once the contact task has finished. The outcome of the local contact write is only
	 * logged: the success report and the return of the saved order happen in every case.
	 */
	private SFIEventListener<SFLocaleContactsEvent> m_contactSavedEventListener = new SFIEventListener<SFLocaleContactsEvent>() {

		@Override
		public void onEvent(SFLocaleContactsEvent event) {
			sLogger.debug("****************The event of saving the contacts as sqlite*****************"+ event);
			hideProgressDialog();

			if (null != event) {
				// The add path publishes a Uri, which is null when no insert happened. The update
				// path publishes the row count from updateContact, which is checked through
				// getContactId.
				if (null != event.getUri()) {
					sLogger.info("Add the contact to locale successed.");
				} else if (0 != event.getContactId()) {
					sLogger.info("Update the contact to locale successed.");
				} else {
					sLogger.error("Add/Update the contact to locale failed.");
				}
			} else {
				sLogger.error("Add/Update the contact to locale failed.");
			}

			if (null != ANALYTICS_INSTANCE) {
				try {
					JSONObject props = SFAnalyticsUtil.getSavedShippingSuccessProps("");
					ANALYTICS_INSTANCE.reportSavedShippingInfoEvent(props);
				} catch (Exception ex) {
					sLogger.warn(ex.toString(), ex);
				}
			}
			// Returns the order kept by the saved-order listener and finishes the activity.
			setResult(m_publisherOrder);
		}
	};


	/**
	 * Runs on an SFTaskService transient task. It inserts the address only when the first contact
	 * found for the name does not have a fullName equal to the trimmed name. When the insert is
	 * skipped, the event carries a null Uri, and the listener logs it as a failure.
	 */
	private void asyncAddContact() {
		SFTaskService.enqueueTask(m_ctx, new SFITask() {

			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
				Cursor cursor = queryContact(m_publisherOrderAddress.getName().toString());
				boolean CAN_ADD = false;
				if (null != cursor && cursor.moveToFirst()) {
					String name = cursor.getString(cursor.getColumnIndex("fullName"));
					if (!TextUtils.isEmpty(name)&& name.equals(m_publisherOrderAddress.getName().trim())) {
						CAN_ADD = false;
					} else {
						CAN_ADD = true;
					}
				} else {
					CAN_ADD = true;
				}
				sLogger.info("CAN_ADD:" + CAN_ADD);
				Uri uri = null;
				if (CAN_ADD) {
					uri = addContact();
				}
				// The cursor is closed after the insert decision and the insert itself, whichever
				// branch ran.
				if (null != cursor) {
					cursor.close();
				}
				SFEventManager.publish(m_ctx, new SFLocaleContactsEvent(uri));
			}
		}, SFTaskService.Type.TRANSIENT);
	}

	/**
	 * Updates the contact rows whose fullName equals the trimmed name when the first row found has
	 * that exact name. Otherwise it inserts a new row. If the name was edited, the new name is not
	 * found, so a new contact is added and the row under the old name stays.
	 */
	private void asyncUpdateContact() {
		SFTaskService.enqueueTask(m_ctx, new SFITask() {

			@Override
			public void runTask(Context ctx, SFDatabase cdb) throws Throwable {
				Cursor cursor = queryContact(m_publisherOrderAddress.getName().trim());
				boolean CAN_UPDATE = false;
				if (null != cursor && cursor.moveToFirst()) {
					String name = cursor.getString(cursor.getColumnIndex("fullName"));
					if (!TextUtils.isEmpty(name)&& name.equals(m_publisherOrderAddress.getName().trim())) {
						CAN_UPDATE = true;
					} else {
						CAN_UPDATE = false;
					}
				} else {
					CAN_UPDATE = false;
				}
				if (null != cursor) {
					cursor.close();
				}
				sLogger.info("CAN_UPDATE:" + CAN_UPDATE);
				if (CAN_UPDATE) {
					int update = updateContact();
					SFEventManager.publish(m_ctx, new SFLocaleContactsEvent(update));
				} else {
					Uri uri = addContact();
					SFEventManager.publish(m_ctx, new SFLocaleContactsEvent(uri));
				}
			}
		}, SFTaskService.Type.TRANSIENT);

	}

	/**
	 * Returns every column of the contacts whose fullName equals name exactly. The caller must
	 * close the cursor, and the callers here read only the first row.
	 */
	private Cursor queryContact(String name) {
		Cursor cursor = getContentResolver().query(
						SFContactsContentProvider.CONTENT_URI, null,
						"fullName = ? ",
						new String[] { name }, null);
		return cursor;
	}

	/**
	 * Inserts a contact with fixed metadata values: precision 100, unconfirmed address and origin
	 * "Android". The text values are trimmed, and date_created holds the current epoch
	 * milliseconds. A hidden street line is stored as the empty string that makeUpdateOrder read.
	 */
	private Uri addContact() {
		ContentValues cv = new ContentValues();
		cv.put("precision_level", 100);
		cv.put("addrConfirmed", "N");
		cv.put("addressOrigin", "Android");
		cv.put("country", m_publisherOrderAddress.getCountry());
		cv.put("province", m_publisherOrderAddress.getProvince());
		cv.put("cityName", m_publisherOrderAddress.getCity());
		cv.put("streetAddr", m_publisherOrderAddress.getStreet1().trim());
		cv.put("streetAddr2", m_publisherOrderAddress.getStreet2().trim());
		cv.put("streetAddr3", m_publisherOrderAddress.getStreet3().trim());
		cv.put("poastalCode", m_publisherOrderAddress.getPostalCode().trim());
		cv.put("fullName", m_publisherOrderAddress.getName().trim());
		cv.put("phoneNumber", m_publisherOrderAddress.getPhone().trim());
		cv.put("date_created", System.currentTimeMillis());
		return getContentResolver().insert(SFContactsContentProvider.CONTENT_URI, cv);

	}

	/**
	 * Overwrites the address fields and sets date_modified on every row whose fullName equals the
	 * trimmed name. The metadata columns set by addContact are left unchanged. It returns the
	 * number of rows updated, which goes into the contacts event.
	 */
	private int updateContact() {

		ContentValues cv = new ContentValues();
		cv.put("country", m_publisherOrderAddress.getCountry());
		cv.put("province", m_publisherOrderAddress.getProvince());
		cv.put("cityName", m_publisherOrderAddress.getCity());
		cv.put("streetAddr", m_publisherOrderAddress.getStreet1().trim());
		cv.put("streetAddr2", m_publisherOrderAddress.getStreet2().trim());
		cv.put("streetAddr3", m_publisherOrderAddress.getStreet3().trim());
		cv.put("poastalCode", m_publisherOrderAddress.getPostalCode().trim());
		cv.put("fullName", m_publisherOrderAddress.getName().trim());
		cv.put("phoneNumber", m_publisherOrderAddress.getPhone().trim());
		cv.put("date_modified", System.currentTimeMillis());

		int update = getContentResolver().update(SFContactsContentProvider.CONTENT_URI, cv,
				"fullName = ? ",
				new String[] { m_publisherOrderAddress.getName().trim() });

		return update;
	}
}
