/*
 * Turns a JSON object into the matching Entry subclass by reading its "typeName" string and
 * handing the object to that type's own newFromJSON factory. Entry itself holds no fields. Its
 * setFieldsFromJSON, toJSON, equals and hashCode supply the empty base behaviour: no fields to
 * fill, a JSON object with only a type tag, and equality that every field-less instance shares.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry objects represents a single entry in a web service result list.
 * This file is auto-generated from the type defintion xml.  Do not modify
 * by hand.
 */
public abstract class Entry {

    /**
     * Builds the object from JSONObject.
     * 
     * @param jObj
     * 
     * @return the built object
     * 
     * @throws JSONException
     */
    public static Entry newFromJSON(JSONObject jObj) throws JSONException {
        // Stays null unless a known typeName is found, so a null jObj and a typeName lookup that
        // yields null both end with null being returned rather than an exception.
        Entry ret = null;

        if (jObj != null) {
            // The dispatch rests on this one key. Every other key in jObj is left for the chosen
            // subclass factory to read.
            String typeName = JSONUtils.optString(jObj, "typeName");
            // A null typeName is treated as "nothing to build", not as an error, so this case
            // skips the unknown-type exception below.
            if (typeName != null) {
                // Matching uses String.equals, so it is exact and case-sensitive, and only the
                // first matching branch runs. For example, "album" would not match the "Album"
                // branch below and would reach the exception.
                if (typeName.equals("shippingType")) {
                    ret = ShippingType.newFromJSON(jObj);
                } else if (typeName.equals("accountType")) {
                    ret = AccountType.newFromJSON(jObj);
                } else if (typeName.equals("genericProjectList")) {
                    ret = GenericProjectList.newFromJSON(jObj);
                } else if (typeName.equals("hiResDownload")) {
                    ret = HiResDownload.newFromJSON(jObj);
                } else if (typeName.equals("grantPromotionType")) {
                    ret = GrantPromotionType.newFromJSON(jObj);
                } else if (typeName.equals("paymentType")) {
                    ret = PaymentType.newFromJSON(jObj);
                } else if (typeName.equals("localizedWebsiteType")) {
                    ret = LocalizedWebsiteType.newFromJSON(jObj);
                } else if (typeName.equals("AppdataEntry")) {
                    ret = AppdataEntry.newFromJSON(jObj);
                } else if (typeName.equals("mrchType")) {
                    ret = MrchType.newFromJSON(jObj);
                } else if (typeName.equals("userPhotoImage")) {
                    ret = UserPhotoImage.newFromJSON(jObj);
                } else if (typeName.equals("promotionType")) {
                    ret = PromotionType.newFromJSON(jObj);
                } else if (typeName.equals("publisherOrderState")) {
                    ret = PublisherOrderState.newFromJSON(jObj);
                } else if (typeName.equals("prefStoreType")) {
                    ret = PrefStoreType.newFromJSON(jObj);
                } else if (typeName.equals("shippingOptions")) {
                    ret = ShippingOptions.newFromJSON(jObj);
                } else if (typeName.equals("genericProjectDetailSpec")) {
                    ret = GenericProjectDetailSpec.newFromJSON(jObj);
                } else if (typeName.equals("contactType")) {
                    ret = ContactType.newFromJSON(jObj);
                } else if (typeName.equals("devAppDetailsType")) {
                    ret = DevAppDetailsType.newFromJSON(jObj);
                } else if (typeName.equals("genericProjectDetail")) {
                    ret = GenericProjectDetail.newFromJSON(jObj);
                } else if (typeName.equals("codCitiesType")) {
                    ret = CodCitiesType.newFromJSON(jObj);
                } else if (typeName.equals("accountPromotionList")) {
                    ret = AccountPromotionList.newFromJSON(jObj);
                } else if (typeName.equals("publisherEmailList")) {
                    ret = PublisherEmailList.newFromJSON(jObj);
                } else if (typeName.equals("Album")) {
                    ret = Album.newFromJSON(jObj);
                } else if (typeName.equals("message")) {
                    ret = Message.newFromJSON(jObj);
                } else if (typeName.equals("orderStateRequest")) {
                    ret = OrderStateRequest.newFromJSON(jObj);
                } else if (typeName.equals("orderHist")) {
                    ret = OrderHist.newFromJSON(jObj);
                } else if (typeName.equals("Person")) {
                    ret = Person.newFromJSON(jObj);
                } else if (typeName.equals("orderStateResponse")) {
                    ret = OrderStateResponse.newFromJSON(jObj);
                } else if (typeName.equals("transferResponseType")) {
                    ret = TransferResponseType.newFromJSON(jObj);
                } else if (typeName.equals("discoveryType")) {
                    ret = DiscoveryType.newFromJSON(jObj);
                } else if (typeName.equals("genericProjectListElement")) {
                    ret = GenericProjectListElement.newFromJSON(jObj);
                } else if (typeName.equals("mrchPrice")) {
                    ret = MrchPrice.newFromJSON(jObj);
                } else if (typeName.equals("paypalPaymentType")) {
                    ret = PaypalPaymentType.newFromJSON(jObj);
                } else if (typeName.equals("publisherOrderStores")) {
                    ret = PublisherOrderStores.newFromJSON(jObj);
                } else if (typeName.equals("restEndpoints")) {
                    ret = RestEndpoints.newFromJSON(jObj);
                } else if (typeName.equals("appMrchInfoType")) {
                    ret = AppMrchInfoType.newFromJSON(jObj);
                } else if (typeName.equals("codOptionType")) {
                    ret = CodOptionType.newFromJSON(jObj);
                } else if (typeName.equals("publisherEmail")) {
                    ret = PublisherEmail.newFromJSON(jObj);
                } else if (typeName.equals("orderHistory")) {
                    ret = OrderHistory.newFromJSON(jObj);
                } else if (typeName.equals("MediaItem")) {
                    ret = MediaItem.newFromJSON(jObj);
                } else if (typeName.equals("publisherOrder")) {
                    ret = PublisherOrder.newFromJSON(jObj);
                } else if (typeName.equals("forgotPassword")) {
                    ret = ForgotPassword.newFromJSON(jObj);
                } else {
                    // IllegalArgumentException is unchecked and is not a JSONException, so callers
                    // that only catch the declared JSONException will let an unknown type
                    // propagate.
                    throw new IllegalArgumentException("Unexpected type: '"
                        + typeName + "' while parsing Entry");
                }
            }
        }

        // The static type is Entry, so each branch's factory result must be assignable to Entry
        // for this to compile.
        return ret;
    }

