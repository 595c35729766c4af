package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ordered list of nested tag values, each read by TagValue.newFromJSON by its own type.
 */
public class TagValueList extends TagValue {

    /**
     * Starts empty so addItems works at once; setItemsList(null) makes addItems throw.
     */
    private List<TagValue> mItems = new ArrayList<TagValue>();


    /**
     * Returns the list value of the {@code Items} property for this {@code TagValueList}.
     *
     * @return The list value of the {@code Items} property for this {@code TagValueList}
     */
    public List<TagValue> getItemsList() {
        return mItems;
    }


    /**
     * Sets the value of the {@code Items} property for this {@code TagValueList}.
     *
     * @param items
     *            The new value for the {@code Items} property
     *
     * @return this
     */
    public TagValueList setItemsList(final List<TagValue> items) {
        this.mItems = items;
        return this;
    }


    /**
     * Adds a new element to the {@code Items} list property for this {@code TagValueList}.
     *
     * @param element
     *            the new element to add to the {@code Items} list property
     * @return this
     */
    public TagValueList addItems(final TagValue element) {
        this.mItems.add(element);
        return this;
    }

    public static TagValueList newFromJSON(final JSONObject json) throws JSONException {
        return json == null ? null : new TagValueList().setFieldsFromJSON(json);
    }

    @Override
    protected TagValueList setFieldsFromJSON(final JSONObject json) throws JSONException {
        super.setFieldsFromJSON(json);
        JSONArray jsonArray = JSONUtils.optJSONArray(json, "items");
        if (jsonArray != null) {
            final int size = jsonArray.length();
            for (int i = 0; i < size; i++) {
                // Each element must be a JSON object, or getJSONObject throws; items are appended
                // to any already held.
                addItems(TagValue.newFromJSON(jsonArray.getJSONObject(i)));
            }
        }

        return this;
    }

    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        json.put("typeName", "tagValueList");
        // A null list leaves "items" out, and an empty one writes an empty array.
        if (this.mItems != null) {
            final int size = this.mItems.size();
            final JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                // A null item throws a NullPointerException here, so null entries cannot be
                // written out.
                jsonArray.put(this.mItems.get(i).toJSON());
            }
            json.put("items", jsonArray);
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
        if (!(obj instanceof TagValueList)) {
            return false;
        }
        TagValueList other = (TagValueList) obj;
        if (mItems == null) {
            if (other.mItems != null) {
                return false;
            }
        } else if (!mItems.equals(other.mItems)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result
            + ((mItems == null) ? 0 : mItems.hashCode());
        return result;
    }


}
