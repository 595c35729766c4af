package com.nornevik.android.library.legacy.entity.contact;

/**
 * One labelled value of a contact (a number, an address part, a name part...). The label is the
 * kind text sent to the server ("home", "work", a custom text); the value is the text itself.
 */
public class Property {

    protected String mpropertyLabel;

    protected String mpropertyValue;

    public Property() {
    }

    public Property(String value) {
        mpropertyValue = value;
    }

    public String getPropertyLabel() {
        return mpropertyLabel;
    }

    public void setPropertyLabel(String label) {
        mpropertyLabel = label;
    }

    /** The value, or "" when none is set, so JSON arrays never get a null entry. */
    public String getPropertyValueAsString() {
        return mpropertyValue == null ? "" : mpropertyValue;
    }

    public void setPropertyValue(String value) {
        mpropertyValue = value;
    }
}
