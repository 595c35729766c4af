/*
 * Holds one project's details as a mutable bean: lists of nested surface categories, attributes,
 * design types and recipients, a list of photo-well strings, and a set of scalar fields, all
 * readable from and writable to org.json objects. newFromJSON creates an empty instance and fills
 * it through setFieldsFromJSON, which lets the Entry superclass read its own keys first and then
 * appends the array elements and overwrites the scalars. toJSON goes the other way, starting from
 * the superclass's object and adding a fixed typeName tag. equals and hashCode walk the fields
 * declared in this class in the same order, treating two nulls as equal. Every setter and adder
 * returns this, so calls can be chained.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for basic project details.
 */
public class GenericProjectDetail extends Entry {

    /**
     * The list fields start as empty lists so that the add methods, and the array loops in
     * setFieldsFromJSON that call them, work on a fresh instance without any setup; a set*List
     * call with null replaces the list, after which the matching add method would throw
     * NullPointerException.
     */
    private List<SurfaceCategory> mSurfaceCategories = new ArrayList<SurfaceCategory>();
    private List<Attribute> mProjectAttributes = new ArrayList<Attribute>();
    private List<DesignType> mDesignGroup = new ArrayList<DesignType>();
    private RenderedOutputType mRenderedOutput;
    private Boolean mIsPrivateRendering;
    private Long mProjectId;
    private String mStatus;
    private Long mLeadingMrchId;
    private String mCommerceSku;
    private String mProjectName;
    private URI mShoppingCartDeleteUrl;
    private URI mShoppingCartUrl;
    private Integer mAppVersion;
    private Integer mQuantity;
    private List<String> mPhotoWell = new ArrayList<String>();
    private String mThumbnailUrl;
    private String mCartIcontUrl;
    /**
     * A separate field from mCartIcontUrl above: each is read from and written to its own JSON key
     * and each is compared on its own in equals and hashCode.
     */
    private String mCartIconUrl;
    private Long mOriginalProjectId;
    private String mReOrderUrl;
    private String mShoppingCartURLParam;
    private List<RecipientType> mRecipients = new ArrayList<RecipientType>();

    /**
     * Returns the live list, not a copy, so a caller that adds to or clears it changes this
     * object, including what toJSON writes and what equals and hashCode see.
     */
    public List<SurfaceCategory> getSurfaceCategoriesList() {
        return mSurfaceCategories;
    }

    /**
     * Stores the caller's list reference as is; later changes to that list show up here, and
     * passing null makes toJSON omit the key.
     */
    public GenericProjectDetail setSurfaceCategoriesList(List<SurfaceCategory> surfaceCategories) {
        mSurfaceCategories = surfaceCategories;
        return this;
    }

    /**
     * Appends to whatever list is current, with no check for duplicates, so adding the same
     * category twice leaves it in the list twice.
     */
    public GenericProjectDetail addSurfaceCategories(SurfaceCategory surfaceCategory) {
        mSurfaceCategories.add(surfaceCategory);
        return this;
    }

    public List<Attribute> getProjectAttributesList() {
        return mProjectAttributes;
    }

    public GenericProjectDetail setProjectAttributesList(List<Attribute> projectAttributes) {
        mProjectAttributes = projectAttributes;
        return this;
    }

    /**
     * Same append rule as addSurfaceCategories: duplicates are kept and the current list must not
     * be null.
     */
    public GenericProjectDetail addProjectAttributes(Attribute projectAttribute) {
        mProjectAttributes.add(projectAttribute);
        return this;
    }

    public List<DesignType> getDesignGroupList() {
        return mDesignGroup;
    }

    public GenericProjectDetail setDesignGroupList(List<DesignType> designGroup) {
        mDesignGroup = designGroup;
        return this;
    }

    public GenericProjectDetail addDesignGroup(DesignType designGroup) {
        mDesignGroup.add(designGroup);
        return this;
    }

    public RenderedOutputType getRenderedOutput() {
        return mRenderedOutput;
    }

    public GenericProjectDetail setRenderedOutput(RenderedOutputType renderedOutput) {
        mRenderedOutput = renderedOutput;
        return this;
    }

    public Boolean getIsPrivateRendering() {
        return mIsPrivateRendering;
    }

    public GenericProjectDetail setIsPrivateRendering(Boolean isPrivateRendering) {
        mIsPrivateRendering = isPrivateRendering;
        return this;
    }

