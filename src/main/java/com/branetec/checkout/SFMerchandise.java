package com.branetec.checkout;

import com.branetec.android.util.JSONUtils;
import com.branetec.util.BranetecUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class to encapsulate a piece of merchandise
 */
public final class SFMerchandise {
    private static final String MRCH_CATEGORY = "mrch_category";
    private static final String MRCH_PRODUCT_TYPE = "mrch_product_type";
    private static final String MRCH_DESC = "mrch_desc";
    private static final String APP_MRCH_DESC_SINGULAR = "app_mrch_desc_singular";
    private static final String APP_MRCH_DESC_PLURAL = "app_mrch_desc_plural";
    private static final String MRCHID = "mrchId";

    private Long mrchId;
    private String mrchDesc;
    private String productType;
    private String mrchCategory;
    private String appDescSingular;
    private String appDescPlural;

    /**
     * Constructor
     * @param mrchId merchandise identifier
     * @param mrchDesc description of the merchandise
     * @param productType type of the merchandise
     * @param mrchCategory category of the merchandise
     */
    public SFMerchandise(Long mrchId, String mrchDesc, String productType, String mrchCategory) {
        super();

        this.mrchId = mrchId;
        this.mrchDesc = mrchDesc;
        this.productType = productType;
        this.mrchCategory = mrchCategory;
    }

    /**
     * Constructor
     * @param merch merchandise
     * @param appDescSingular localized singular text for the merchandise
     * @param appDescPlural localized plural text for the merchandise
     */
    public SFMerchandise(SFMerchandise merch, String appDescSingular, String appDescPlural) {
        super();

        // Copies only the four base fields from merch; its own localized texts are replaced by the
        // given ones.
        this.mrchId = merch.getMrchId();
        this.mrchDesc = merch.getMrchDesc();
        this.productType = merch.getProductType();
        this.mrchCategory = merch.getMrchCategory();
        this.appDescSingular = appDescSingular;
        this.appDescPlural = appDescPlural;
    }

    private SFMerchandise(Long mrchId, String mrchDesc, String productType, String mrchCategory, String appDescSingular, String appDescPlural) { 
        super();
        
        this.mrchId = mrchId;
        this.mrchDesc = mrchDesc;
        this.productType = productType;
        this.mrchCategory = mrchCategory;
        this.appDescSingular = appDescSingular;
        this.appDescPlural = appDescPlural;
    }

    /**
     * Method to get localized description of the item.
     * @param quantity - quantity of item pertinent to this description
     */
    public String getLocalizedDesc(int quantity) {
        // Both localized texts must be present before either is used; if one is missing, the
        // untranslated description is used for every quantity.
        if (BranetecUtils.isEmpty(appDescSingular) || BranetecUtils.isEmpty(appDescPlural))
            return mrchDesc;

        // Quantities of 1 or less, including 0 and negatives, use the singular text.
        return quantity > 1 ? appDescPlural : appDescSingular;
    }

    /**
     * Get the id of the merchandise
     * @return the merchandise id
     */
    public Long getMrchId() {
        return mrchId;
    }

    /**
     * Get the description of the merchandise
     * @return the description of the merchandise
     */
    public String getMrchDesc() {
        return mrchDesc;
    }

    /**
     * Get the type of the merchandise
     * @return the type of the merchandise
     */
    public String getProductType() {
        return productType;
    }

    /**
     * Get the category of the merchandise
     * @return the category of the merchandise
     */
    public String getMrchCategory() {
        return mrchCategory;
    }

    /**
     * Get the localized singular text for the merchandise
     * @return the localized singular text for the merchandise
     */
    public String getAppDescSingular() {
        return appDescSingular;
    }

    /**
     * Get the localized plural text for the merchandise
     * @return the localized plural text for the merchandise
     */
    public String getAppDescPlural() {
        return appDescPlural;
    }

