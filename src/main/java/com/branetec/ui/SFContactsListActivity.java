/*
 * Lets the user pick a shipping address for an order from a list of contacts, then returns the
 * updated order to the caller. The order and the merchant shipping options come in as JSON strings
 * on the launching intent. On each resume the activity asks for remote contacts, and the
 * remote-contacts handler turns the returned entries into contacts, dropping any that lack a
 * display name, street, city, province or phone. Tapping a contact writes it as the shipping
 * address, picks a shipping option and starts an asynchronous order update. The saved-order
 * handler then puts the order JSON and the shipping labels into the result and finishes. Two text
 * views, a scroll letter and a no-data message, live in the window manager, and every exit path
 * removes them and clears m_windowManager so they are removed only once.
 */
package com.branetec.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.AddressType;
import com.branetec.android.generated.bean.Entry;
import com.branetec.android.generated.bean.MrchShippingOption;
import com.branetec.android.generated.bean.OpenSocialResponseType;
import com.branetec.android.generated.bean.Person;
import com.branetec.android.generated.bean.PublisherOrder;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.checkout.SFIUserData;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.datamodel.SFContact;
import com.branetec.internal.datamodel.SFContactDBManager;
import com.branetec.internal.datamodel.SFOrderManager;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFLocaleContactsEvent;
import com.branetec.internal.event.SFOrderSavedEvent;
import com.branetec.internal.event.SFRemoteContactsEvent;
import com.branetec.util.SFActivityListApplication;
import com.branetec.util.SFActivityUtils;
import com.branetec.util.SFContactExpandableListAdapter;
import com.branetec.util.SFLogger;
import com.branetec.util.SFShippingOptionsAdapter;
import com.branetec.util.SFUiUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Progress dialogs, warning dialogs and getSession are inherited from SFBaseActivity, since this
 * class does not define them.
 */
public class SFContactsListActivity extends SFBaseActivity {

	private static final SFLogger sLogger = SFLogger.getInstance(SFContactsListActivity.class.getName());

	private Context m_ctx;
	private Activity m_activity;
	private PublisherOrder m_publisherOrder;
	/**
	 * Starts empty rather than null, so resetShippingOptions can skip its work with an isEmpty
	 * test when the intent carries no options.
	 */
	private List<MrchShippingOption> m_mrchShippingOptions = new ArrayList<MrchShippingOption>();

	private SFContactExpandableListAdapter m_contactListAdapter;
	private ExpandableListView m_contactListView;
	/**
	 * Replaced as a whole by each contacts event. The scroll listener is attached only in
	 * onContactsListCreated, after this list has been assigned, so the listener never reads it
	 * while it is null.
	 */
	private List<SFContact> m_contacts;
	private WindowManager m_windowManager;
	private TextView m_tvContactNameOverlay;
	private SFContact m_selectedContact;
	private long m_mrchId;
	private int m_orderQuantity;
	/**
	 * Starts false, so the layout pass that runs when the list first appears does not show the
	 * overlay letter.
	 */
	private boolean m_visible;
	private TextView m_tvNoData;

	// Shipping Options tracking fields
	private String m_shippingOptionType;
	/**
	 * Set together with m_shippingOptionType in resetShippingOptions and sent back as extras. Both
	 * stay null when no merchant options were given.
	 */
	private String m_shippingOptionDesc;
	private AbsListView.OnScrollListener m_contactScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Any state change marks a scroll as in progress. Reaching idle hides the letter again
			// and clears the flag.
			m_visible = true;
			if (scrollState == SCROLL_STATE_IDLE) {
				m_tvContactNameOverlay.setVisibility(View.INVISIBLE);
				m_visible = false;
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			// Guards against an empty list and an index past the end. Contacts built by the remote
			// handler always have a non-empty display name, so charAt(0) finds a character for
			// them.
			if (!m_contacts.isEmpty() && m_contacts.size() > firstVisibleItem && visibleItemCount > 0 && m_visible) {
				SFContact contact = m_contacts.get(firstVisibleItem);
				m_tvContactNameOverlay.setText(String.valueOf(contact.getName().charAt(0)));
				m_tvContactNameOverlay.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Uses the locally stored contacts when the event carries a non-empty list. A null event, a
	 * null list or an empty list all fall back to a remote fetch, with the progress dialog shown
	 * again.
	 */
	private SFIEventListener<SFLocaleContactsEvent> m_localeContactListEvent = new SFIEventListener<SFLocaleContactsEvent>() {

		@Override
		public void onEvent(SFLocaleContactsEvent event) {
			sLogger.debug("****************The event of getting locale contacts*****************");
			hideProgressDialog();
			if (event != null && event.getContactsList() != null) {
				m_contacts = event.getContactsList();
				if (m_contacts != null && !m_contacts.isEmpty()) {
					onContactsListCreated();
				} else {
					showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
							getString(R.string.sf_progress_contact_list));
					SFContactDBManager.asyncGetAllRemoteContacts(getSession());
				}
			} else {
				showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
						getString(R.string.sf_progress_contact_list));
				SFContactDBManager.asyncGetAllRemoteContacts(getSession());
			}
		}
	};