    public Long getProjectId() {
        return mProjectId;
    }

    public GenericProjectDetail setProjectId(Long projectId) {
        mProjectId = projectId;
        return this;
    }

    public String getStatus() {
        return mStatus;
    }

    public GenericProjectDetail setStatus(String status) {
        mStatus = status;
        return this;
    }

    public Long getLeadingMrchId() {
        return mLeadingMrchId;
    }

    public GenericProjectDetail setLeadingMrchId(Long leadingMrchId) {
        mLeadingMrchId = leadingMrchId;
        return this;
    }

    public String getCommerceSku() {
        return mCommerceSku;
    }

    public GenericProjectDetail setCommerceSku(String commerceSku) {
        mCommerceSku = commerceSku;
        return this;
    }

    public String getProjectName() {
        return mProjectName;
    }

    public GenericProjectDetail setProjectName(String projectName) {
        mProjectName = projectName;
        return this;
    }

    public URI getShoppingCartDeleteUrl() {
        return mShoppingCartDeleteUrl;
    }

    public GenericProjectDetail setShoppingCartDeleteUrl(URI shoppingCartDeleteUrl) {
        mShoppingCartDeleteUrl = shoppingCartDeleteUrl;
        return this;
    }

    public URI getShoppingCartUrl() {
        return mShoppingCartUrl;
    }

    public GenericProjectDetail setShoppingCartUrl(URI shoppingCartUrl) {
        mShoppingCartUrl = shoppingCartUrl;
        return this;
    }

    public Integer getAppVersion() {
        return mAppVersion;
    }

    public GenericProjectDetail setAppVersion(Integer appVersion) {
        mAppVersion = appVersion;
        return this;
    }

    public Integer getQuantity() {
        return mQuantity;
    }

    public GenericProjectDetail setQuantity(Integer quantity) {
        mQuantity = quantity;
        return this;
    }

    public List<String> getPhotoWellList() {
        return mPhotoWell;
    }

    /**
     * Only the reference is kept, as with the other list setters; setFieldsFromJSON uses this to
     * replace the whole photo-well list rather than appending to it.
     */
    public GenericProjectDetail setPhotoWellList(List<String> photoWell) {
        mPhotoWell = photoWell;
        return this;
    }

    public GenericProjectDetail addPhotoWell(String photoWell) {
        mPhotoWell.add(photoWell);
        return this;
    }

    public String getThumbnailUrl() {
        return mThumbnailUrl;
    }

    public GenericProjectDetail setThumbnailUrl(String thumbnailUrl) {
        mThumbnailUrl = thumbnailUrl;
        return this;
    }

    public String getCartIcontUrl() {
        return mCartIcontUrl;
    }

    public GenericProjectDetail setCartIcontUrl(String cartIcontUrl) {
        mCartIcontUrl = cartIcontUrl;
        return this;
    }

    public String getCartIconUrl() {
        return mCartIconUrl;
    }

    public GenericProjectDetail setCartIconUrl(String cartIconUrl) {
        mCartIconUrl = cartIconUrl;
        return this;
    }

    public Long getOriginalProjectId() {
        return mOriginalProjectId;
    }

    public GenericProjectDetail setOriginalProjectId(Long originalProjectId) {
        mOriginalProjectId = originalProjectId;
        return this;
    }

    public String getReOrderUrl() {
        return mReOrderUrl;
    }

    public GenericProjectDetail setReOrderUrl(String reOrderUrl) {
        mReOrderUrl = reOrderUrl;
        return this;
    }

    public String getShoppingCartURLParam() {
        return mShoppingCartURLParam;
    }

    public GenericProjectDetail setShoppingCartURLParam(String shoppingCartURLParam) {
        mShoppingCartURLParam = shoppingCartURLParam;
        return this;
    }

    public List<RecipientType> getRecipientsList() {
        return mRecipients;
    }

    public GenericProjectDetail setRecipientsList(List<RecipientType> recipients) {
        mRecipients = recipients;
        return this;
    }

    public GenericProjectDetail addRecipients(RecipientType recipients) {
        mRecipients.add(recipients);
        return this;
    }

