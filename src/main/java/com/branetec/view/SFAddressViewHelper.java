/*
 * Binds the address form widgets found in a given view group and moves address data between them
 * and a PublisherOrderAddress. The selected country code drives resource lookups:
 * updateProviencesForACountry and validate switch the resources' locale to that country and read
 * its province list, postal-code input type, length, required flags and regex, then switch back to
 * the current locale. When a postal code of the expected length is entered, a Geocoder lookup
 * fills in empty city and province fields. The province maps filled by buildProvinceAutoComplete
 * are shared by getAddress and populateAddress to convert between shown text and stored values.
 * The second constructor binds only street and postal-code views, so methods that touch the city,
 * province or country views need the first one.
 */
package com.branetec.view;

import android.app.FragmentManager;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.branetec.R;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.internal.exception.SFServerRestErrorException;
import com.branetec.util.SFCustomDialog;
import com.branetec.util.SFLogger;
import com.branetec.util.SFUiUtils;
import com.branetec.util.BranetecUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public class SFAddressViewHelper {
    
    private static final SFLogger sLogger = SFLogger.getInstance(SFAddressViewHelper.class.getName());
    private Context m_context;
    private EditText m_etStreet, m_etStreet2, m_etStreet3, m_etZip, m_vcity;
    private TextView m_vcountry; 
    private AutoCompleteTextView m_vprovinceTxt;
    private TextView m_zipError;
    /**
     * Each province resource entry is split at its first "@"; this map goes from the left part to
     * the right part, and m_statesCodesWithName goes from right to left. Only right parts fill the
     * dropdown, so an entry "left@right" shows "right" and getAddress stores "left".
     */
    private Map<String, String> m_statesNamesWithCode = new HashMap<String, String>();
    private Map<String, String> m_statesCodesWithName = new HashMap<String, String>();
    /**
     * Filled from the country resource array with the same split as the province maps, and never
     * cleared, so repeated builds overwrite equal keys.
     */
    private Map<String, String> m_countriesNamesWithCode = new HashMap<String, String>();
    private Map<String, String> m_countriesCodesWithName = new HashMap<String, String>();
    /**
     * m_originalZipCode holds the last postal code passed to the geocoder check; it stays null
     * until the first lookup, and clearFields only clears when it is still null.
     */
    private String m_countrySelected, m_originalZipCode;
    private Locale m_curLocale;
    /**
     * Parsed from the sf_postal_code_min_length string, so a non-numeric value throws
     * NumberFormatException. invokeGeoCoder uses it as the exact length that starts a lookup.
     */
    private int m_maxZipLength;
    private String[] m_countriesNameForAdapater;
    /**
     * Set on each updateProviencesForACountry from the selected country's resources and read by
     * isFilled.
     */
    private boolean isProvinceRequired = false;
    /**
     * While false, the second street field is the one isFilled requires and the one
     * populateAddress fills with street1 when street2 is null.
     */
    private boolean m_isStreet1Required = false;
    
    public SFAddressViewHelper(Context ctx, Locale curLocale, final FragmentManager fragmentManager, final boolean isBilling, ViewGroup vg) {
        this.m_curLocale = curLocale; 
        this.m_context = ctx;
        // Read under the current locale here; updateProviencesForACountry replaces it with the
        // selected country's value a few steps later.
        this.m_maxZipLength = Integer.parseInt(m_context.getResources().getString(R.string.sf_postal_code_min_length));
        boolean isStreet2Required = m_context.getResources().getBoolean(R.bool.sf_address_street2_required);
        sLogger.debug("zip code max length: " + m_maxZipLength);
        // set country
        m_countrySelected = m_curLocale.getCountry();
        // reference the needed views
        m_vprovinceTxt = (AutoCompleteTextView)vg.findViewById(R.id.address_province_txt);
        // All views must be bound before setPostcodeInputType and updateProviencesForACountry run,
        // since they use m_etZip, m_vprovinceTxt and the visibility of m_vcity.
        m_etStreet = (EditText)vg.findViewById(R.id.address_street1);
        m_etStreet2 = (EditText)vg.findViewById(R.id.address_street2);
        if (isStreet2Required){
            showView(m_etStreet2);
        }else{
            hideView(m_etStreet2);
        }
        m_etStreet3 = (EditText)vg.findViewById(R.id.address_street3);
        m_vcity = (EditText)vg.findViewById(R.id.address_city);
        m_etZip = (EditText)vg.findViewById(R.id.address_postalcode);
        m_vcountry = (TextView)vg.findViewById(R.id.i18n_select_country);
        m_zipError = (TextView)vg.findViewById(R.id.sf_error_billng_zip);

        // These focus listeners are replaced if addFocusChangeListener is called later, because a
        // view keeps only one focus listener.
        m_etStreet.setOnKeyListener(m_streetAndZipKeyListener);
        m_etStreet.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);
        m_etStreet2.setOnKeyListener(m_streetAndZipKeyListener);
        m_etStreet2.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);
        m_etZip.setOnKeyListener(m_streetAndZipKeyListener);
        m_etZip.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);
        setPostcodeInputType();

        // Loads provinces, postal-code type, province rule and postal-code length for the initial
        // country under that country's resources.
        updateProviencesForACountry();
        
        //set up international support
        LinearLayout i18nShipping = (LinearLayout)vg.findViewById(R.id.international_shipment);
        // Hidden first and shown below only for a shipping form when international shipping is
        // enabled in resources.
        hideView(i18nShipping);

        // Rebuilds the province list again, now that updateProviencesForACountry has restored the
        // current locale's resources.
        buildProvinceAutoComplete();
        //setting up for i18n support
        if (!isBilling && m_context.getResources().getBoolean(R.bool.sf_is_i18n_shipping_support)){
            showView(i18nShipping);
            i18nShipping.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fills m_countriesNameForAdapater before the dialog opens, since
                    // updateSpinner reads it by position; it also resets m_countrySelected to the
                    // locale's country through checkToEnableCountry.
                    buildSupporedCountryList();
                    SFCustomDialog countryDialog = new SFCustomDialog();
                    sLogger.debug("invoking country dialog...");
                    Bundle args = new Bundle(); 
                    args.putInt("titleResourceId", R.string.sf_register_prompt_county);
                    args.putInt("dialogLayoutResourceId", R.layout.sf_dialog_quantity_select);
                    args.putInt("tabletDialogWidthResourceId", R.integer.dialog_select_quantity_width_in_dp);
                    args.putInt("tabletDialogHeightResourceId", R.integer.dialog_select_quantity_height_in_dp);
                    args.putString("dialogType", "country");
                    countryDialog.setArguments(args); 
                    countryDialog.show(fragmentManager,"Select country");
                }               
            });
        }//end of i18n support
    }

    /**
     * Leaves m_vcity, m_vprovinceTxt and m_vcountry null and m_maxZipLength at zero.
     */
    public SFAddressViewHelper(Context ctx, Locale curLocale, ViewGroup vg) {
           this.m_context = ctx;
           this.m_curLocale = curLocale;
           m_etStreet = (EditText) vg.findViewById(R.id.sf_et_shipping_street);
           m_etStreet2 = (EditText) vg.findViewById(R.id.sf_et_shipping_street2);        
           m_etStreet3 = (EditText) vg.findViewById(R.id.sf_et_shipping_street3);
           
           boolean displayStreetOption = m_context.getResources().getBoolean(R.bool.sf_address_street2_required); 
           if(displayStreetOption) {
               showView(m_etStreet2); 
           }else{
               hideView(m_etStreet2);
           }
           m_etStreet.setOnKeyListener(m_streetAndZipKeyListener);
           m_etStreet.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);
           m_etStreet2.setOnKeyListener(m_streetAndZipKeyListener);
           m_etStreet2.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);

           m_etZip = (EditText)vg.findViewById(R.id.sf_et_shipping_zip);
           m_zipError = (TextView)vg.findViewById(R.id.sf_tv_shipping_zip_error);
           m_countrySelected = m_curLocale.getCountry();
           // This constructor always uses a numeric postal code and never calls setPostcodeInputType.
           // It sets no country, city or province views: the country is the locale's, and isFilled
           // skips the city and province checks.
           m_etZip.setInputType(InputType.TYPE_CLASS_NUMBER);
           m_etZip.setOnKeyListener(m_streetAndZipKeyListener);
           m_etZip.setOnFocusChangeListener(m_streetAndZipFocusChangeListener);
    }   
    
    /**
     * Runs on both key press and release, since the action is not checked. Returning false lets
     * the key event go on to the view's default handling.
     */
    View.OnKeyListener m_streetAndZipKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            sLogger.info("onKey keyCode:" + keyCode);
            switch (keyCode) {
            // Moving down jumps focus to the postal code and reveals the second street line.
            case KeyEvent.KEYCODE_DPAD_DOWN : 
                m_etZip.requestFocus();
                m_etStreet2.setVisibility(View.VISIBLE);
                break;
            case KeyEvent.KEYCODE_DPAD_UP : 
                m_etStreet.requestFocus();
                break;
            }
            return false;
        }
    };

    /**
     * hasFocus is not checked, so the next street line is revealed both when a field gains focus
     * and when it loses it. The cast holds because this listener is only set on EditText fields.
     */
    View.OnFocusChangeListener m_streetAndZipFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText textField = (EditText)v;
            sLogger.debug("onClick event detected, textField: " + textField.getHint());
            if(v.getId()== m_etStreet.getId()) {
                    m_etStreet2.setVisibility(View.VISIBLE);                
            } else if(v.getId() == m_etStreet2.getId()) {
                m_etStreet3.setVisibility(View.VISIBLE);          
            } else if (v.getId() == m_etZip.getId()) {
                sLogger.debug("postal code selected");
            }
        }
    };    
    
    /**
     * Builds the list of supported country names and the name/code lookup maps.
     */
    void buildSupporedCountryList(){
        // An entry without "@" gives a one-element array, so tmp[1] below throws
        // ArrayIndexOutOfBoundsException.
        String[] countriesAry = checkToEnableCountry();
        m_countriesNameForAdapater = new String[countriesAry.length];
        int index = 0;
        for (String s : countriesAry) {
            String [] tmp = s.split("@", 2);
            m_countriesCodesWithName.put(tmp[1], tmp[0]);
            m_countriesNamesWithCode.put(tmp[0], tmp[1]);
            // The array holds the right part of each entry, in resource order, so its index
            // matches the position passed to updateSpinner.
            m_countriesNameForAdapater[index++] = tmp[1];
        }
    }
    
    String[] checkToEnableCountry(){
        String[] countriesAry = m_context.getResources().getStringArray(R.array.sf_country_array_with_code);
        // Each call resets the selection to the locale's country, dropping any earlier choice from
        // updateSpinner.
        m_countrySelected = m_curLocale.getCountry();
        // the country selector is only shown if international shipping is supported
        boolean isInternationalSupport = m_context.getResources().getBoolean(R.bool.sf_is_i18n_shipping_support);
        if(isInternationalSupport) {
            showView(m_vcountry);
        }else{
            hideView(m_vcountry); 
        }
        updateProviencesForACountry();
        return countriesAry;
    }

    void updateProviencesForACountry(){
        sLogger.debug("m_countrySelected: " + m_countrySelected);
        // Between this switch and the one at the end, every resource read comes from the selected
        // country's resource folders: province list, postal-code input type, province rule and
        // postal-code length.
        BranetecUtils.changeLocale(BranetecUtils.getLocaleForBranetecCountryCode(m_curLocale, m_countrySelected), m_context.getResources());
         
        // m_vprovinceTxt must already be bound; with the second constructor it is null.
        buildProvinceAutoComplete();
        setPostcodeInputType();               
        if (m_context.getResources().getBoolean(R.bool.sf_is_province_required)){
            isProvinceRequired = true;
        } else{
            isProvinceRequired = false;
            // When the province is not required, any typed or guessed province is cleared and the
            // hint is reset.
            m_vprovinceTxt.setText("");
            m_vprovinceTxt.setHint(R.string.sf_address_hint_province);
        }
        m_maxZipLength = Integer.parseInt(m_context.getResources().getString(R.string.sf_postal_code_min_length));
        // Restores the current locale so the rest of the screen reads its own resources again.
        BranetecUtils.changeLocale(m_curLocale, m_context.getResources());
        sLogger.debug("updateProviencesForACountry() - zip length: " + m_maxZipLength);
    }
    
    void setPostcodeInputType() {
        // set zip input type
        m_etZip.setHint(m_context.getResources().getString(R.string.sf_address_hint_postalcode));           
        // Numeric codes get a number keypad; all others get a text keyboard that capitalizes
        // characters.
        if (m_context.getResources().getBoolean(R.bool.sf_is_postalcode_type_numeric)) {
            sLogger.debug("the postal code is numeric");
            m_etZip.setInputType(InputType.TYPE_CLASS_NUMBER);                
        } else {
            sLogger.debug("the postal code is alphanumeric");
            m_etZip.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        }
    } 
    
    void buildProvinceAutoComplete() {
        //if there is no default autocomplete for provice, do not build the autocomplete list.
        String[] statesAry = m_context.getResources().getStringArray(R.array.sf_province);
        // Sized to the resource array, so it has no empty slots when every entry contains "@".
        String [] m_stateNameForAdapater = new String[statesAry.length];
        if (statesAry.length >0){
            // The maps are cleared only when a new list exists; with an empty array they keep the
            // previous country's entries.
            m_statesNamesWithCode.clear();
            m_statesCodesWithName.clear();
            //get state names for this locale
            int index = 0;
            for (String s : statesAry) {
                String [] tmp = s.split("@", 2);
                m_statesCodesWithName.put(tmp[1], tmp[0]);
                m_statesNamesWithCode.put(tmp[0], tmp[1]);
                m_stateNameForAdapater[index++] = tmp[1];
            }
            sLogger.debug("stateaNmeForAdapater: "+ BranetecUtils.arrayToString(m_stateNameForAdapater)); 
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, android.R.layout.simple_dropdown_item_1line, m_stateNameForAdapater);
            m_vprovinceTxt.setAdapter(adapter);
            // the province field is shown together with the city field
            if (m_vcity.getVisibility() == View.VISIBLE) {
                m_vprovinceTxt.setVisibility(View.VISIBLE);
            }
        } else{
            // A country with no province list hides the field, so isFilled treats the province as
            // filled.
            m_vprovinceTxt.setVisibility(View.GONE);
        }
        
    }
    /**
     * Add TextWatcher for fields to activity.
     * 
     * @param tw Callback listener
     */
    public void addTextChangedListender(TextWatcher tw) {
        // City and province fields are not watched, only the street lines and postal code.
        m_etStreet.addTextChangedListener(tw);
        m_etStreet2.addTextChangedListener(tw);
        m_etStreet3.addTextChangedListener(tw);
        m_etZip.addTextChangedListener(tw);
    }
    
    /**
     * Add FocusChangeListener for fields to activity.
     * 
     * @param focusChangeListener Callback listener
     */    
    public void addFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        // These replace the internal listeners set in the constructor, so street lines are no
        // longer revealed on focus after this call.
        m_etStreet.setOnFocusChangeListener(focusChangeListener);
        m_etStreet2.setOnFocusChangeListener(focusChangeListener);
        m_etStreet3.setOnFocusChangeListener(focusChangeListener);
        m_etZip.setOnFocusChangeListener(focusChangeListener);
    }
    
    public void invokeGeoCoder(){
        //only look up when the postal code changed and has reached the expected length;
        //city and province are guessed only if both are still empty
        if (!SFUiUtils.isEmpty(m_etZip) && !(SFUiUtils.getValue(m_etZip).equals(m_originalZipCode)) && SFUiUtils.getValue(m_etZip).length() == m_maxZipLength) {
            // Stored before the lookup, so retyping the same code does nothing even if the lookup
            // found no address. Example: with a length of 5, entering "12345" runs once; entering
            // "12345" again is skipped until the code changes.
            m_originalZipCode = SFUiUtils.getValue(m_etZip);
            if(SFUiUtils.isEmpty(m_vcity) && SFUiUtils.isEmpty(m_vprovinceTxt)) {   
                String postalCode = SFUiUtils.getValue(m_etZip);
                if(postalCode.length() >= m_maxZipLength) {
                    // Looks up street lines plus postal code and country; a null result leaves
                    // city and province empty but still shows them.
                    Address addr = getGeocoderAddress(getStreetAddr(), postalCode);
                    if (addr != null) {
                        String city = addr.getLocality();
                        String state = addr.getAdminArea();
                        sLogger.debug("city: " + city);
                        sLogger.debug("state: " + state);                           
                        // pre-suggest to the city textfield if it is empty or different
                        if (city != null && !SFUiUtils.getValue(m_vcity).equals(city)){
                                m_vcity.setText(city);
                            }
                            // pre-suggest to the province textfield if it is empty or different
                            if (state != null && !SFUiUtils.getValue(m_vprovinceTxt).equals(state)){
                                m_vprovinceTxt.setText(state);
                            }
                    }
                    showView(m_vcity);
                    showView(m_vprovinceTxt);
                }
            }else {
                    // When the user has already typed a city or province, no lookup is done and
                    // both fields are just shown.
                    showView(m_vcity);
                    showView(m_vprovinceTxt);
            }
        }
    }
    
    private String getStreetAddr(){
        // Joins only non-empty lines, each of the first two followed by a space. Example: "1 Main
        // St" with both other lines empty gives "1 Main St " with a trailing space.
        StringBuffer street = new StringBuffer();
        if (!SFUiUtils.isEmpty(m_etStreet)){            
            street.append(SFUiUtils.getValue(m_etStreet));
            street.append(" ");
        }
        if (!SFUiUtils.isEmpty(m_etStreet2)){
            street.append(SFUiUtils.getValue(m_etStreet2));
            street.append(" ");                 
        }
        if (!SFUiUtils.isEmpty(m_etStreet3)){
            street.append(SFUiUtils.getValue(m_etStreet3));
        }
        sLogger.debug("invokeGeoCoder - street address: " + street.toString());
        return street.toString();
    }
   
    /**
     * Gets the PublisherOrderAddress from current address options fields.
     * 
     * @return Address object containing field values.
     */
    public final PublisherOrderAddress getAddress() {
        PublisherOrderAddress addr = new PublisherOrderAddress();
        addr.setStreet1(SFUiUtils.getValue(m_etStreet))
            .setStreet2(SFUiUtils.getValue(m_etStreet2))
            .setStreet3(SFUiUtils.getValue(m_etStreet3))
            .setPostalCode(SFUiUtils.getValue(m_etZip));
        // A null city view means the second constructor was used, so city, province and country
        // are left unset.
        if (m_vcity != null) {
            String province = SFUiUtils.getValue(m_vprovinceTxt);
            // Text picked from the dropdown maps back to its stored value; freely typed text with
            // no match is sent as typed.
            String provinceCode = m_statesCodesWithName.get(province);
            addr.setCity(SFUiUtils.getValue(m_vcity))
                .setProvince(provinceCode != null ? provinceCode : province)
                .setCountry(m_countrySelected);
        }
        return addr;
            
    }

    /**
     * Sets the address option fields to be displayed based on parameter.
     * 
     * @param addr Address object containing values for fields.
     */
    public final void setAddress(PublisherOrderAddress addr) {
        // A null address clears the fields, subject to the rule in clearFields.
        if (addr == null) {
            clearFields();
        } else {
            populateAddress(addr);
        }
    }

    /**
     * Validates billing address fields. Displays error messages for invalid fields.
     * 
     * @return True if billing address fields are valid, False otherwise.
     */
    public final boolean validate() {
        List<EditText> errFields = new ArrayList<EditText>();
        String zip = SFUiUtils.getValue(m_etZip);
        //City & State is optional, Zip Code is mandatory. However the format/number of characters of zip code is country specific and thus validated by via zip code pattern expression.
        BranetecUtils.changeLocale(BranetecUtils.getLocaleForBranetecCountryCode(m_curLocale, m_countrySelected), m_context.getResources());
        //It will extract the regex pattern based on the resources folder corresponding to the country code selected
        String postalCodePattern = m_context.getResources().getString(R.string.sf_regex_postalcode);
        sLogger.debug("For selected country " +m_countrySelected+ " The value of the pattern is "+ postalCodePattern);
            // An empty pattern skips the check, so any postal code, even an empty one, passes.
            if (!BranetecUtils.isEmpty(postalCodePattern)){
                Pattern p = Pattern.compile(postalCodePattern);
                // matches() needs the whole postal code to fit the pattern, not just a part of it.
                if  (!p.matcher(zip).matches()){
                    sLogger.debug("invalid zip: " + zip); 
                    errFields.add(m_etZip);
                } else{
                    sLogger.debug("validate() invokes geocoder: " + zip); 
                }
            }
        BranetecUtils.changeLocale(m_curLocale, m_context.getResources());
        // Only the postal code can be added, so any error shows the single postal-code error view;
        // this method never hides it again.
        if (errFields.size() > 0){
            for (EditText field : errFields){
                    m_zipError.setVisibility(View.VISIBLE);
            }
        }
        return (errFields.size() == 0);
}

    /**
     * Validates that billing address fields that are required are filled.
     * 
     * @return True if required billing address fields are filled, False otherwise.
     */
    public final boolean isFilled() {
        boolean result = false;
        // The street check picks one line by the flag: the first line when it is required,
        // otherwise the second.
        if (m_isStreet1Required ? !SFUiUtils.isEmpty(m_etStreet) : !SFUiUtils.isEmpty(m_etStreet2)) {
            // An absent city view passes; a present one must hold text.
            if (m_vcity == null || !BranetecUtils.isEmpty(m_vcity.getText().toString())) {
                // A hidden or absent province field counts as filled, as does an absent city. An empty
                // visible province fails only if the province is required; otherwise the check goes
                // on to the zip.
                if (m_vprovinceTxt == null || !m_vprovinceTxt.isShown() 
                || !BranetecUtils.isEmpty(m_vprovinceTxt.getText().toString())){
                    // The postal-code error is hidden whenever the province check passes, even if
                    // the postal code later proves empty.
                    m_zipError.setVisibility(View.GONE);
                } else if (isProvinceRequired) {
                    return result;
                }
                // The result becomes true only when the postal code has text; an empty code leaves
                // it false.
                if (!BranetecUtils.isEmpty(m_etZip.getText().toString())) {
                    m_zipError.setVisibility(View.GONE);
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Maps address field errors from Server Rest Error Exception parameter to address option fields.
     * 
     * @param ree SFServerRestErrorException containing errors from Branetec.
     */
    public final void mapErrors(SFServerRestErrorException ree) {
        sLogger.debug("error description: " + ree.getErrorDescription());
        List<View> errFields = new ArrayList<View>();
        // A postal-code or state error from the server focuses the postal-code field and shows its
        // error view.
        if(ree.hasError("zip")
                 ||ree.hasError("state")
                 ||ree.hasError("statebilling")) {
             sLogger.debug("has error: " + ree.getError());
             m_etZip.setFocusable(true);
             m_etZip.requestFocus();
             m_zipError.setVisibility(View.VISIBLE);
        }
        if(ree.hasError("street")) {
            errFields.add(m_etStreet);
        }
    }

    private final void populateAddress(PublisherOrderAddress addr) {
        if (addr != null) {
            // With street1 not required, a single-line address shows in the second field: street1
            // goes there when street2 is null.
            if (!m_isStreet1Required) {
                if(addr.getStreet2() == null){
                   m_etStreet2.setText(addr.getStreet1());
                } else {
                    m_etStreet2.setText(addr.getStreet2());
                }
            } else {
                m_etStreet.setText(addr.getStreet1());
                m_etStreet2.setText(addr.getStreet2());
            }
            m_etStreet3.setText(addr.getStreet3());
            m_vcity.setText(addr.getCity());
            
            // set country
            if (addr.getCountry() != null) {
                m_countrySelected = addr.getCountry();
            } else {
                checkToEnableCountry();
            }
            // The stored province is turned into shown text with the maps as they are before
            // updateProviencesForACountry rebuilds them for the address's country; an unknown
            // value is shown as stored.
            String province = m_statesNamesWithCode.get(addr.getProvince());
            if (province==null){
                province = addr.getProvince();
            }
            updateProviencesForACountry();
            // Set after the refresh, because updateProviencesForACountry clears the province text
            // when the province is not required.
            m_vprovinceTxt.setText(province);
            m_etZip.setText(addr.getPostalCode());
        }

    }

    private final void clearFields() {
        // Fields are cleared only if no postal code has been checked by invokeGeoCoder yet; after
        // that, a null address leaves the form as it is.
        if (m_originalZipCode == null) {
            m_etStreet.setText("");
            m_etStreet2.setText("");
            m_etStreet3.setText("");
            m_vcity.setText("");
            m_vprovinceTxt.setText("");
            m_etZip.setText("");
        }
    }
    
    /**
     * Updates the country selected.
     * 
     * @param position the index of the selected country in the
     * country name list.
     */
    public void updateSpinner(int position) {
        // position must index the array built by buildSupporedCountryList. The shown name is the
        // entry's right part, and m_countriesCodesWithName maps it back to the left part, which
        // becomes the selected country.
        m_countrySelected=m_countriesCodesWithName.get(m_countriesNameForAdapater[position]);
        m_vcountry.setText(m_countriesNameForAdapater[position]);
        m_zipError.setVisibility(View.GONE);
        updateProviencesForACountry();
        // Looks up again only if the postal code differs from the last one checked and has the new
        // country's length.
        invokeGeoCoder();
    }
    
    public boolean isProvinceRequired(){
        return isProvinceRequired;
    }

    private Address getGeocoderAddress(String street, String zipCode) {
        // Example: street "1 Main St ", postal code "12345" and country "US" give "1 Main St ,
        // 12345, US".
        String locationName = new StringBuilder(street)
            .append(", ").append(zipCode)
                .append(", ").append(m_countrySelected).toString();
			sLogger.debug("geocoder lookup for: " + locationName);
        Geocoder gc = new Geocoder(m_context);
        List<Address> allResults = null;
        try {
            // Asks for at most one match; on IOException the list stays null and the method
            // returns null.
            allResults = gc.getFromLocationName(locationName, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return (allResults == null || allResults.size() <= 0) ? null : allResults.get(0);
    }
    
    public void removeGuessedValues(){
        m_zipError.setVisibility(View.GONE);
        // Guessed values are removed only when the postal code differs from the last one checked
        // and city or province has text.
        if (!SFUiUtils.getValue(m_etZip).equals(m_originalZipCode) && (!SFUiUtils.isEmpty(m_vprovinceTxt) || !SFUiUtils.isEmpty(m_vcity))) {             
            // A focused province field is cleared; the city is left alone while the user is typing
            // in it.
            if (m_vprovinceTxt.isFocused()){
                m_vprovinceTxt.setText("");
            }
            // When the city field is not focused, both city and province are cleared so the next
            // lookup can fill them again.
            if (!m_vcity.isFocused()) {
                m_vprovinceTxt.setText("");
                m_vcity.setText("");
            }
            // The lookup only runs if the new code has the expected length.
            invokeGeoCoder();
        }
    }
    
    private void showView(final View view) {
        Animation animated = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollout);
        // The view is made visible before the animation is attached, since a gone view is never
        // drawn. For hideView the view is hidden only when the animation
        // ends and the view is still shown.
        view.setVisibility(View.VISIBLE);
        animated.start(); 
        Animation.AnimationListener vl = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // A fallback that makes the view visible if it is not showing when the animation
                // starts.
                if (!view.isShown()) {
                    view.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public void onAnimationEnd(Animation animation) {
            }
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        };
        
        animated.setAnimationListener(vl);
        view.setAnimation(animated);
    }
    
    private void hideView(final View view) {
        Animation animated = AnimationUtils.loadAnimation(m_context, R.anim.sf_view_rollin);
        animated.start();      
        Animation.AnimationListener vl = new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }
            @Override
            public void onAnimationEnd(Animation animation) {           
                // isShown is false when any parent is hidden, so a view inside a hidden parent
                // keeps its current visibility.
                if (view.isShown()) {
                    view.setVisibility(View.GONE);
                }
            }
            @Override
            public void onAnimationRepeat(Animation animation) {            
            }
        };
        animated.setAnimationListener(vl);
        view.setAnimation(animated);
    }
    
}