	private SFIEventListener<SFRemoteContactsEvent> m_remoteContactListEvent = new SFIEventListener<SFRemoteContactsEvent>() {

		@Override
		public void onEvent(SFRemoteContactsEvent event) {
			sLogger.debug("****************The event of getting remote contacts*****************");
			// A fresh list is made before parsing, so a null or empty response still reaches
			// onContactsListCreated with zero contacts, which shows the no-data message.
			m_contacts = new ArrayList<SFContact>();
			if (event != null && event.getOpenSocialResponseType() != null) {
				OpenSocialResponseType osrt = event.getOpenSocialResponseType();
				if (osrt != null) {
					List<Entry> entries = osrt.getEntryList();
					if (entries != null && !entries.isEmpty()) {
						Person person;
						int entrySize = entries.size();
						for (int i = 0; i < entrySize; i++) {
							try {
								// Each entry goes through JSON into a Person. A JSONException
								// skips only that entry, and the loop carries on with the next
								// one.
								person = Person.newFromJSON(entries.get(i).toJSON());
								if (person != null) {
									AddressType address = person.getAddress();
									String displayName = person.getDisplayName();
									if (isValidContact(address) && !TextUtils.isEmpty(displayName)) {
										SFContact contact = new SFContact(SFIUserData.EUserDataType.BRANETEC,
												person.getId(), displayName, address.getStreet1(), address.getCity(),
												address.getProvince(), address.getPostalCode(),
												SFContact.ContactAddressType.TYPE_OTHER);
										contact.setGuessedPrecision(SFContact.GuessedPrecision.ABSOLUTE);
										// A missing country falls back to the device locale's
										// country code; for example, a device set to en_US gives
										// "US".
										contact.setCountry((address.getCountry() == null) ? getResources()
												.getConfiguration().locale.getCountry() : address.getCountry());
										contact.setAddressGuessed(false);
										contact.setIsConfirmed(true);
										contact.setPhone(address.getPhone());
										m_contacts.add(contact);
									}
								}
							} catch (JSONException e) {
								sLogger.error(e.getMessage());
							}
						}
					}
				}
			}
			// The list is built before the progress dialog is hidden, so the dialog covers the
			// whole rebuild.
			onContactsListCreated();
			hideProgressDialog();
		}

	};