    /**
     * Fills no fields and returns this unchanged. It is the base step that an overriding fill
     * method can call before reading its own keys.
     */
    protected Entry setFieldsFromJSON(JSONObject jObj) throws JSONException {
        // No fields from this type
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject jObj = new JSONObject();
        // JSONObject.put replaces an existing key, so code that builds on this object can
        // overwrite "typeName" with a more specific name.
        jObj.put("typeName", "Entry");
        return jObj;
    }

    /**
     * Two Entry objects are considered equal if they are identical in value.
     * 
     * @param o
     *          object to compare
     * 
     * @return true if the passed object is equal in value
     * 
     */
    @Override
    public boolean equals(Object o) {
        // Identity check first: the same reference is always equal, whatever the fields.
        if (this == o) { return true; }
        if (o == null) { return false; }
        // The instanceof test accepts any subclass. With no fields compared, any two instances
        // that use this method as it stands compare equal.
        if (!(o instanceof Entry)) { return false; }

        Entry other = (Entry) o;

        // No fields from this bean

        return true;
    }

    /**
     * Returns the constant 1 for every instance, which keeps the contract with equals: objects
     * this equals treats as equal always share a hash.
     */
    @Override
    public int hashCode() {
        int result = 1;

        // No fields from this bean

        return result;
    }
}
