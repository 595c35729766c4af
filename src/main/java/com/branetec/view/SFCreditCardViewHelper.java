/*
 * Drives a credit card entry form inside a given ViewGroup: it finds the holder, number, CVV,
 * expiry, issue and postal code fields, shows or hides error labels, and builds a
 * PublisherOrderPaymentInfo from what was typed. displayCreditCardType and addExpiryDate take
 * values shaped like TextWatcher.onTextChanged arguments, so they can react while the user types:
 * they detect the card brand and check MM/YYYY dates against the device clock. Two flags carry
 * state between calls. m_isCardTypeDefined stops re-detection once a brand is set.
 * m_isIssueNmbrRequired, set for MAESTRO and SOLO, opens the issue panel and shapes
 * displayBillingZip.
 */
package com.branetec.view;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrderPaymentInfo;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.ui.SFCVVHelpActivity;
import com.branetec.util.SFCreditCardHelper;
import com.branetec.util.SFCreditCardHelper.CTypeCode;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.BranetecUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * One instance serves one form; most views are looked up once in the constructor, so the ViewGroup
 * must already hold every id used here.
 */
public class SFCreditCardViewHelper {

	/**
	 * Anchored at both ends and allows three or four digits only, so "123" and "1234" pass while
	 * "12", "12a" and "12345" fail; validate() compiles it on every call.
	 */
	public static final String REGEX_CVV2 = "^[0-9]{3,4}$";
	private static final SFLogger sLogger = SFLogger.getInstance(SFCreditCardViewHelper.class.getName());

	/**
	 * Card number length bounds, inclusive, in characters of the field value; a 16-digit number
	 * passes, 11 or 20 characters raise m_cardError in validate() and in the focus listener.
	 */
	private static final int CC_MAX_LENGTH = 19;
	private static final int CC_MIN_LENGTH = 12;
	/**
	 * Used only by the focus listener, which checks length alone; validate() applies REGEX_CVV2,
	 * which also requires digits.
	 */
	private static final int CVV_MIN_LENGTH = 3;
	private static final int CVV_MAX_LENGTH = 4;

	private Context m_context;
	private EditText m_vholderName;
	private EditText m_vcardNum;
	private EditText m_vcvv;
	private TextView m_cvvError;
	private TextView m_cardError;
	private TextView m_expiryDateError;
	private TextView m_issueDateError;
	private EditText m_vIssuerNumber;
	private EditText m_vIssueDate;
	private EditText m_expiryDate;
	/**
	 * Month and year strings split from the expiry field; addExpiryDate sets them when a
	 * seven-character expiry passes validation, and getPaymentInfo overwrites them, with null when
	 * the text cannot be parsed.
	 */
	private String m_expYear;
	private String m_expMonth;

	private EditText m_postalCode;
	private LinearLayout m_issueDateNumber;
	private LinearLayout m_expiryDateLayout;
	private LinearLayout m_postalCodeCvv;
	private Animation m_openView;
	private Animation m_closeView;
	private ViewGroup m_viewGroup;

	/**
	 * Becomes true once handleCardDisplay gets a non-null type code, supported or not; while true,
	 * displayCreditCardType skips detection and only watches for the number being cut back.
	 */
	private boolean m_isCardTypeDefined;
	/**
	 * True for MAESTRO and SOLO; it opens the issue panel and keeps the billing zip row visible.
	 * Only the reset branch of displayCreditCardType clears it.
	 */
	private boolean m_isIssueNmbrRequired;

	/**
	 * Type code names from the sf_supported_creditcards_type string array; a detected brand whose
	 * CTypeCode name is missing here gets the unsupported-type error instead of its logo.
	 */
	private List<String> m_supportedCardTypes = new ArrayList<String>();