	/**
	 * Sets the tapped contact as the order's shipping address, recomputes the shipping option,
	 * then saves the order. The activity closes only when the save event comes back. When no
	 * shipping option serves the address, the error dialog shows and nothing is saved.
	 */
	private ExpandableListView.OnChildClickListener m_contactChildClickListener = new ExpandableListView.OnChildClickListener() {

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			m_selectedContact = (SFContact) m_contactListAdapter.getChild(groupPosition, childPosition);
			if (m_selectedContact != null) {
				// The address must be set before resetShippingOptions, because that method reads
				// the shipping address back from the order to filter the options.
				m_publisherOrder.setShippingAddress(m_selectedContact);
				// Reset Shipping Options
				if (!resetShippingOptions()) {
					// The click is still consumed. The new address stays on the in-memory order,
					// but no update is sent.
					return true;
				}

				// Reset Shipping Options for ALP and COD
				List<PublisherOrderPaymentInfo> popis = m_publisherOrder.getPaymentInfoList();
				// Only the first payment entry decides. ALP forces UFC and COD forces COD,
				// overwriting the code chosen by resetShippingOptions. Any other payment type
				// keeps that code.
				if (popis != null && !popis.isEmpty()) {
					String paymentType = popis.get(0).getPaymentType();
					if (SFConstants.SFBillingOption.ALP.toString().equals(paymentType)) {
						m_publisherOrder.setShippingOption(SFConstants.SFShippingOption.UFC.toString());
					} else if (SFConstants.SFBillingOption.COD.toString().equals(paymentType)) {
						m_publisherOrder.setShippingOption(SFConstants.SFShippingOption.COD.toString());
					}
				}

				showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
						getString(R.string.sf_shipping_address_progress_update));
				// The result arrives as an SFOrderSavedEvent, handled by
				// m_orderAddressSavedEventListener. That listener is subscribed only between
				// onResume and onPause.
				SFOrderManager.asyncUpdateOrder(getSession(), m_publisherOrder);
			}

