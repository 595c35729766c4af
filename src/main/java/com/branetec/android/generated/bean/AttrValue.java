/*
 * Abstract base for attribute values that picks the concrete subclass from the typeName key when
 * parsing JSON, and supplies a base serialization and equality.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AttrValue {

   public static AttrValue newFromJSON(JSONObject json) throws JSONException {
      if (json == null) {
         return null;
      }

      AttrValue result = null;
      // The value of this key decides the dispatch: 'stringValue', 'colorValue' and 'numericValue'
      // each go to their own class, a null typeName leaves the result null, and any other string
      // throws IllegalArgumentException.
      String typeName = JSONUtils.optString(json, "typeName");
      if (typeName == null) {
         // no type name: result stays null
      } else if (typeName.equals("stringValue")) {
         result = StringValue.newFromJSON(json);
      } else if (typeName.equals("colorValue")) {
         result = ColorValue.newFromJSON(json);
      } else if (typeName.equals("numericValue")) {
         result = NumericValue.newFromJSON(json);
      } else {
         throw new IllegalArgumentException("Unexpected type: '" + typeName + "' while parsing AttrValue");
      }

      return result;
   }

   /**
    * Reads no keys and returns this unchanged.
    */
   protected AttrValue setFieldsFromJSON(JSONObject json) throws JSONException {

      return this;
   }

   public JSONObject toJSON() throws JSONException {
      JSONObject json = new JSONObject();

      json.put("typeName", "attrValue");

      return json;
   }

   /**
    * With no fields to compare, any two AttrValue instances are equal here, and hashCode returns
    * the constant 1 to stay consistent with that.
    */
   @Override
   public boolean equals(Object obj) {
      if (this == obj) {
         return true;
      }

      if (obj == null) {
         return false;
      }

      if (!(obj instanceof AttrValue)) {
         return false;
      }

      AttrValue other = (AttrValue) obj;

      return true;
   }

   @Override
   public int hashCode() {
      int result = 1;

      return result;
   }
}