	/**
	 * Finds the fields in vg, loads the roll-out and roll-in animations and shows the expiry row.
	 * It registers the same focus listener on both the card number field and the CVV field.
	 */
	public SFCreditCardViewHelper(Context ctx, FragmentManager fragmentManager, ViewGroup vg) {
		m_context = ctx;
		m_viewGroup = vg;
		sLogger.debug("m_isIssueNmbrRequired=" + m_isIssueNmbrRequired);

		// configured list of supported card types
		m_supportedCardTypes = Arrays.asList(ctx.getResources().getStringArray(R.array.sf_supported_creditcards_type));

		m_issueDateNumber = (LinearLayout) vg.findViewById(R.id.issueDateLayout);
		m_openView = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollout);
		m_closeView = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollin);

		m_expiryDateLayout = (LinearLayout) vg.findViewById(R.id.expiryDateLayout);

		m_vholderName = (EditText) vg.findViewById(R.id.billing_name);
		m_vcardNum = (EditText) vg.findViewById(R.id.billing_cardnum);
		m_vcardNum.setOnFocusChangeListener(m_cardNumberOnFocusChanged); // register
		m_expiryDateError = (TextView) vg.findViewById(R.id.sf_error_expiry_date);
		m_issueDateError = (TextView) vg.findViewById(R.id.sf_error_issue_date);
		m_vIssuerNumber = (EditText) vg.findViewById(R.id.billing_issuenum);
		m_cardError = (TextView) vg.findViewById(R.id.sf_error_cc_no);
		m_cvvError = (TextView) vg.findViewById(R.id.sf_error_cvv_code);
		m_vIssuerNumber = (EditText) m_issueDateNumber.findViewById(R.id.billing_issuenum);
		m_vIssueDate = (EditText) m_issueDateNumber.findViewById(R.id.issue_date);
		m_expiryDate = (EditText) m_expiryDateLayout.findViewById(R.id.expiry_date);
		m_vcvv = (EditText) m_expiryDateLayout.findViewById(R.id.billing_cvv);
		m_expiryDateLayout.setVisibility(View.VISIBLE);
		m_expiryDate.setEms(5);

		// The same listener as on the card number, so a focus change on either field rechecks
		// both.
		m_vcvv.setOnFocusChangeListener(m_cardNumberOnFocusChanged); // register

		// launch CVV help screen
		Button cvvHelpBtn = (Button) vg.findViewById(R.id.cvv_help_btn);
		cvvHelpBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Intent cvvCodeHelpIntent = new Intent(m_context, SFCVVHelpActivity.class);
				m_context.startActivity(cvvCodeHelpIntent);
			}
		});
	}

	/**
	 * Attaches the one watcher to all six text fields, so the watcher alone cannot tell which
	 * field changed; addExpiryDate works this out from which date field has focus.
	 */
	public final void addTextChangedListender(TextWatcher tw) {

		m_vholderName.addTextChangedListener(tw);
		m_vcardNum.addTextChangedListener(tw);
		m_vIssueDate.addTextChangedListener(tw);
		m_vIssuerNumber.addTextChangedListener(tw);
		m_expiryDate.addTextChangedListener(tw);
		m_vcvv.addTextChangedListener(tw);
	}

	/*
	 * Method to determine whether the card type has been entered.
	 * Display logo to match the card type. If the applied card type is not
	 * supported raise an error
	 */
	public void displayCreditCardType(int charCount) {
		ImageView cardTypeLogo = (ImageView) m_viewGroup.findViewById(R.id.credit_card_logo);

		// compare card type
		if (!m_isCardTypeDefined) {

			if (!SFUiUtils.isEmpty(m_vcardNum)) {
				String cardNum = SFUiUtils.getValue(m_vcardNum);

				// Detection needs more than four characters, e.g. "41111" is classified; with four
				// or fewer the placeholder logo is shown and the type stays undefined.
				if (cardNum.length() > 4) {

					// The CCType picks both the CTypeCode checked against the supported list and
					// the logo; DINERS and JCB share the placeholder image. A type the switch does
					// not list leaves m_isCardTypeDefined false, so detection runs again on the
					// next call.
					SFCreditCardHelper.CCType cardType = SFCreditCardHelper.getCreditCardType(cardNum);
					sLogger.debug("card type: " + cardType.name());

					switch (cardType) {
					case VISA:
						handleCardDisplay(cardTypeLogo, CTypeCode.VIS, R.drawable.sf_icon_cc_visa);
						break;
					case MASTER:
						handleCardDisplay(cardTypeLogo, CTypeCode.MC, R.drawable.sf_icon_cc_mastercard);
						break;
					case DISCOVER:
						handleCardDisplay(cardTypeLogo, CTypeCode.DSV, R.drawable.sf_icon_cc_discover);
						break;
					case AMEX:
						handleCardDisplay(cardTypeLogo, CTypeCode.AMX, R.drawable.sf_icon_cc_amex);
						break;
					case DINERS:
						handleCardDisplay(cardTypeLogo, CTypeCode.DC, R.drawable.sf_icon_cc_placeholder);
						break;
					case JCB:
						handleCardDisplay(cardTypeLogo, CTypeCode.JCB, R.drawable.sf_icon_cc_placeholder);
						break;
					case CARTEBLUE:
						handleCardDisplay(cardTypeLogo, CTypeCode.CB, R.drawable.sf_icon_cc_cartebleue);
						break;
					case MAESTRO:
						// Set before handleCardDisplay so that it can open the issue panel when
						// the card is supported.
						m_isIssueNmbrRequired = true;
						handleCardDisplay(cardTypeLogo, CTypeCode.MAE, R.drawable.sf_icon_cc_maestro);
						break;
					case SOLO:
						m_isIssueNmbrRequired = true;
						handleCardDisplay(cardTypeLogo, CTypeCode.SOL, R.drawable.sf_icon_cc_solo);
						break;
					default:
						break;
					}
				} else {
					handleCardDisplay(cardTypeLogo, null, R.drawable.sf_icon_cc_placeholder);
				}
			}
		} else {
			// Once a type is defined, only calls made while the number field has focus do
			// anything, and charCount is taken as the caller passes it.
			if (m_vcardNum.isFocused()) {
				// Below four, both flags are cleared, the card error is hidden, the issue panel is
				// rolled in if it is on screen, and the placeholder returns; the next call then
				// detects the type again.
				if (charCount < 4) {
					m_isCardTypeDefined = false;
					m_isIssueNmbrRequired = false;

					sLogger.debug("attempting to change logo to default");
					if (m_cardError.isEnabled()) {
						m_cardError.setVisibility(View.GONE);
					}
					// The flag was just cleared, so this hides the panel whenever it is on screen.
					if (!m_isIssueNmbrRequired && m_issueDateNumber.isShown()) {
						sLogger.debug("hiding Issue No.");
						hideView();
					}

					handleCardDisplay(cardTypeLogo, null, R.drawable.sf_icon_cc_placeholder);
				} else if (charCount > 4) {
					if (charCount < CC_MIN_LENGTH) {
						if (m_cardError.isEnabled()) {
							m_cardError.setVisibility(View.GONE);
						}
					}
				}
			}
		}
	}

	/**
	 * A non-null code marks the type as defined even when it is unsupported, so the unsupported
	 * error stays until the reset branch runs. For a supported code the issue panel opens first if
	 * required, then the logo is set; a null code only shows graphicId.
	 */
	private void handleCardDisplay(ImageView cardLogo, CTypeCode cardTypeCode, int graphicId) {
		if (cardTypeCode != null) {
			m_isCardTypeDefined = true;
			if (isCardSupported(cardTypeCode)) {
				if (m_isIssueNmbrRequired) {
					showView();
				}
				cardLogo.refreshDrawableState();
				cardLogo.setImageResource(graphicId);
			} else {
				m_cardError.setVisibility(View.VISIBLE);
				m_cardError.setText(m_context.getResources().getString(R.string.sf_error_unsupported_cc_type));
			}
		} else {
			cardLogo.refreshDrawableState();
			cardLogo.setImageResource(graphicId);
		}
	}

	private boolean isCardSupported(CTypeCode cardType) {
		// Compares the enum constant name, e.g. VIS or MC, with the configured strings, so the
		// array entries must use exactly those names.
		return m_supportedCardTypes.contains(cardType.name());
	}

	/**
	 * Checks the date entered in the focused expiry or issue date field in
	 * the format MM/YYYY, appending the slash after the month.
	 * 
	 * @param start
	 *            cursor position
	 * @param before
	 * @param count
	 *            number of characters entered
	 */
	public void addExpiryDate(int start, int before, int count) {

		EditText dateField = null;
		boolean isIssueDate = false;
		// The issue date is checked first; with neither date field focused, the final branch
		// instead looks at unfocused fields for incomplete dates.
		if (m_vIssueDate.isFocused()) {
			dateField = m_vIssueDate;
			isIssueDate = true;
		} else if (m_expiryDate.isFocused()) {
			dateField = m_expiryDate;
		}
		if (dateField != null) {

			if (!SFUiUtils.isEmpty(dateField)) {
				String dateEntry = SFUiUtils.getValue(dateField);
				sLogger.debug("dateEntry: " + dateEntry);

				// At cursor position 0 nothing is validated, and an issue date error on screen is
				// cleared.
				if (start != 0) {
					if (!SFUiUtils.isEmpty(dateField)) {
						String dateFieldValue = SFUiUtils.getValue(dateField);
						sLogger.debug("dateField value: " + dateFieldValue);
						// Parsed before the length check, so the value is only used when the text
						// is the two month digits, e.g. "07" gives 7.
						int enteredMonth = SFUiUtils.stringToInt(dateFieldValue);
						// With two characters the month must lie in 1 to 12; "13" or "00" shows
						// the error for this field.
						if (dateEntry.length() == 2) {

							if (enteredMonth <= 12 && enteredMonth >= 1) {

								hideDateError();

								// Add slash
								if (count == 1 && start == 1 && before == 0) {
									dateField.append("/");
								}
							} else {
								sLogger.debug("month range error detected");
								displayDateError(dateField);
							}
						} else if (dateEntry.length() == 7) {
							Map<String, String> expiryDateMap = parseExpiryDate(dateEntry);

							// Null when the seven characters hold no slash; then no error label is
							// shown or hidden.
							if (expiryDateMap != null) {
								String expiryMonth = expiryDateMap.get("month");
								String expiryYear = expiryDateMap.get("year");

								if (validateCardDate(isIssueDate, expiryMonth, expiryYear)) {

									if (!isIssueDate) {
										m_expMonth = expiryMonth;
										m_expYear = expiryYear;
									}
									sLogger.debug("date successfully validated");
									hideDateError();
								} else {
									sLogger.debug("date validation failed");
									displayDateError(dateField);
								}
							}
						}
					}
				} else {
					if (m_issueDateError.isShown()) {
						sLogger.debug("hiding date error 1");
						hideDateError();
					}
				}
			}
		} else {
			// Neither date field is focused. An expiry field holding 1 to 6 characters, e.g.
			// "07/20", is flagged as incomplete; the issue date is checked only when the expiry
			// field is empty.
			sLogger.debug("dateField is null");

			if (!SFUiUtils.isEmpty(m_expiryDate) && !m_expiryDate.isFocused()) {
				int length = SFUiUtils.getValue(m_expiryDate).length();
				if (length > 0 && length < 7) {
					displayDateError(m_expiryDate);
				}
			} else if (!SFUiUtils.isEmpty(m_vIssueDate) && !m_vIssueDate.isFocused()) {
				int length = SFUiUtils.getValue(m_vIssueDate).length();
				if (length > 0 && length < 7) {
					displayDateError(m_vIssueDate);
				}
			}
		}
	}

	/**
	 * Chooses the label by comparing view ids, so any field other than the issue date shows the
	 * expiry error.
	 */
	private void displayDateError(EditText errorField) {
		if (errorField.getId() == m_vIssueDate.getId()) {
			m_issueDateError.setVisibility(View.VISIBLE);
		} else {
			m_expiryDateError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Hides at most one label per call, the issue date error first if it is on screen.
	 */
	private void hideDateError() {
		if (m_issueDateError.isShown()) {
			m_issueDateError.setVisibility(View.GONE);
		} else if (m_expiryDateError.isShown()) {
			m_expiryDateError.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows or hides the billing zip layout.
	 * 
	 * @param postalCodeRequired
	 *            if true shows the zip code; otherwise the layout is shown
	 *            without the zip field when an issue number is required, or
	 *            hidden
	 * @param postalCode
	 *            the postal code to be populated in the UI. Only applicable if
	 *            postalCodeRequired is true
	 */
	public void displayBillingZip(boolean postalCodeRequired, String postalCode) {
		// The row and zip field are looked up again on each call. m_isIssueNmbrRequired comes from
		// displayCreditCardType, so when no zip is required the result depends on whether card
		// detection has already run.
		m_postalCodeCvv = (LinearLayout) m_viewGroup.findViewById(R.id.billingZipLayout);
		m_postalCode = (EditText) m_postalCodeCvv.findViewById(R.id.billing_zip);
		if (postalCodeRequired) {
			m_postalCodeCvv.setVisibility(View.VISIBLE);
			m_postalCode.setText(postalCode);
		} else if (m_isIssueNmbrRequired) {
			m_postalCodeCvv.setVisibility(View.VISIBLE);
			m_postalCode.setVisibility(View.GONE);
		} else {
			m_postalCodeCvv.setVisibility(View.GONE);
		}
	}

	/**
	 * Checks the number length, the CVV pattern and both dates when they are filled, and shows
	 * each error label. It returns false if any check failed. An empty date field is not checked,
	 * so an empty expiry passes here.
	 */
	public final boolean validate() {
		boolean isValid = true;
		List<View> errFields = new ArrayList<View>();

		/** credit card no. */
		if (SFUiUtils.getValue(m_vcardNum).length() > CC_MAX_LENGTH || SFUiUtils.getValue(m_vcardNum).length() < CC_MIN_LENGTH) {

			errFields.add(m_vcardNum);
			m_cardError.setVisibility(View.VISIBLE);
		}

		/** security code */
		String cvv = SFUiUtils.getValue(m_vcvv);
		Pattern pcvv = Pattern.compile(REGEX_CVV2);
		if (!pcvv.matcher(cvv).matches()) {

			sLogger.debug("adding cvv code field");
			errFields.add(m_vcvv);
			// Focus moves to the CVV and its error shows only when the number passed; with both
			// wrong, only the card error label is shown.
			if (!errFields.contains(m_vcardNum)) {

				m_vcvv.setFocusable(true);
				m_vcvv.requestFocus();

				m_cvvError.setVisibility(View.VISIBLE);
				sLogger.debug("invalid cvv code");
			}
		}

		/** validate expiry date */
		if (!SFUiUtils.isEmpty(m_expiryDate)) {
			// parseExpiryDate gives null for any text that is not seven characters with a slash,
			// and verifyDate then returns the field, so e.g. "7/2030" counts as invalid.
			if (verifyDate(false, m_expiryDate, parseExpiryDate(SFUiUtils.getValue(m_expiryDate))) != null) {

				errFields.add(m_expiryDate);

				m_expiryDateError.setVisibility(View.VISIBLE);
				sLogger.debug("invalid expiry date");
			} else {
				m_expiryDateError.setVisibility(View.GONE);
			}
		}

		/** validate issue date */
		if (!SFUiUtils.isEmpty(m_vIssueDate)) {

			if (verifyDate(true, m_vIssueDate, parseExpiryDate(SFUiUtils.getValue(m_vIssueDate))) != null) {

				errFields.add(m_vIssueDate);
				m_issueDateError.setVisibility(View.VISIBLE);
				sLogger.debug("invalid issue date");
			} else {
				m_issueDateError.setVisibility(View.GONE);
			}
		}

		if (errFields.size() != 0) {
			isValid = false;
		}

		return isValid;
	}

	/**
	 * Helper method for validate().
	 * 
	 * @param isIssueDate
	 * @param dateField
	 * @param date
	 * @return the date field if the date is invalid, otherwise null
	 */
	private EditText verifyDate(boolean isIssueDate, EditText dateField, Map<String, String> date) {

		// Returns the field unless the date parses and passes validateCardDate, in which case it
		// returns null; a null map therefore means invalid. The "00" and "0000" defaults cannot
		// arise from parseExpiryDate, which always fills both keys.
		if (date != null) {
			String month, year;

			if (date.containsKey("month")) {
				month = date.get("month");
			} else {
				month = "00";
			}

			if (date.containsKey("year")) {
				year = date.get("year");
			} else {
				year = "0000";
			}

			sLogger.debug("verifyDate - month: " + month);
			sLogger.debug("verifyDate - year: " + year);

			if (!validateCardDate(isIssueDate, month, year)) {
				sLogger.debug("invalid expiry month/year: " + month + "/" + year);
			} else {
				sLogger.debug("date validation passed");
				dateField = null;
			}
		}
		return dateField;
	}

	public final void setPaymentInfo(PublisherOrderPaymentInfo payinfo) {

		if (payinfo == null) {
			clearFields();
		} else {
			populatePaymentInfo(payinfo);
		}
	}

	/**
	 * Only the holder name, number and CVV are copied into the form; expiry, issue data and zip
	 * keep their current text.
	 */
	private final void populatePaymentInfo(PublisherOrderPaymentInfo payinfo) {

		m_vholderName.setText(payinfo.getCardHolderName());
		m_vcardNum.setText(payinfo.getCardNumber());
		m_vcvv.setText(payinfo.getCvv2());
	}

	private final void clearFields() {
	}

	/**
	 * Return payment information filled in by the user. LinearLayout
	 * m_expiryDateLayout holds the expiry date field while LinearLayout
	 * m_issueDateNumber holds the issue date number. The issue number is only
	 * taken when the issue layout is shown and filled in.
	 * 
	 * @return the user entered payment information
	 * @see PublisherOrderPaymentInfo
	 * @see SFCreditCardHelper
	 */
	public final PublisherOrderPaymentInfo getPaymentInfo() {
		PublisherOrderPaymentInfo payinfo = new PublisherOrderPaymentInfo();
		payinfo.setCardHolderName(SFUiUtils.getValue(m_vholderName));
		payinfo.setCardNumber(SFUiUtils.getValue(m_vcardNum));
		payinfo.setCvv2(SFUiUtils.getValue(m_vcvv));

		// This uses the current expiry field text. If it cannot be parsed, both parts are null
		// and the string becomes "null/null".
		Map<String, String> expiry = parseExpiryDate(SFUiUtils.getValue(m_expiryDate));
		m_expMonth = expiry != null ? expiry.get("month") : null;
		m_expYear = expiry != null ? expiry.get("year") : null;
		payinfo.setExpiration(m_expMonth + "/" + m_expYear);

		// The issue number is sent only when the issue panel is on screen and its number field is
		// not empty; otherwise "-1" is stored. When it is taken, the expiry row is hidden, the
		// panel's open animation runs again and the issue fields are looked up anew.
		if (m_issueDateNumber.isShown() && !BranetecUtils.isEmpty(m_vIssuerNumber.getText().toString())) {
			m_expiryDateLayout.setVisibility(View.GONE);
			showView();
			m_vIssuerNumber = (EditText) m_issueDateNumber.findViewById(R.id.billing_issuenum);
			m_vIssueDate = (EditText) m_issueDateNumber.findViewById(R.id.issue_date);

			payinfo.setIssueNumber(SFUiUtils.getValue(m_vIssuerNumber));
		} else {
			payinfo.setIssueNumber("-1");
		}

		// The type comes from the number itself, not from the logo shown in the UI.
		setCardType(payinfo);

		return payinfo;
	}

	/**
	 * Only the holder name, number and CVV are required, and only for being non-empty, not for
	 * being valid; a non-empty CVV also hides the CVV error. A null view reference is skipped and
	 * counts as filled.
	 */
	public final boolean isFilled() {
		boolean result = false;

		if (m_vholderName != null) {
			if (SFUiUtils.isEmpty(m_vholderName)) {
				return result;
			}
		}
		if (m_vcardNum != null) {
			if (SFUiUtils.isEmpty(m_vcardNum)) {
				return result;
			}
		}
		if (m_vcvv != null) {
			if (SFUiUtils.isEmpty(m_vcvv)) {
				return result;
			} else {
				m_cvvError.setVisibility(View.GONE);
			}
		}
		result = true;
		return result;
	}

	/**
	 * Maps server error keys to fields. Each matching field takes focus and shows its label, so
	 * when several match, the last in the order CVV, number, expiry, issue keeps focus. The CVV
	 * error is held back while the card error shows, and the issue error needs the issue date
	 * field on screen.
	 */
	public void mapErrors(SFServerRestErrorException ree) {
		if (ree.hasError("cccvv2")) {
			if (!m_cardError.isShown()) {
				m_vcvv.setFocusable(true);
				m_vcvv.requestFocus();
				m_vcvv.setCursorVisible(true);
				m_cvvError.setVisibility(View.VISIBLE);
			}
		}

		if (ree.hasError("ccnumber")) {

			m_vcardNum.setFocusable(true);
			m_vcardNum.requestFocus();
			m_vcardNum.setCursorVisible(true);
			m_cardError.setVisibility(View.VISIBLE);
		}

		if (ree.hasError("ccexpirationmonth") || ree.hasError("ccexpirationyear")) {

			m_expiryDate.setFocusable(true);
			m_expiryDate.requestFocus();
			m_expiryDate.setCursorVisible(true);
			m_expiryDateError.setVisibility(View.VISIBLE);
		}
		if (ree.hasError("issuenumber") && m_vIssueDate.isShown()) {

			m_vIssueDate.setFocusable(true);
			m_vIssueDate.requestFocus();
			m_vIssueDate.setCursorVisible(true);
			m_issueDateError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Uses getCardTypeCode on the raw number without consulting the supported list, so a
	 * recognised but unsupported brand still gets its type name. An unknown number shows the card
	 * error and sets no type on the bean.
	 */
	private final void setCardType(PublisherOrderPaymentInfo pinfo) {
		String cardnum = pinfo.getCardNumber();
		CTypeCode cardType = SFCreditCardHelper.getCardTypeCode(cardnum);
		if (cardType != null) {
			pinfo.setCardType(cardType.name());
		} else {
			m_cardError.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Validates the entered date against the current month and year of the
	 * device. An issue date must not lie in the future, an expiry date must
	 * not lie in the past.
	 * 
	 * @param isIssueDate
	 * @param month
	 * @param year
	 * @return true if the date is valid
	 */
	private boolean validateCardDate(boolean isIssueDate, String month, String year) {
		// Compares the year first, then the month within the same year. With the device in month
		// 5: an issue date in month 6 of this year, or any later year, fails, while month 5 or
		// earlier passes. An expiry in month 4 of this year, or any earlier year, fails, while
		// month 5 passes.
		boolean isValid = true;

		int selectedMonth = SFUiUtils.stringToInt(month);
		int selectedYear = SFUiUtils.stringToInt(year);
		int currentMonth = getCurrentMonth();
		int currentYear = getCurrentYear();

		if (isIssueDate) {
			if (selectedYear >= currentYear) {
				if (selectedYear > currentYear) {
					isValid = false;
				} else if (selectedMonth > currentMonth) {
					isValid = false;
				}
			}
		} else {
			if (selectedYear <= currentYear) {
				if (selectedYear < currentYear) {
					isValid = false;
				} else if (selectedMonth < currentMonth) {
					isValid = false;
				}
			}
		}

		return isValid;
	}

	private Map<String, String> parseExpiryDate(String expDate) {
		// Only seven characters that contain a slash are split, e.g. "07/2030" gives month "07"
		// and year "2030"; anything else returns null. A trailing slash, as in "072030/", leaves
		// one part, so entry[1] throws and the catch logs and returns null.
		Map<String, String> dateOut = new HashMap<String, String>();
		if (expDate.length() == 7 && expDate.contains("/")) {

			try {
				String[] entry = expDate.split("/");

				dateOut.put("month", entry[0]);
				dateOut.put("year", entry[1]);
				return dateOut;

			} catch (Exception e) {
				sLogger.error("failed to parse expiry date: " + expDate);
			}
		}
		return null;
	}

	private static int getCurrentMonth() {
		// Time.month counts from 0, so 1 is added to match the 1 to 12 months that users type.
		return getDeviceCurrentDate().month + 1;
	}

	private static int getCurrentYear() {
		return getDeviceCurrentDate().year;
	}

	/** return the current date set on the device */
	private static Time getDeviceCurrentDate() {
		// A new Time set to the device clock in the default time zone; month and year each call
		// this separately, so each gets its own instance.
		Time t= new Time();
		t.setToNow();
		return t;
	}

	public void setPayeeName(String name) {
		m_vholderName.setText(name);
	}

	/** method to animate the opening of the issue date layout */
	private void showView() {
		// A new roll-out animation is loaded on each call; its start callback makes the panel
		// visible unless it is already on screen.
		final Animation animated = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollout);
		animated.start();
		animated.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				sLogger.debug("showView - onAnimationStart");
				if (!m_issueDateNumber.isShown()) {
					m_issueDateNumber.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// do nothing
			}
		});

		m_issueDateNumber.setAnimation(animated);
	}

	/** method to animate the closing of the issue date layout */
	private void hideView() {
		// On the roll-in's end the issue date and number are cleared before the panel is hidden,
		// so getPaymentInfo does not pick up issue data for a card that no longer needs it.
		final Animation animated = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollin);
		animated.start();

		animated.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				// do nothing
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				sLogger.debug("hideView - onAnimationEnd");
				m_vIssueDate.setText("");
				m_vIssuerNumber.setText("");
				if (m_issueDateNumber.isShown()) {
					m_issueDateNumber.setVisibility(View.GONE);
				}
			}
		});

		m_issueDateNumber.setAnimation(animated);
	}

	/**
	 * One listener for both fields; it checks both on every focus change, whichever view fired. A
	 * non-empty number outside 12 to 19 characters shows the card error once the number field has
	 * lost focus, e.g. "123456". A CVV outside 3 to 4 characters shows its error after the CVV
	 * loses focus, and gaining CVV focus hides that error; the card error is never hidden here.
	 */
	private OnFocusChangeListener m_cardNumberOnFocusChanged = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			if (m_vcardNum != null) {
				if (!SFUiUtils.isEmpty(m_vcardNum)) {
					if (!m_vcardNum.hasFocus() && (SFUiUtils.getValue(m_vcardNum).length() > CC_MAX_LENGTH || SFUiUtils.getValue(m_vcardNum).length() < CC_MIN_LENGTH)) {
						m_cardError.setVisibility(View.VISIBLE);
					}
				}
			}

			if (m_vcvv != null) {
				if (!SFUiUtils.isEmpty(m_vcvv)) {

					if (!m_vcvv.hasFocus()) {
						if (SFUiUtils.getValue(m_vcvv).length() > CVV_MAX_LENGTH || SFUiUtils.getValue(m_vcvv).length() < CVV_MIN_LENGTH) {
							m_cvvError.setVisibility(View.VISIBLE);
						}
					} else {
						m_cvvError.setVisibility(View.GONE);
					}
				}
			}
		}
	};
}
