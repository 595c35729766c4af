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

    /**
     * Label of a type code: 0 gives this item's own label, an unknown code gives "other".
     */
    public String getLabelByMimetType(int mimetType) {
        if (mimetType == 0) {
            return mpropertyLabel;
        }
        if (mimetType > 0 && mimetType < LABELS.length) {
            return LABELS[mimetType];
        }
        return OTHER;
    }

    /**
     * Inverse of getLabelByMimetType; an empty or unknown label gives 0 (custom).
     */
    public int getmimetType() {
        if (mpropertyLabel == null || mpropertyLabel.equals("")) {
            return 0;
        }
        for (int i = 1; i < LABELS.length; i++) {
            if (LABELS[i].equals(mpropertyLabel)) {
                return i;
            }
        }
        return 0;
    }
}
