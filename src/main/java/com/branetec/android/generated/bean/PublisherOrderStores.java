/*
 * Groups an order's retail stores, retailer names and a store count on top of Entry's fields, and
 * converts them to and from JSON. The constructor starts both lists empty so the add methods work
 * at once. The list getters and setters hand over the list reference itself, so later changes made
 * through either side show up in this object. Reading and writing go to Entry first, then handle
 * the local array, the string list and the count.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublisherOrderStores extends Entry {

  // fields
  private List<RetailStore> mRetailStore;
  private List<String> mRetailers;
  private Long mNumberOfStores;

  /**
   * Both lists begin non-null; after a setter stores null, the matching add method throws
   * NullPointerException.
   */
  public PublisherOrderStores() {
    this.mRetailStore = new ArrayList<RetailStore>();
    this.mRetailers = new ArrayList<String>();
  }

  // getters and setters
  public List<RetailStore> getRetailStoreList() {
    return mRetailStore;
  }

  public PublisherOrderStores setRetailStoreList(List<RetailStore> retailStore) {
    this.mRetailStore = retailStore;
    return this;
  }

  public PublisherOrderStores addRetailStore(RetailStore retailStore) {
    this.mRetailStore.add(retailStore);
    return this;
  }

  public List<String> getRetailersList() {
    return mRetailers;
  }

  public PublisherOrderStores setRetailersList(List<String> retailers) {
    this.mRetailers = retailers;
    return this;
  }

  public PublisherOrderStores addRetailers(String retailers) {
    this.mRetailers.add(retailers);
    return this;
  }

  public Long getNumberOfStores() {
    return mNumberOfStores;
  }

  public PublisherOrderStores setNumberOfStores(Long numberOfStores) {
    this.mNumberOfStores = numberOfStores;
    return this;
  }

  // json serialization
  public static PublisherOrderStores newFromJSON(JSONObject json) throws JSONException {
    return (json == null) ? null : new PublisherOrderStores().setFieldsFromJSON(json);
  }

  @Override
  protected PublisherOrderStores setFieldsFromJSON(JSONObject json) throws JSONException {
    super.setFieldsFromJSON(json);
    // Parsed stores are appended to the existing list rather than replacing it. Through
    // newFromJSON the list starts empty, but on a reused instance the old stores stay. A null
    // array leaves the list unchanged, and getJSONObject throws JSONException when an element is
    // not an object.
    JSONArray array = JSONUtils.optJSONArray(json, "retailStore");
    if (array != null) {
      int len = array.length();
      for (int index = 0; index < len; ++index) {
        addRetailStore(RetailStore.newFromJSON(array.getJSONObject(index)));
      }
    }
    // Unlike retailStore, this replaces the whole retailers list with whatever JSONUtils returns.
    setRetailersList(JSONUtils.optStringList(json, "retailers"));
    setNumberOfStores(JSONUtils.optLong(json, "numberOfStores"));
    return this;
  }

  @Override
  public JSONObject toJSON() throws JSONException {
    JSONObject json = super.toJSON();
    json.put("typeName", "publisherOrderStores");
    // A null store list leaves out the "retailStore" key entirely, while an empty list writes an
    // empty array. Each element's own toJSON supplies the nested object, so a null element throws
    // NullPointerException.
    if (mRetailStore != null) {
      int len = mRetailStore.size();
      JSONArray array = new JSONArray();
      for (int index = 0; index < len; ++index) {
        array.put(mRetailStore.get(index).toJSON());
      }
      json.put("retailStore", array);
    }
    JSONUtils.putStringList(json, "retailers", mRetailers);
    JSONUtils.putLong(json, "numberOfStores", mNumberOfStores);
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
    if (!(obj instanceof PublisherOrderStores)) {
      return false;
    }
    PublisherOrderStores o = (PublisherOrderStores)obj;
    if (mRetailStore == null) {
      if (o.mRetailStore != null) {
        return false;
      }
    } else if (!mRetailStore.equals(o.mRetailStore)) {
      return false;
    }
    if (mRetailers == null) {
      if (o.mRetailers != null) {
        return false;
      }
    } else if (!mRetailers.equals(o.mRetailers)) {
      return false;
    }
    if (mNumberOfStores == null) {
      if (o.mNumberOfStores != null) {
        return false;
      }
    } else if (!mNumberOfStores.equals(o.mNumberOfStores)) {
      return false;
    }
    return true;
  }

  // hash code
  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + ((mRetailStore == null) ? 0 : mRetailStore.hashCode());
    result = prime * result + ((mRetailers == null) ? 0 : mRetailers.hashCode());
    result = prime * result + ((mNumberOfStores == null) ? 0 : mNumberOfStores.hashCode());
    return result;
  }

}