    /**
     * A null JSON object yields null instead of an exception, so callers that pass an optional
     * sub-object must check the result before using it.
     */
    public static GenericProjectDetail newFromJSON(JSONObject json) throws JSONException {
        if (json != null) {
            // Filling a freshly built instance matters because setFieldsFromJSON appends to the
            // lists; on a new object they start empty, so the lists hold exactly the JSON array's
            // elements.
            return new GenericProjectDetail().setFieldsFromJSON(json);
        }
        return null;
    }

    @Override
    protected GenericProjectDetail setFieldsFromJSON(JSONObject json) throws JSONException {
        // The superclass reads its own keys first, so Entry's fields are set from the same object
        // before this class's fields are.
        super.setFieldsFromJSON(json);

        // When the key is absent the helper's null leaves the list untouched; when present, each
        // element is appended, so calling setFieldsFromJSON twice on one object would list every
        // category twice.
        JSONArray surfaceCategoriesArray = JSONUtils.optJSONArray(json, "surfaceCategories");
        if (surfaceCategoriesArray != null) {
            int surfaceCategoriesCount = surfaceCategoriesArray.length();
            for (int i = 0; i < surfaceCategoriesCount; i++) {
                // getJSONObject throws JSONException when an element is not an object, which
                // aborts the whole parse with the earlier fields already set.
                JSONObject surfaceCategoriesObj = surfaceCategoriesArray.getJSONObject(i);
                addSurfaceCategories(SurfaceCategory.newFromJSON(surfaceCategoriesObj));
            }
        }

        // Same append-per-element pattern as the surface categories, with Attribute's own factory
        // building each entry.
        JSONArray projectAttributesArray = JSONUtils.optJSONArray(json, "projectAttributes");
        if (projectAttributesArray != null) {
            int projectAttributesCount = projectAttributesArray.length();
            for (int i = 0; i < projectAttributesCount; i++) {
                JSONObject projectAttributeObj = projectAttributesArray.getJSONObject(i);
                addProjectAttributes(Attribute.newFromJSON(projectAttributeObj));
            }
        }

        // Design types are read the same way; an absent key leaves the existing list as it was.
        JSONArray designGroupArray = JSONUtils.optJSONArray(json, "designGroup");
        if (designGroupArray != null) {
            int designGroupCount = designGroupArray.length();
            for (int i = 0; i < designGroupCount; i++) {
                JSONObject designGroupsObj = designGroupArray.getJSONObject(i);
                addDesignGroup(DesignType.newFromJSON(designGroupsObj));
            }
        }

        // The nested object is handed to RenderedOutputType's own factory; the setter is called
        // whether or not the key is present, so any earlier rendered output is replaced.
        setRenderedOutput(RenderedOutputType.newFromJSON(JSONUtils.optJSONObject(json,
                "renderedOutput")));
        // Each scalar setter below runs unconditionally with whatever the JSONUtils helper
        // returns, so a previous value on this object is never kept across a parse.
        setIsPrivateRendering(JSONUtils.optBoolean(json, "isPrivateRendering"));
        setProjectId(JSONUtils.optLong(json, "projectId"));
        setStatus(JSONUtils.optString(json, "status"));
        setLeadingMrchId(JSONUtils.optLong(json, "leadingMrchId"));
        setCommerceSku(JSONUtils.optString(json, "commerceSku"));
        setProjectName(JSONUtils.optString(json, "projectName"));
        // The two cart URLs are parsed into URI objects by the helper, unlike the other URL-like
        // fields here, which stay plain strings.
        setShoppingCartDeleteUrl(JSONUtils.optURI(json, "shoppingCartDeleteUrl"));
        setShoppingCartUrl(JSONUtils.optURI(json, "shoppingCartUrl"));
        setAppVersion(JSONUtils.optInteger(json, "appVersion"));
        setQuantity(JSONUtils.optInteger(json, "quantity"));
        // Unlike the object arrays, the photo-well strings replace the list reference instead of
        // being appended to the current list.
        setPhotoWellList(JSONUtils.optStringList(json, "photoWell"));
        setThumbnailUrl(JSONUtils.optString(json, "thumbnailUrl"));
        setCartIcontUrl(JSONUtils.optString(json, "cartIcontUrl"));
        setCartIconUrl(JSONUtils.optString(json, "cartIconUrl"));
        setOriginalProjectId(JSONUtils.optLong(json, "originalProjectId"));
        setReOrderUrl(JSONUtils.optString(json, "reOrderUrl"));
        setShoppingCartURLParam(JSONUtils.optString(json, "shoppingCartURLParam"));

        // Recipients are read last with the same append loop, so they too would double up if the
        // same instance were parsed twice.
        JSONArray recipientArray = JSONUtils.optJSONArray(json, "recipients");
        if (recipientArray != null) {
            int recipientArrayCount = recipientArray.length();
            for (int i = 0; i < recipientArrayCount; i++) {
                JSONObject recipientObj = recipientArray.getJSONObject(i);
                addRecipients(RecipientType.newFromJSON(recipientObj));
            }
        }
        // Returning this lets newFromJSON build and fill in one expression.
        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        // Starting from the superclass's object means Entry's keys appear in the output alongside
        // this class's keys.
        JSONObject json = super.toJSON();
        // Written after super.toJSON, so this tag replaces any typeName the superclass put under
        // the same key.
        json.put("typeName", "genericProjectDetail");

        // A null list omits the key entirely, while an empty list still writes an empty array;
        // each element's own toJSON builds its entry, so a null element throws
        // NullPointerException.
        if (mSurfaceCategories != null) {
            int mSurfaceCategoriesCount = mSurfaceCategories.size();
            JSONArray surfaceCategoriesArray = new JSONArray();
            for (int i = 0; i < mSurfaceCategoriesCount; i++) {
                SurfaceCategory surfaceCategorie = mSurfaceCategories.get(i);
                surfaceCategoriesArray.put(surfaceCategorie.toJSON());
            }
            json.put("surfaceCategories", surfaceCategoriesArray);
        }

        // Attributes follow the same rule: null list means no key, empty list means an empty
        // array.
        if (mProjectAttributes != null) {
            int mProjectAttributesCount = mProjectAttributes.size();
            JSONArray projectAttributesArray = new JSONArray();
            for (int i = 0; i < mProjectAttributesCount; i++) {
                Attribute projectAttribute = mProjectAttributes.get(i);
                projectAttributesArray.put(projectAttribute.toJSON());
            }
            json.put("projectAttributes", projectAttributesArray);
        }

        // Design types are serialized the same way, in list order, so the array order matches the
        // list order.
        if (mDesignGroup != null) {
            int mDesignGroupCount = mDesignGroup.size();
            JSONArray designGroupArray = new JSONArray();
            for (int i = 0; i < mDesignGroupCount; i++) {
                DesignType designGroup = mDesignGroup.get(i);
                designGroupArray.put(designGroup.toJSON());
            }
            json.put("designGroup", designGroupArray);
        }

        // Unlike the scalars below, the rendered output is only written when present, since
        // calling toJSON on null would fail.
        if (mRenderedOutput != null) {
            json.put("renderedOutput", mRenderedOutput.toJSON());
        }

        // The scalars are written through JSONUtils helpers in the same order they are read in
        // setFieldsFromJSON, each under the same key it is parsed from.
        JSONUtils.putBoolean(json, "isPrivateRendering", mIsPrivateRendering);
        JSONUtils.putLong(json, "projectId", mProjectId);
        JSONUtils.putString(json, "status", mStatus);
        JSONUtils.putLong(json, "leadingMrchId", mLeadingMrchId);
        JSONUtils.putString(json, "commerceSku", mCommerceSku);
        JSONUtils.putString(json, "projectName", mProjectName);
        JSONUtils.putURI(json, "shoppingCartDeleteUrl", mShoppingCartDeleteUrl);
        JSONUtils.putURI(json, "shoppingCartUrl", mShoppingCartUrl);
        JSONUtils.putInteger(json, "appVersion", mAppVersion);
        JSONUtils.putInteger(json, "quantity", mQuantity);
        // The photo-well list goes through a helper rather than a loop because its entries are
        // plain strings, not objects with their own toJSON.
        JSONUtils.putStringList(json, "photoWell", mPhotoWell);
        JSONUtils.putString(json, "thumbnailUrl", mThumbnailUrl);
        JSONUtils.putString(json, "cartIcontUrl", mCartIcontUrl);
        JSONUtils.putString(json, "cartIconUrl", mCartIconUrl);
        JSONUtils.putLong(json, "originalProjectId", mOriginalProjectId);
        JSONUtils.putString(json, "reOrderUrl", mReOrderUrl);
        JSONUtils.putString(json, "shoppingCartURLParam", mShoppingCartURLParam);

        // Recipients come last, mirroring the parse order; a null list omits the key.
        if (mRecipients != null) {
            int mRecipientCount = mRecipients.size();
            JSONArray recipientArray = new JSONArray();
            for (int i = 0; i < mRecipientCount; i++) {
                RecipientType recipient = mRecipients.get(i);
                recipientArray.put(recipient.toJSON());
            }
            json.put("recipients", recipientArray);
        }
        return json;
    }

