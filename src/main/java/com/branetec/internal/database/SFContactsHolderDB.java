package com.branetec.internal.database;

import android.provider.BaseColumns;

/**
 * Holds the column names and MIME types shared by the contacts provider and its callers.
 */
public class SFContactsHolderDB {

    /**
     * Contact columns from the sfContacts table
     */    
    public static final class SFContactColumns implements BaseColumns {

        /**
         * This utility class cannot be instantiated 
         */
        private SFContactColumns() {
        }

        /**
         * Column names are stored exactly as written here, including the spelling of
         * "poastalCode"; renaming one requires a schema version bump.
         */
        public static final String ORIGINAL_CONTACT_ID ="originalId";

        public static final String ADDRESS_PRECISION_LEVEL ="precision_level";

        /**
         * The display name of the contact
         * <P>Type: TEXT</P>
         */
        public static final String DISPLAY_NAME = "fullName";

        /**
         * Has this entry been confirmed as the correct address
         */
        public static final String ADDRESS_CONFIRMED = "addrConfirmed";
        /**
         * Thumbnail photo of the contact
         * <P>Type: BLOB</P>
         */
        public static final String CONTACT_PHOTO = "photo_blob";

        public static final String PHOTO_URI = "photoUri";

        public static final String ADDRESS_TYPE = "addressType";

        public static final String CREATED_DATE = "date_created";

        public static final String MODIFIED_DATE = "date_modified";

        public static final String TIME_LAST_USED = "last_used";

        public static final String ADDRESS_SOURCE = "addressOrigin";

        /**
         * The address of the contact - location, street, etc.
         * <P>Type: TEXT</P>
         */
        public static final String ADDRESS_STREET = "streetAddr";

        /**
         * Created in the table but absent from the provider's projection map.
         */
        public static final String ADDRESS_STREET2 = "streetAddr2";

        public static final String ADDRESS_STREET3 = "streetAddr3";
        /**
         * The contact's state / province.
         * <P>Type: TEXT</P>
         */
        public static final String ADDRESS_STATE = "province";

        /**
         * The contact's city.
         * <P>Type: TEXT</P>
         */
        public static final String ADDRESS_CITY = "cityName";

        /**
         * The contact's postal / zipcode.
         * <P>Type: TEXT</P>
         */
        public static final String ADDRESS_ZIP = "poastalCode";

        public static final String BRANETEC_BUDY_ID = "branetecId";

        public static final String ADDRESS_COUNTRY = "country";

        public static final String DISPLAY_PHONE = "phoneNumber";

        public static final String ADDRESS_DEFAULT = "addressDefault";

        /**
         * The MIME type for a directory of contacts.
         */
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/com.branetec.db.cntTest2.db";

        /**
         * The MIME type for a single contact.
         */
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/com.branetec.db.cntTest2.db";

        /**
         * This sorts by the date_modified column.
         */
        public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " ASC";

    }

}
