/*
 * Maps phone type codes to short label strings and back by passing its LABELS table to the
 * Property helpers. The constructors only delegate to Property.
 */
package com.nornevik.android.library.legacy.entity.contact;

/**
 * A phone number. The type codes are those of ContactsContract.CommonDataKinds.Phone.
 */
public class Phone extends Property {

    /**
     * Each label's position in LABELS is its type code: code 2 gives MOBILE and code 4 gives
     * FAX_WORK. Reordering the table would change every mapping, so a new type has to go at the
     * end.
     */
    public static final String CUSTOM = "custom";
    public static final String HOME = "home";
    public static final String MOBILE = "mobile";
    public static final String WORK = "work";
    public static final String FAX_WORK = "faxwork";
    public static final String FAX_HOME = "faxhome";
    public static final String PAGER = "pager";
    public static final String OTHER = "other";
    public static final String CALLBACK = "callback";
    public static final String CAR = "car";
    public static final String COMPANY_MAIN = "companymain";
    public static final String ISDN = "isdn";
    public static final String MAIN = "main";
    public static final String OTHER_FAX = "otherfax";
    public static final String RADIO = "radio";
    public static final String TELEX = "telex";
    public static final String TTY_TDD = "ttytdd";
    public static final String WORK_MOBILE = "workmobile";
    public static final String WORK_PAGER = "workpager";
    public static final String ASSISTANT = "assistant";
    public static final String MMS = "mms";

    /** Labels by type code; index 0 is the custom type, whose label is the item's own. */
    private static final String[] LABELS = { CUSTOM, HOME, MOBILE, WORK, FAX_WORK, FAX_HOME,
            PAGER, OTHER, CALLBACK, CAR, COMPANY_MAIN, ISDN, MAIN, OTHER_FAX, RADIO, TELEX,
            TTY_TDD, WORK_MOBILE, WORK_PAGER, ASSISTANT, MMS };

    public Phone() {
        super();
    }

    public Phone(String value) {
        super(value);
    }

    /** See Property.labelOf. */
    public String getLabelByMimetType(int mimetType) {
        // For code 3 the table gives WORK. Codes outside 0 to 20 are handled by labelOf, not here.
        return labelOf(LABELS, mimetType);
    }

    /** See Property.typeOf. */
    public int getmimetType() {
        // Looks up this item's type in the same LABELS table, so both methods use one mapping.
        return typeOf(LABELS);
    }
}