    /**
     * Only the fields declared in this class are compared; nothing here consults Entry's fields or
     * super.equals.
     */
    @Override
    public boolean equals(Object that) {
        if (this == that) {
            return true;
        }
        if (that == null) {
            return false;
        }
        // instanceof admits subclasses, so a subclass instance with the same field values compares
        // equal to a plain GenericProjectDetail.
        if (!(that instanceof GenericProjectDetail)) {
            return false;
        }
        GenericProjectDetail other = (GenericProjectDetail) that;
        // List equality is element by element and order-sensitive: categories [a, b] and [b, a]
        // make the objects unequal even though they hold the same entries.
        if (mSurfaceCategories == null) {
            if (other.mSurfaceCategories != null) {
                return false;
            }
        } else if (!mSurfaceCategories.equals(other.mSurfaceCategories)) {
            return false;
        }
        if (mProjectAttributes == null) {
            if (other.mProjectAttributes != null) {
                return false;
            }
        } else if (!mProjectAttributes.equals(other.mProjectAttributes)) {
            return false;
        }
        if (mDesignGroup == null) {
            if (other.mDesignGroup != null) {
                return false;
            }
        } else if (!mDesignGroup.equals(other.mDesignGroup)) {
            return false;
        }
        if (mRenderedOutput == null) {
            if (other.mRenderedOutput != null) {
                return false;
            }
        } else if (!mRenderedOutput.equals(other.mRenderedOutput)) {
            return false;
        }
        // Boxed values compare with equals, so two separately created Longs or Booleans with the
        // same value still match, and null only matches null.
        if (mIsPrivateRendering == null) {
            if (other.mIsPrivateRendering != null) {
                return false;
            }
        } else if (!mIsPrivateRendering.equals(other.mIsPrivateRendering)) {
            return false;
        }
        if (mProjectId == null) {
            if (other.mProjectId != null) {
                return false;
            }
        } else if (!mProjectId.equals(other.mProjectId)) {
            return false;
        }
        if (mStatus == null) {
            if (other.mStatus != null) {
                return false;
            }
        } else if (!mStatus.equals(other.mStatus)) {
            return false;
        }
        if (mLeadingMrchId == null) {
            if (other.mLeadingMrchId != null) {
                return false;
            }
        } else if (!mLeadingMrchId.equals(other.mLeadingMrchId)) {
            return false;
        }
        if (mCommerceSku == null) {
            if (other.mCommerceSku != null) {
                return false;
            }
        } else if (!mCommerceSku.equals(other.mCommerceSku)) {
            return false;
        }
        if (mProjectName == null) {
            if (other.mProjectName != null) {
                return false;
            }
        } else if (!mProjectName.equals(other.mProjectName)) {
            return false;
        }
        // URI equality is decided by java.net.URI's own equals rather than by comparing the text
        // of the addresses.
        if (mShoppingCartDeleteUrl == null) {
            if (other.mShoppingCartDeleteUrl != null) {
                return false;
            }
        } else if (!mShoppingCartDeleteUrl.equals(other.mShoppingCartDeleteUrl)) {
            return false;
        }
        if (mShoppingCartUrl == null) {
            if (other.mShoppingCartUrl != null) {
                return false;
            }
        } else if (!mShoppingCartUrl.equals(other.mShoppingCartUrl)) {
            return false;
        }
        if (mAppVersion == null) {
            if (other.mAppVersion != null) {
                return false;
            }
        } else if (!mAppVersion.equals(other.mAppVersion)) {
            return false;
        }
        if (mQuantity == null) {
            if (other.mQuantity != null) {
                return false;
            }
        } else if (!mQuantity.equals(other.mQuantity)) {
            return false;
        }
        if (mPhotoWell == null) {
            if (other.mPhotoWell != null) {
                return false;
            }
        } else if (!mPhotoWell.equals(other.mPhotoWell)) {
            return false;
        }
        if (mThumbnailUrl == null) {
            if (other.mThumbnailUrl != null) {
                return false;
            }
        } else if (!mThumbnailUrl.equals(other.mThumbnailUrl)) {
            return false;
        }
        if (mCartIcontUrl == null) {
            if (other.mCartIcontUrl != null) {
                return false;
            }
        } else if (!mCartIcontUrl.equals(other.mCartIcontUrl)) {
            return false;
        }
        if (mCartIconUrl == null) {
            if (other.mCartIconUrl != null) {
                return false;
            }
        } else if (!mCartIconUrl.equals(other.mCartIconUrl)) {
            return false;
        }
        if (mOriginalProjectId == null) {
            if (other.mOriginalProjectId != null) {
                return false;
            }
        } else if (!mOriginalProjectId.equals(other.mOriginalProjectId)) {
            return false;
        }
        if (mReOrderUrl == null) {
            if (other.mReOrderUrl != null) {
                return false;
            }
        } else if (!mReOrderUrl.equals(other.mReOrderUrl)) {
            return false;
        }
        if (mShoppingCartURLParam == null) {
            if (other.mShoppingCartURLParam != null) {
                return false;
            }
        } else if (!mShoppingCartURLParam.equals(other.mShoppingCartURLParam)) {
            return false;
        }
        if (mRecipients == null) {
            if (other.mRecipients != null) {
                return false;
            }
        } else if (!mRecipients.equals(other.mRecipients)) {
            return false;
        }
        // Reached only when every field pair matched, in the same field order that hashCode uses.
        return true;
    }

