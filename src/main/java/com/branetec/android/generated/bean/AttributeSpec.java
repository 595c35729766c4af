/*
 * Describes the rules for one attribute: its name, a required flag, an include-in-order-manifest
 * flag, and three lists of allowed choices (enumerated values, numeric ranges and ARGB colour
 * choices). newFromJSON creates an instance whose lists start empty, then setFieldsFromJSON reads
 * the scalar keys and appends one parsed element for each JSON array entry. toJSON writes the
 * scalars and writes each non-null list as an array. equals and hashCode cover all six fields, and
 * list comparison depends on order. The getters and setters share the lists by reference, so the
 * bean and its callers see the same changes.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttributeSpec {

   private String mAttrName;

   private Boolean mIncludeInOrderManifest;

   private Boolean mIsRequired;

   /**
    * Starts as an empty ArrayList so that add and toJSON work on a fresh bean; the other two lists
    * start the same way.
    */
   private List<EnumeratedValue> mEnumeratedValue = new ArrayList<EnumeratedValue>();

   private List<NumericRange> mNumericRange = new ArrayList<NumericRange>();

   private List<ArgbColorChoice> mArgbColorChoice = new ArrayList<ArgbColorChoice>();

   public String getAttrName() {
      return mAttrName;
   }

   public AttributeSpec setAttrName(String attrName) {
      mAttrName = attrName;
      return this;
   }

   public Boolean getIncludeInOrderManifest() {
      return mIncludeInOrderManifest;
   }

   public AttributeSpec setIncludeInOrderManifest(Boolean includeInOrderManifest) {
      mIncludeInOrderManifest = includeInOrderManifest;
      return this;
   }

   public Boolean getIsRequired() {
      return mIsRequired;
   }

   public AttributeSpec setIsRequired(Boolean isRequired) {
      mIsRequired = isRequired;
      return this;
   }

   /**
    * Returns the live list, not a copy, so a caller adding to it changes this bean and its JSON
    * output.
    */
   public List<EnumeratedValue> getEnumeratedValueList() {
      return mEnumeratedValue;
   }

   /**
    * Stores the given list itself. Passing null makes the matching add method throw
    * NullPointerException and makes toJSON leave the key out; the same holds for the other two
    * list setters.
    */
   public AttributeSpec setEnumeratedValueList(List<EnumeratedValue> enumeratedValue) {
      mEnumeratedValue = enumeratedValue;
      return this;
   }

   public AttributeSpec addEnumeratedValue(EnumeratedValue enumeratedValue) {
      mEnumeratedValue.add(enumeratedValue);
      return this;
   }

   public List<NumericRange> getNumericRangeList() {
      return mNumericRange;
   }

   public AttributeSpec setNumericRangeList(List<NumericRange> numericRange) {
      mNumericRange = numericRange;
      return this;
   }

   public AttributeSpec addNumericRange(NumericRange numericRange) {
      mNumericRange.add(numericRange);
      return this;
   }

   public List<ArgbColorChoice> getArgbColorChoiceList() {
      return mArgbColorChoice;
   }

   public AttributeSpec setArgbColorChoiceList(List<ArgbColorChoice> argbColorChoice) {
      mArgbColorChoice = argbColorChoice;
      return this;
   }

   public AttributeSpec addArgbColorChoice(ArgbColorChoice argbColorChoice) {
      mArgbColorChoice.add(argbColorChoice);
      return this;
   }

   public static AttributeSpec newFromJSON(JSONObject json) throws JSONException {

      if (json == null) {
         return null;
      }

      return new AttributeSpec().setFieldsFromJSON(json);
   }

   /**
    * Appends to the current lists instead of replacing them. The fresh instance from newFromJSON
    * starts with empty lists, but calling this on a bean that already has entries keeps the old
    * ones and adds the new ones after them.
    */
   protected AttributeSpec setFieldsFromJSON(JSONObject json) throws JSONException {

      setAttrName(JSONUtils.optString(json, "attrName"));

      setIncludeInOrderManifest(JSONUtils.optBoolean(json, "includeInOrderManifest"));

      setIsRequired(JSONUtils.optBoolean(json, "isRequired"));

      // A missing array leaves the list as it is; otherwise entries are parsed in order, so an
      // array of three objects appends three elements at indexes 0 to 2. getJSONObject throws
      // JSONException when an entry is not an object.
      JSONArray json_enumeratedValue = JSONUtils.optJSONArray(json, "enumeratedValue");
      if (json_enumeratedValue != null) {
         int len = json_enumeratedValue.length();

         for (int i = 0; i < len; i++) {
            addEnumeratedValue(EnumeratedValue.newFromJSON(json_enumeratedValue.getJSONObject(i)));
         }
      }

      JSONArray json_numericRange = JSONUtils.optJSONArray(json, "numericRange");
      if (json_numericRange != null) {
         int len = json_numericRange.length();

         for (int i = 0; i < len; i++) {
            addNumericRange(NumericRange.newFromJSON(json_numericRange.getJSONObject(i)));
         }
      }

      JSONArray json_argbColorChoice = JSONUtils.optJSONArray(json, "argbColorChoice");
      if (json_argbColorChoice != null) {
         int len = json_argbColorChoice.length();

         for (int i = 0; i < len; i++) {
            // getJSONObject throws rather than returning null, so ArgbColorChoice.newFromJSON
            // always receives an object here and adds a non-null choice.
            addArgbColorChoice(ArgbColorChoice.newFromJSON(json_argbColorChoice.getJSONObject(i)));
         }
      }

      return this;
   }

   public JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();

      json.put("typeName", "attributeSpec");

      JSONUtils.putString(json, "attrName", mAttrName);

      JSONUtils.putBoolean(json, "includeInOrderManifest", mIncludeInOrderManifest);

      JSONUtils.putBoolean(json, "isRequired", mIsRequired);

      // A non-null list is always written as an array, so an empty list becomes [] while a null
      // list leaves the key out. A null element in the list makes the toJSON call throw
      // NullPointerException.
      if (mEnumeratedValue != null) {
         int len = mEnumeratedValue.size();
         JSONArray json_enumeratedValue = new JSONArray();

         for (int i = 0; i < len; i++) {
            json_enumeratedValue.put(mEnumeratedValue.get(i).toJSON());
         }
         json.put("enumeratedValue", json_enumeratedValue);
      }

      if (mNumericRange != null) {
         int len = mNumericRange.size();
         JSONArray json_numericRange = new JSONArray();

         for (int i = 0; i < len; i++) {
            json_numericRange.put(mNumericRange.get(i).toJSON());
         }
         json.put("numericRange", json_numericRange);
      }

      if (mArgbColorChoice != null) {
         int len = mArgbColorChoice.size();
         JSONArray json_argbColorChoice = new JSONArray();

         for (int i = 0; i < len; i++) {
            json_argbColorChoice.put(mArgbColorChoice.get(i).toJSON());
         }
         json.put("argbColorChoice", json_argbColorChoice);
      }

      return json;
   }

   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      if (!(obj instanceof AttributeSpec)) {
         return false;
      }

      AttributeSpec other = (AttributeSpec) obj;

      if (mAttrName == null) {
         if (other.mAttrName != null) {
            return false;
         }
      } else if (!mAttrName.equals(other.mAttrName)) {
         return false;
      }

      if (mIncludeInOrderManifest == null) {
         if (other.mIncludeInOrderManifest != null) {
            return false;
         }
      } else if (!mIncludeInOrderManifest.equals(other.mIncludeInOrderManifest)) {
         return false;
      }

      if (mIsRequired == null) {
         if (other.mIsRequired != null) {
            return false;
         }
      } else if (!mIsRequired.equals(other.mIsRequired)) {
         return false;
      }

      // List.equals compares sizes and then each pair of elements in order, so the same choices in
      // a different order make two specs unequal.
      if (mEnumeratedValue == null) {
         if (other.mEnumeratedValue != null) {
            return false;
         }
      } else if (!mEnumeratedValue.equals(other.mEnumeratedValue)) {
         return false;
      }

      if (mNumericRange == null) {
         if (other.mNumericRange != null) {
            return false;
         }
      } else if (!mNumericRange.equals(other.mNumericRange)) {
         return false;
      }

      if (mArgbColorChoice == null) {
         if (other.mArgbColorChoice != null) {
            return false;
         }
      } else if (!mArgbColorChoice.equals(other.mArgbColorChoice)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      // An empty ArrayList has hashCode 1, so a fresh spec with null scalars reaches 31^3 = 29791
      // after the scalars, then 31*29791+1 = 923522, then 31*923522+1 = 28629183, and finally
      // 31*28629183+1 = 887504674.
      final int prime = 31;
      int result = 1;

      result = prime * result + (mAttrName == null ? 0 : mAttrName.hashCode());
      result = prime * result + (mIncludeInOrderManifest == null ? 0 : mIncludeInOrderManifest.hashCode());
      result = prime * result + (mIsRequired == null ? 0 : mIsRequired.hashCode());
      result = prime * result + (mEnumeratedValue == null ? 0 : mEnumeratedValue.hashCode());
      result = prime * result + (mNumericRange == null ? 0 : mNumericRange.hashCode());
      result = prime * result + (mArgbColorChoice == null ? 0 : mArgbColorChoice.hashCode());

      return result;
   }
}
