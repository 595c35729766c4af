/*
 * Holds a recipient's type and id strings with chainable setters, and converts them to and from
 * JSON using the keys "type" and "id" plus a "typeName" marker that is written but never read
 * back. equals and hashCode compare both fields null-safely, so two instances with identical
 * values, including both null, are equal and hash alike.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipientType {

  // fields
  private String mType;
  private String mId;

  public RecipientType() {

  }

  // getters and setters
  public String getType() {
    return mType;
  }

  public RecipientType setType(String type) {
    this.mType = type;
    return this;
  }

  public String getId() {
    return mId;
  }

  public RecipientType setId(String id) {
    this.mId = id;
    return this;
  }

  // json serialization
  public static RecipientType newFromJSON(JSONObject json) throws JSONException {
    // Null input yields null; otherwise both fields are taken from the object.
    return (json == null) ? null : new RecipientType().setFieldsFromJSON(json);
  }

  protected RecipientType setFieldsFromJSON(JSONObject json) throws JSONException {
    setType(JSONUtils.optString(json, "type"));
    setId(JSONUtils.optString(json, "id"));
    return this;
  }

  public JSONObject toJSON() throws JSONException {
    JSONObject json = new JSONObject();
    json.put("typeName", "recipientType");
    JSONUtils.putString(json, "type", mType);
    JSONUtils.putString(json, "id", mId);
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
    // instanceof lets a subclass instance with matching fields compare equal.
    if (!(obj instanceof RecipientType)) {
      return false;
    }
    RecipientType o = (RecipientType)obj;
    if (mType == null) {
      if (o.mType != null) {
        return false;
      }
    } else if (!mType.equals(o.mType)) {
      return false;
    }
    if (mId == null) {
      if (o.mId != null) {
        return false;
      }
    } else if (!mId.equals(o.mId)) {
      return false;
    }
    return true;
  }

  // hash code
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    // With both fields null, the result is 31·(31·1+0)+0 = 961.
    result = prime * result + ((mType == null) ? 0 : mType.hashCode());
    result = prime * result + ((mId == null) ? 0 : mId.hashCode());
    return result;
  }

}
