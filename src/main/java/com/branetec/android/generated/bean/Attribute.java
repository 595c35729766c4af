/*
 * Holds one named attribute setting: a name, string, numeric and colour values, and a delete flag,
 * with JSON conversion and value equality. newFromJSON builds a fresh instance, and
 * setFieldsFromJSON fills each field by passing every nested object to that value class's own
 * newFromJSON. toJSON writes the same keys back under typeName 'attribute'. Nothing here limits
 * how many of the three values are set at once.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Attribute {

   private String mAttrName;

   private StringValue mStringValue;

   private NumericValue mNumericValue;

   private ColorValue mColorValue;

   /**
    * Being a Boolean rather than a boolean, it can also be null, and equals treats null as a
    * distinct value.
    */
   private Boolean mDeleteFlag;

   public String getAttrName() {
      return mAttrName;
   }

   public Attribute setAttrName(String attrName) {
      mAttrName = attrName;
      return this;
   }

   public StringValue getStringValue() {
      return mStringValue;
   }

   public Attribute setStringValue(StringValue stringValue) {
      mStringValue = stringValue;
      return this;
   }

   public NumericValue getNumericValue() {
      return mNumericValue;
   }

   public Attribute setNumericValue(NumericValue numericValue) {
      mNumericValue = numericValue;
      return this;
   }

   public ColorValue getColorValue() {
      return mColorValue;
   }

   public Attribute setColorValue(ColorValue colorValue) {
      mColorValue = colorValue;
      return this;
   }

   public Boolean getDeleteFlag() {
      return mDeleteFlag;
   }

   public Attribute setDeleteFlag(Boolean deleteFlag) {
      mDeleteFlag = deleteFlag;
      return this;
   }

   /**
    * Returns null for null input, so an absent nested attribute object yields null rather than an
    * empty Attribute.
    */
   public static Attribute newFromJSON(JSONObject json) throws JSONException {

      if (json == null) {
         return null;
      }

      return new Attribute().setFieldsFromJSON(json);
   }

   /**
    * The typeName key that toJSON writes is not read back here; the caller fixes the class by
    * calling Attribute.newFromJSON.
    */
   protected Attribute setFieldsFromJSON(JSONObject json) throws JSONException {

      setAttrName(JSONUtils.optString(json, "attrName"));

      // Each nested object is fetched with optJSONObject and handed to the value class's
      // newFromJSON, and that call decides what an absent key produces.
      setStringValue(StringValue.newFromJSON(JSONUtils.optJSONObject(json, "stringValue")));

      setNumericValue(NumericValue.newFromJSON(JSONUtils.optJSONObject(json, "numericValue")));

      setColorValue(ColorValue.newFromJSON(JSONUtils.optJSONObject(json, "colorValue")));

      setDeleteFlag(JSONUtils.optBoolean(json, "deleteFlag"));

      return this;
   }

   public JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();

      json.put("typeName", "attribute");

      JSONUtils.putString(json, "attrName", mAttrName);

      // A nested value is written only when set, so a null value leaves its key out instead of
      // writing a null.
      if (mStringValue != null) {
         json.put("stringValue", mStringValue.toJSON());
      }

      if (mNumericValue != null) {
         json.put("numericValue", mNumericValue.toJSON());
      }

      if (mColorValue != null) {
         json.put("colorValue", mColorValue.toJSON());
      }

      JSONUtils.putBoolean(json, "deleteFlag", mDeleteFlag);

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

      if (!(obj instanceof Attribute)) {
         return false;
      }

      Attribute other = (Attribute) obj;

      if (mAttrName == null) {
         if (other.mAttrName != null) {
            return false;
         }
      } else if (!mAttrName.equals(other.mAttrName)) {
         return false;
      }

      // Nested values are compared with their own equals, so two Attributes match only if those
      // classes judge the values equal.
      if (mStringValue == null) {
         if (other.mStringValue != null) {
            return false;
         }
      } else if (!mStringValue.equals(other.mStringValue)) {
         return false;
      }

      if (mNumericValue == null) {
         if (other.mNumericValue != null) {
            return false;
         }
      } else if (!mNumericValue.equals(other.mNumericValue)) {
         return false;
      }

      if (mColorValue == null) {
         if (other.mColorValue != null) {
            return false;
         }
      } else if (!mColorValue.equals(other.mColorValue)) {
         return false;
      }

      if (mDeleteFlag == null) {
         if (other.mDeleteFlag != null) {
            return false;
         }
      } else if (!mDeleteFlag.equals(other.mDeleteFlag)) {
         return false;
      }

      return true;
   }

   @Override
   public int hashCode() {
      final int prime = 31;
      int result = 1;

      // Folds the same five fields with multiplier 31, counting nulls as 0, so an Attribute with
      // all fields null hashes to 31^5 = 28629151.
      result = prime * result + (mAttrName == null ? 0 : mAttrName.hashCode());
      result = prime * result + (mStringValue == null ? 0 : mStringValue.hashCode());
      result = prime * result + (mNumericValue == null ? 0 : mNumericValue.hashCode());
      result = prime * result + (mColorValue == null ? 0 : mColorValue.hashCode());
      result = prime * result + (mDeleteFlag == null ? 0 : mDeleteFlag.hashCode());

      return result;
   }
}