    /**
     * Compute a hash code for this object
     */
    @Override
    public int hashCode() {
        // The localized texts are excluded here and in equals, so two items that differ only in
        // translation are equal.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mrchCategory == null) ? 0 : mrchCategory.hashCode());
        result = prime * result + ((productType == null) ? 0 : productType.hashCode());
        result = prime * result + ((mrchDesc == null) ? 0 : mrchDesc.hashCode());
        result = prime * result + ((mrchId != null) ? mrchId.hashCode() : 0);
        return result;
    }

    /**
     * Compare this object for equality with another
     */
    @Override
    public boolean equals(Object object) {
        if (this == object)
            return true;
        if (object == null)
            return false;
        if (getClass() != object.getClass())
            return false;
        final SFMerchandise other = (SFMerchandise) object;
        if (mrchCategory == null) {
            if (other.mrchCategory != null)
                return false;
        } else if (!mrchCategory.equals(other.mrchCategory))
            return false;
        if (productType == null) {
            if (other.productType != null)
                return false;
        } else if (!productType.equals(other.productType))
            return false;
        if (mrchDesc == null) {
            if (other.mrchDesc != null)
                return false;
        } else if (!mrchDesc.equals(other.mrchDesc))
            return false;
        if (mrchId == null) {
            if (other.mrchId != null)
                return false;
        } else if (!mrchId.equals(other.mrchId))
            return false;
        return true;
    }

    /**
     * Convert a JSON object to an SFMerchandise object
     * @param obj the object
     * @return a new object
     */
    public final static SFMerchandise newFromJSON(JSONObject obj) throws JSONException {
        SFMerchandise rc;
        final Long mrchId = JSONUtils.optLong(obj, MRCHID);
        final String mrchDesc = JSONUtils.optString(obj, MRCH_DESC);
        final String mrchProductType = JSONUtils.optString(obj, MRCH_PRODUCT_TYPE);
        final String mrchCategory = JSONUtils.optString(obj, MRCH_CATEGORY);
        // If reading the localized texts fails for any reason, the item is still built without
        // them rather than failing the whole parse.
        try {
            final String appDescSingular = JSONUtils.optString(obj, APP_MRCH_DESC_SINGULAR);
            final String appDescPlural = JSONUtils.optString(obj, APP_MRCH_DESC_PLURAL);
            rc = new SFMerchandise(mrchId, mrchDesc, mrchProductType, mrchCategory,
                    appDescSingular, appDescPlural);
        } catch (Exception e) {
            rc = new SFMerchandise(mrchId, mrchDesc, mrchProductType, mrchCategory);
        }
        return rc;
    }
    
    /**
     * Convert this object to JSON
     * @return the object as JSON
     */
    public JSONObject toJSON() throws JSONException {
        final JSONObject rc = new JSONObject();

        JSONUtils.putLong(rc, MRCHID, mrchId);
        JSONUtils.putString(rc, MRCH_DESC, mrchDesc);
        JSONUtils.putString(rc, MRCH_PRODUCT_TYPE, productType);
        JSONUtils.putString(rc, MRCH_CATEGORY, mrchCategory);
        // Failing to write the localized texts is ignored, so the base fields are still returned.
        try {
            JSONUtils.putString(rc, APP_MRCH_DESC_SINGULAR, appDescSingular);
            JSONUtils.putString(rc, APP_MRCH_DESC_PLURAL, appDescPlural);
        } catch (JSONException e) { }

        return rc;
    }
    
    /**
     * Convert this object to a string representation
     */
    @Override
    public  String toString() {
        final StringBuilder buff = new StringBuilder();
        // Prints the JSON key name "mrchId" as the label; the category and localized texts are
        // left out.
        buff.append(MRCHID + "=" + mrchId + ";");
        buff.append("mrchDesc=" + mrchDesc + ";");
        buff.append("mrchProductType=" + productType + ";");
        return buff.toString();
    }
}
