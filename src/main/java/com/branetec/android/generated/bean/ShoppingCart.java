/*
 * Holds one shopping-cart record and converts it to and from the server's JSON form. newFromJSON
 * creates an empty cart and fills it through setFieldsFromJSON. toJSON writes the same three keys
 * back, plus a typeName tag. equals and hashCode compare all three fields and treat null as a
 * value of its own. Each setter returns this, so calls can be chained.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>GENERATED BEAN for the "shoppingCart" entity type.
 * The account's server-side shopping cart.
 */
public class ShoppingCart {

    private String mOid;
    private String mCartUrl;
    /**
     * Boxed, so it can hold null; equals treats null as differing from every number, 0 included.
     */
    private Integer mItemCount;

    public String getOid() {
        return mOid;
    }

    public ShoppingCart setOid(String value) {
        mOid = value;
        return this;
    }

    public String getCartUrl() {
        return mCartUrl;
    }

    public ShoppingCart setCartUrl(String value) {
        mCartUrl = value;
        return this;
    }

    public Integer getItemCount() {
        return mItemCount;
    }

    public ShoppingCart setItemCount(Integer value) {
        mItemCount = value;
        return this;
    }

    public static ShoppingCart newFromJSON(JSONObject json) throws JSONException {
        // A null object yields null rather than an empty cart, so callers must check the result.
        return json == null ? null : new ShoppingCart().setFieldsFromJSON(json);
    }

    protected ShoppingCart setFieldsFromJSON(JSONObject json) throws JSONException {
        setOid(JSONUtils.optString(json, "oid"));
        setCartUrl(JSONUtils.optString(json, "cartUrl"));
        setItemCount(JSONUtils.optInteger(json, "itemCount"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // The typeName tag is written out but setFieldsFromJSON never reads it back, so it only
        // labels the entity type for the receiver.
        json.put("typeName", "shoppingCart");
        JSONUtils.putString(json, "oid", mOid);
        JSONUtils.putString(json, "cartUrl", mCartUrl);
        JSONUtils.putInteger(json, "itemCount", mItemCount);
        return json;
    }

    /**
     * The fields stay mutable, so changing one after the cart is used as a hash key makes it
     * unreachable under its old hash.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof ShoppingCart)) return false;
        ShoppingCart other = (ShoppingCart) obj;
        if (mOid == null ? other.mOid != null : !mOid.equals(other.mOid)) return false;
        if (mCartUrl == null ? other.mCartUrl != null : !mCartUrl.equals(other.mCartUrl)) return false;
        if (mItemCount == null ? other.mItemCount != null : !mItemCount.equals(other.mItemCount)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields in the same order equals compares them, so equal carts hash
        // equally; with every field null the result is 31*31*31 = 29791.
        int result = 1;
        result = 31 * result + (mOid == null ? 0 : mOid.hashCode());
        result = 31 * result + (mCartUrl == null ? 0 : mCartUrl.hashCode());
        result = 31 * result + (mItemCount == null ? 0 : mItemCount.hashCode());
        return result;
    }
}
