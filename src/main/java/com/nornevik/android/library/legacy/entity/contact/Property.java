/*
 * Stores one label/value pair of a contact and maps labels to integer type codes through a
 * per-kind label table that each subclass passes in. labelOf turns a code into text and typeOf
 * turns the stored label back into a code. Code 0 stands for a custom label, kept as the item's
 * own text.
 */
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

    /**
     * Label of a type code in a kind's label table (index 0 is the custom type): 0 gives this
     * item's own label, an unknown code gives "other".
     */
    protected String labelOf(String[] labels, int mimetType) {
        if (mimetType == 0) {
            return mpropertyLabel;
        }
        // Codes below 0 or past the table's end fall through to "other"; e.g. with WebPage's eight
        // labels, code 8 gives "other".
        if (mimetType > 0 && mimetType < labels.length) {
            return labels[mimetType];
        }
        return "other";
    }

    /**
     * Inverse of labelOf; an empty or unknown label gives 0 (custom).
     */
    protected int typeOf(String[] labels) {
        if (mpropertyLabel == null || mpropertyLabel.equals("")) {
            return 0;
        }
        // Starts at 1 because index 0 is the custom entry, so a label equal to the index-0 text
        // still gives 0. With duplicate labels the first match wins, and matching is
        // case-sensitive.
        for (int i = 1; i < labels.length; i++) {
            if (labels[i].equals(mpropertyLabel)) {
                return i;
            }
        }
        return 0;
    }
}
