/*
 * Web-address Property whose type codes map to fixed label strings through LABELS. Its two public
 * methods pass that table to Property's shared code and label conversion.
 */
package com.nornevik.android.library.legacy.entity.contact;

/**
 * A web address. The type codes are those of ContactsContract.CommonDataKinds.Website.
 */
public class WebPage extends Property {

    public static final String CUSTOM = "custom";
    public static final String HOMEPAGE = "homepage";
    public static final String BLOG = "blog";
    public static final String PROFILE = "profile";
    public static final String HOME = "home";
    public static final String WORK = "work";
    public static final String FTP = "ftp";
    public static final String OTHER = "other";

    /** Labels by type code; index 0 is the custom type, whose label is the item's own. */
    private static final String[] LABELS = { CUSTOM, HOMEPAGE, BLOG, PROFILE, HOME, WORK, FTP,
            OTHER };

    public WebPage() {
        super();
    }

    public WebPage(String value) {
        super(value);
    }

    /** See Property.labelOf. */
    public String getLabelByMimetType(int mimetType) {
        // E.g. code 2 gives "blog", 0 gives this item's own label (possibly null), and 9 gives
        // "other".
        return labelOf(LABELS, mimetType);
    }

    /** See Property.typeOf. */
    public int getmimetType() {
        // E.g. a label "work" gives 5, while "Work" gives 0 because the comparison is
        // case-sensitive.
        return typeOf(LABELS);
    }
}
