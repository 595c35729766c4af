package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

import org.json.JSONArray;

/**
 * address entity
 */
public class Address extends Property implements NornevikType {

    /**
     * These labels are the strings matched by getmimetType and returned by getLabelByMimetType.
     */
    public static final String HOME_ADDRESS = "home";

    public static final String WORK_ADDRESS = "work";

    public static final String OTHER_ADDRESS = "other";

    /** post office address */
    private Property postOfficeAddress = new Property();

    /** area */
    private Property neighborhood = new Property();

    /** street */
    private Property street = new Property();

    /** city */
    private Property city = new Property();

    /** province */
    private Property state = new Property();

    /** zip code */
    private Property postalCode = new Property();

    /** country */
    private Property country = new Property();

    /**
     * gets the value of the post office address property
     */
    public Property getPostOfficeAddress() {
        return postOfficeAddress;
    }

    /**
     * gets the value of the area property
     */
    public Property getNeighborhood() {
        return neighborhood;
    }

    /**
     * gets the value of the street property
     */
    public Property getStreet() {
        return street;
    }

    /**
     * gets the value of the city property
     */
    public Property getCity() {
        return city;
    }

    /**
     * gets the value of the province property
     */
    public Property getState() {
        return state;
    }

    /**
     * gets the value of the postal code property
     */
    public Property getPostalCode() {
        return postalCode;
    }

    /**
     * gets the value of the country property
     */
    public Property getCountry() {
        return country;
    }

    /**
     * sets the value of the post office address property
     */
    public void setPostOfficeAddress(Property postOfficeAddress) {
        this.postOfficeAddress = postOfficeAddress;
    }

    /**
     * sets the value of the area property
     */
    public void setNeighborhood(Property neighborhood) {
        this.neighborhood = neighborhood;
    }

    /**
     * sets the value of the street property
     */
    public void setStreet(Property street) {
        this.street = street;
    }

    /**
     * sets the value of the city property
     */
    public void setCity(Property city) {
        this.city = city;
    }

    /**
     * sets the value of the province property
     */
    public void setState(Property state) {
        this.state = state;
    }

    /**
     * sets the value of the postal code property
     */
    public void setPostalCode(Property postalCode) {
        this.postalCode = postalCode;
    }

    /**
     * sets the value of the country property
     */
    public void setCountry(Property country) {
        this.country = country;
    }

    /**
     * maps a type code to its label; 0 keeps the custom label
     */
    public String getLabelByMimetType(int mimetType) {
        // Codes 1 to 3 give a fixed label. 0 returns the label inherited from Property, which may
        // be null. Any other code falls back to "other". For example, 7 gives "other".
        String sLabel = "";
        switch (mimetType) {
            case 0:
                sLabel = mpropertyLabel;
                break;
            case 1:
                sLabel = HOME_ADDRESS;
                break;
            case 2:
                sLabel = WORK_ADDRESS;
                break;
            case 3:
                sLabel = OTHER_ADDRESS;
                break;
            default:
                sLabel = OTHER_ADDRESS;
        }
        return sLabel;
    }

    /**
     * maps the label to its type code; unknown labels give 0
     */
    public int getmimetType() {
        int type = 0;
        // A null or empty label counts as "other" (3). A label that is not one of the three
        // constants gives 0. Feeding 0 back into getLabelByMimetType returns that same label, so
        // custom labels survive the round trip.
        if (mpropertyLabel == null || mpropertyLabel.equals("")) {
            type = 3;
        } else {
            if (mpropertyLabel.equals(HOME_ADDRESS)) {
                type = 1;
            } else if (mpropertyLabel.equals(WORK_ADDRESS)) {
                type = 2;
            } else if (mpropertyLabel.equals(OTHER_ADDRESS)) {
                type = 3;
            }
        }
        return type;
    }

    public JSONArray toJson() {
        // The slot order is street, post office, neighborhood, city, state, postal code, country,
        // then an empty string. Readers depend on the positions, so reordering shifts every field.
        JSONArray sJsonArray = new JSONArray();
        sJsonArray.put(this.getStreet().getPropertyValueAsString());
        sJsonArray.put(this.getPostOfficeAddress().getPropertyValueAsString());
        sJsonArray.put(this.getNeighborhood().getPropertyValueAsString());
        sJsonArray.put(this.getCity().getPropertyValueAsString());
        sJsonArray.put(this.getState().getPropertyValueAsString());
        sJsonArray.put(this.getPostalCode().getPropertyValueAsString());
        sJsonArray.put(this.getCountry().getPropertyValueAsString());
        // The eighth slot is always an empty string. Keep it so the array length stays 8.
        sJsonArray.put("");
        return sJsonArray;
    }

    /**
     * Error codes are ignored here, and getErrno always reports 0.
     */
    @Override
    public void setErrno(int error) {}

    @Override
    public int getErrno() {
        return 0;
    }
}