    /**
     * Mixes the same fields that equals compares, so objects that are equal produce the same hash;
     * since the fields are mutable, changing one after putting the object in a hash set or map key
     * moves it to a different bucket.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Each step multiplies the running value by 31 and adds the field's hash, with null
        // counting as 0; for a fresh instance the two empty lists each hash to 1, giving 31 * 1 +
        // 1 = 32 after this line and 31 * 32 + 1 = 993 after the next.
        result = prime * result + ((mSurfaceCategories == null) ? 0 : mSurfaceCategories.hashCode());
        result = prime * result + ((mProjectAttributes == null) ? 0 : mProjectAttributes.hashCode());
        result = prime * result + ((mDesignGroup == null) ? 0 : mDesignGroup.hashCode());
        result = prime * result + ((mRenderedOutput == null) ? 0 : mRenderedOutput.hashCode());
        result = prime * result + ((mIsPrivateRendering == null) ? 0 : mIsPrivateRendering.hashCode());
        result = prime * result + ((mProjectId == null) ? 0 : mProjectId.hashCode());
        result = prime * result + ((mStatus == null) ? 0 : mStatus.hashCode());
        result = prime * result + ((mLeadingMrchId == null) ? 0 : mLeadingMrchId.hashCode());
        result = prime * result + ((mCommerceSku == null) ? 0 : mCommerceSku.hashCode());
        result = prime * result + ((mProjectName == null) ? 0 : mProjectName.hashCode());
        result = prime * result + ((mShoppingCartDeleteUrl == null) ? 0 : mShoppingCartDeleteUrl.hashCode());
        result = prime * result + ((mShoppingCartUrl == null) ? 0 : mShoppingCartUrl.hashCode());
        result = prime * result + ((mAppVersion == null) ? 0 : mAppVersion.hashCode());
        result = prime * result + ((mQuantity == null) ? 0 : mQuantity.hashCode());
        result = prime * result + ((mPhotoWell == null) ? 0 : mPhotoWell.hashCode());
        result = prime * result + ((mThumbnailUrl == null) ? 0 : mThumbnailUrl.hashCode());
        result = prime * result + ((mCartIcontUrl == null) ? 0 : mCartIcontUrl.hashCode());
        result = prime * result + ((mCartIconUrl == null) ? 0 : mCartIconUrl.hashCode());
        result = prime * result + ((mOriginalProjectId == null) ? 0 : mOriginalProjectId.hashCode());
        result = prime * result + ((mReOrderUrl == null) ? 0 : mReOrderUrl.hashCode());
        result = prime * result + ((mShoppingCartURLParam == null) ? 0 : mShoppingCartURLParam.hashCode());
        result = prime * result + ((mRecipients == null) ? 0 : mRecipients.hashCode());
        // Integer overflow during the accumulation simply wraps around, which is harmless because
        // only consistency with equals matters.
        return result;
    }
}