			return true;
		}
	};
	private SFIEventListener<SFOrderSavedEvent> m_orderAddressSavedEventListener = new SFIEventListener<SFOrderSavedEvent>() {
		@Override
		public void onEvent(SFOrderSavedEvent event) {
			hideProgressDialog();
			if (event != null) {
				// Replaces the local order with the one in the save result, so the result intent
				// carries the saved version.
				m_publisherOrder = event.getSaveOrderResult().getOrder();
				// Clearing m_windowManager after removal stops onDestroy, which runs after finish,
				// from removing the same views a second time.
				if (m_windowManager != null) {
					m_windowManager.removeView(m_tvContactNameOverlay);
					m_windowManager.removeView(m_tvNoData);
					m_windowManager = null;
				}
				Intent intent = new Intent();
				// Uses the same "order" key that getDataFromIntent reads, carrying the order as a
				// JSON string.
				intent.putExtra("order", orderAsString());
				intent.putExtra("sf_shipping_option_description", m_shippingOptionDesc);
				intent.putExtra("sf_shipping_option_shipping_type", m_shippingOptionType);
				setResult(2141, intent);
				finish();
			}
		}
	};

	/**
	 * The remote fetch starts in onResume rather than here, so it repeats each time the activity
	 * returns to the foreground; the overlays are added on the first resume only.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sf_activity_contact_list);

		m_ctx = this;
		m_activity = this;
		SFActivityUtils.displayHomeAsUp(m_activity);
		SFActivityListApplication.getInstance().addActivity(m_activity);
		SFUiUtils.hideStrick();

		getDataFromIntent();

		m_contactListView = (ExpandableListView) findViewById(R.id.contacts_list);
		m_contactListView.setOnChildClickListener(m_contactChildClickListener);
	}

	@Override
	protected void onResume() {
		// Paired with the unsubscribes in onPause, so this activity listens for contacts and save
		// events only while it is in the foreground.
		SFEventManager.subscribe(m_ctx, SFRemoteContactsEvent.class, m_remoteContactListEvent);
		SFEventManager.subscribe(m_ctx, SFOrderSavedEvent.class, m_orderAddressSavedEventListener);
		// Adds the overlay views once, as onPause does not remove them. Removal happens on back,
		// home, a completed save or destroy.
		if (m_windowManager == null) {
			// The overlay views must exist before any contacts event, because
			// onContactsListCreated writes to m_tvNoData.
			setContactNameOverlay();
		}
		showProgressDialogNonCancelable(getString(R.string.sf_progress_please_wait),
				getString(R.string.sf_progress_contact_list));
		// Runs on every resume, so coming back from another screen reloads the contacts and
		// replaces the adapter.
		SFContactDBManager.asyncGetAllRemoteContacts(getSession());
		super.onResume();
	}

	@Override
	protected void onPause() {
		SFEventManager.unsubscribe(m_ctx, SFRemoteContactsEvent.class, m_remoteContactListEvent);
		SFEventManager.unsubscribe(m_ctx, SFOrderSavedEvent.class, m_orderAddressSavedEventListener);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Removes the views only if no earlier exit path has already done so.
		if (m_windowManager != null) {
			m_windowManager.removeView(m_tvContactNameOverlay);
			m_windowManager.removeView(m_tvNoData);
		}
		m_ctx = null;
		m_activity = null;
		m_windowManager = null;
		super.onDestroy();
	}

	private void getDataFromIntent() {
		Intent intent = getIntent();
		// The "order" extra is one JSON object string. "mrch_ship_options" is an array holding one
		// JSON string per option.
		String order = intent.getStringExtra("order");
		String[] mrchShippingOptions = intent.getStringArrayExtra("mrch_ship_options");

		if (!TextUtils.isEmpty(order)) {
			try {
				// Options are parsed only after the order parses. A JSONException in any option
				// ends the loop, and the options parsed before it are kept.
				m_publisherOrder = PublisherOrder.newFromJSON(new JSONObject(order));
				if (mrchShippingOptions != null) {
					for (String mrchShippingOption : mrchShippingOptions) {
						m_mrchShippingOptions.add(MrchShippingOption.newFromJSON(new JSONObject(mrchShippingOption)));
					}
				}
			} catch (JSONException e) {
				sLogger.error("cannot parse order: " + order);
				sLogger.error("cannot parse order: " + e);
			}
		} else {
			// TODO - activity won't work w/o an order; finish it, bubble up a
			// msg
			showWarningDialog("Order failed", "order not found in intent");
		}
	}

	private void onContactsListCreated() {
		// A new adapter is built on each call and replaces the previous one on the view.
		m_contactListAdapter = new SFContactExpandableListAdapter(m_ctx, m_contacts);
		m_contactListView.setAdapter(m_contactListAdapter);
		m_contactListView.setDivider(null);
		m_contactListView.setGroupIndicator(null);
		if (m_contactListAdapter != null) {
			// Every group is expanded, so all contacts show without tapping their headers.
			for (int i = 0; i < m_contactListAdapter.getGroupCount(); i++) {
				m_contactListView.expandGroup(i);
			}

			// Zero groups shows the no-data text in its overlay view. Otherwise that view is
			// hidden, which clears the message left by an earlier empty load.
			if (m_contactListAdapter.getGroupCount() == 0) {
				m_tvNoData.setVisibility(View.VISIBLE);
				m_tvNoData.setTextColor(getResources().getColor(R.color.sf_button_pressed));
				m_tvNoData.setText(m_activity.getString(R.string.sf_contact_no_record));
				m_tvNoData.setGravity(Gravity.CENTER);
			} else {
				m_tvNoData.setVisibility(View.GONE);
			}
			m_contactListView.setOnScrollListener(m_contactScrollListener);
		} else {
			m_tvNoData.setVisibility(View.VISIBLE);
			m_tvNoData.setTextColor(getResources().getColor(R.color.sf_button_pressed));
			m_tvNoData.setText(m_activity.getString(R.string.sf_contact_no_record));
			m_tvNoData.setGravity(Gravity.CENTER);
		}
	}

	/**
	 * Picks the first available shipping option for the new address and resets the shipping cost
	 * to 0. The description and type are kept for the result intent. With no merchant options the
	 * order is left unchanged. Returns false when none of the options ships to the address.
	 */
	private boolean resetShippingOptions() {
		// Reads back the contact that the click handler has just set on the order.
		PublisherOrderAddress publisherOrderAddress = m_publisherOrder.getShippingAddress();

		if (m_mrchShippingOptions != null && !m_mrchShippingOptions.isEmpty()) {
			SFShippingOptionsAdapter soa = new SFShippingOptionsAdapter(getApplicationContext(), getSession()
					.getAppCredentials().getLocale(), m_mrchShippingOptions, m_mrchId, m_orderQuantity,
					publisherOrderAddress);
			String shipping = m_activity.getString(R.string.sf_order_shipping_opt_no_colon);
			sLogger.debug("getSession().getAppCredentials().getLocale(): " + getSession().getAppCredentials().getLocale());
			sLogger.debug("soa.getAvailableShipOptions().size(): " + soa.getAvailableShipOptions().size());
			if (soa != null && soa.getAvailableShipOptions() != null && !soa.getAvailableShipOptions().isEmpty()) {
				// The first available option wins, in the order the adapter returns them.
				MrchShippingOption item = soa.getAvailableShipOptions().get(0);
				String shippingDescription = item.getDescription();
				// Upper-cases the first character, for example "ground" becomes "Ground". An empty
				// or null description gives an empty type.
				String shippingType = (shippingDescription == null || shippingDescription.length() == 0) ? ""
						: Character.toString(shippingDescription.charAt(0)).toUpperCase()
						+ shippingDescription.substring(1);

				m_publisherOrder.setShippingOption(item.getShippingCode());
				m_publisherOrder.setShipping(0.0f);

				// The description extra holds the delivery estimate for the chosen code, not the
				// option's own description text.
				m_shippingOptionDesc = soa.estimatedDeliveryDays(item.getShippingCode());
				// The type label is the capitalised description followed by the localized shipping
				// label, for example "Ground" followed by that string.
				m_shippingOptionType = shippingType + shipping;
				showProgressDialogNonCancelable(getResources().getString(R.string.sf_progress_please_wait),
						getResources().getString(R.string.sf_progress_update_order));
			} else {
				showErrorAlertDialog();
				return false;
			}
		}
		return true;
	}

	private void showErrorAlertDialog() {
		// The dialog only dismisses itself, leaving the user on the list to pick another contact.
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(R.string.sf_warning_dialog_title);
		alertDialog.setMessage(R.string.sf_error_no_shipping_options)
				.setPositiveButton(getString(R.string.sf_alert_dialog_button_positive),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			// Same cleanup as on back, so a later onDestroy finds m_windowManager null and skips
			// removal.
			if (m_windowManager != null) {
				m_windowManager.removeView(m_tvContactNameOverlay);
				m_windowManager.removeView(m_tvNoData);
				m_windowManager = null;
			}
			finish();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}

	}

	private void setContactNameOverlay() {
		// The no-data view is created here rather than taken from the layout, so it is only usable
		// once this method has run.
		m_tvNoData = new TextView(m_ctx);
		m_tvNoData.setVisibility(View.GONE);

		m_tvContactNameOverlay = (TextView) LayoutInflater.from(m_ctx).inflate(R.layout.sf_contact_pop_overlay, null);
		m_tvContactNameOverlay.setVisibility(View.INVISIBLE);

		// Not focusable and not touchable, so both overlays let input pass through to the list
		// beneath. The translucent format keeps the list visible behind them.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
				PixelFormat.TRANSLUCENT);

		m_windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		m_windowManager.addView(m_tvContactNameOverlay, lp);
		m_windowManager.addView(m_tvNoData, lp);
	}

	// Helper
	private String orderAsString() {
		// Returns an empty string when there is no order or serialization fails, so the caller
		// then receives "" in the "order" extra.
		String orderAsString = "";
		try {
			if (m_publisherOrder != null) {
				orderAsString = m_publisherOrder.toJSON().toString();
			}
		} catch (JSONException e) {
			sLogger.error(e.getMessage());
		}
		return orderAsString;
	}

	private boolean isValidContact(AddressType addressType) {
		boolean isValid = false;
		// Street, city, province and phone are required. Postal code and country may be empty,
		// since a missing country is filled in later from the locale.
		if (addressType != null && !TextUtils.isEmpty(addressType.getStreet1())
				&& !TextUtils.isEmpty(addressType.getCity()) && !TextUtils.isEmpty(addressType.getProvince())
				&& !TextUtils.isEmpty(addressType.getPhone())) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onBackPressed() {
		// Removes the overlays and clears the manager before finishing, so onDestroy does not
		// remove them again.
		if (m_windowManager != null) {
			m_windowManager.removeView(m_tvContactNameOverlay);
			m_windowManager.removeView(m_tvNoData);
			m_windowManager = null;
		}
		finish();
		super.onBackPressed();
	}

}
