/*
 * Represents one key/value string pair and converts it to and from JSON, using the keys "key" and
 * "value" and a fixed "typeName" marker. newFromJSON creates the instance, and setFieldsFromJSON
 * overwrites both fields. equals and hashCode agree on the same two fields, so equal pairs behave
 * consistently as map keys or set members while they are not modified.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistrationAttribute {

  // fields
  private String mKey;
  private String mValue;

  public RegistrationAttribute() {

  }

  // getters and setters
  public String getKey() {
    return mKey;
  }

  public RegistrationAttribute setKey(String key) {
    this.mKey = key;
    return this;
  }

  public String getValue() {
    return mValue;
  }

  public RegistrationAttribute setValue(String value) {
    this.mValue = value;
    return this;
  }

  // json serialization
  public static RegistrationAttribute newFromJSON(JSONObject json) throws JSONException {
    // Null input gives null rather than an empty pair.
    return (json == null) ? null : new RegistrationAttribute().setFieldsFromJSON(json);
  }

  /**
   * Both fields are replaced on every call, with whatever value JSONUtils returns for each key.
   */
  protected RegistrationAttribute setFieldsFromJSON(JSONObject json) throws JSONException {
    setKey(JSONUtils.optString(json, "key"));
    setValue(JSONUtils.optString(json, "value"));
    return this;
  }

  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("typeName", "registrationAttribute");
    JSONUtils.putString(json, "key", mKey);
    JSONUtils.putString(json, "value", mValue);
    return json;
  }

  // equals
  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (!(obj instanceof RegistrationAttribute)) {
      return false;
    }
    RegistrationAttribute o = (RegistrationAttribute)obj;
    if (mKey == null) {
      if (o.mKey != null) {
        return false;
      }
    } else if (!mKey.equals(o.mKey)) {
      return false;
    }
    if (mValue == null) {
      if (o.mValue != null) {
        return false;
      }
    } else if (!mValue.equals(o.mValue)) {
      return false;
    }
    return true;
  }

  // hash code
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // For example, key "a" (hash 97) with a null value gives 31·(31+97)+0 = 3968.
    result = prime * result + ((mKey == null) ? 0 : mKey.hashCode());
    result = prime * result + ((mValue == null) ? 0 : mValue.hashCode());
    return result;
  }

}
