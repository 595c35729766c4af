/*
 * Holds one named category of Surface objects together with a supplementalMrchId value and a
 * delete flag, and converts it to and from org.json objects. newFromJSON builds a fresh instance
 * and fills it through setFieldsFromJSON, which hands each nested element to Surface.newFromJSON.
 * toJSON walks the same fields in the same order and calls each Surface's toJSON. The setters
 * return this so calls can be chained, and equals and hashCode cover the same four fields.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Package com.branetec.android.generated.bean
 */
public class SurfaceCategory {

    private Long mSupplementalMrchId;

    /**
     * Starts as an empty mutable list so addSurfaces and the parsing loop can append at once.
     * getSurfacesList hands out this same list, so changes made through the returned reference
     * show up in toJSON, equals and hashCode.
     */
    private List<Surface> mSurfaces = new ArrayList<Surface>();

    private String mCategoryName;

    private Boolean mDeleteFlag;

    public SurfaceCategory() {

    }

    public Long getSupplementalMrchId() {
        return mSupplementalMrchId;
    }

    public SurfaceCategory setSupplementalMrchId(Long value) {
        mSupplementalMrchId = value;
        return this;
    }

    public List<Surface> getSurfacesList() {
        return mSurfaces;
    }

    /**
     * Stores the caller's list itself rather than a copy. Later addSurfaces calls append to it, so
     * it must be non-null and mutable for those calls.
     */
    public SurfaceCategory setSurfacesList(List<Surface> value) {
        mSurfaces = value;
        return this;
    }

    public SurfaceCategory addSurfaces(Surface value) {
        mSurfaces.add(value);
        return this;
    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public SurfaceCategory setCategoryName(String value) {
        mCategoryName = value;
        return this;
    }

    public Boolean getDeleteFlag() {
        return mDeleteFlag;
    }

    public SurfaceCategory setDeleteFlag(Boolean value) {
        mDeleteFlag = value;
        return this;
    }

    /**
     * Returns null for a null object instead of throwing, so an absent nested object stays null.
     */
    public static SurfaceCategory newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new SurfaceCategory().setFieldsFromJSON(json);
    }

    /**
     * Appends to whatever mSurfaces already holds rather than replacing it. Through newFromJSON
     * the list starts empty, so the result holds exactly the array's elements in array order.
     */
    protected SurfaceCategory setFieldsFromJSON(JSONObject json) throws JSONException {
        setSupplementalMrchId(JSONUtils.optLong(json, "supplementalMrchId"));
        JSONArray surfacesJsonArray = JSONUtils.optJSONArray(json, "surfaces");
        // A missing surfaces key leaves the list as it was, which is empty for a fresh instance
        // rather than null.
        if (surfacesJsonArray != null) {
            int size = surfacesJsonArray.length();
            for (int i = 0; i < size; i++) {
                // getJSONObject throws JSONException if an element is not a JSON object, and that
                // aborts the whole parse.
                addSurfaces(Surface.newFromJSON(surfacesJsonArray.getJSONObject(i)));
            }
        }
        setCategoryName(JSONUtils.optString(json, "categoryName"));
        setDeleteFlag(JSONUtils.optBoolean(json, "deleteFlag"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Tags the output with a type name, although setFieldsFromJSON here never reads it back.
        json.put("typeName", "surfaceCategory");
        JSONUtils.putLong(json, "supplementalMrchId", mSupplementalMrchId);
        // A null list omits the surfaces key, while an empty list writes an empty array, and both
        // parse back to an empty list. Each element must be non-null because its toJSON is called
        // directly.
        if (mSurfaces != null) {
            int size = mSurfaces.size();
            JSONArray surfacesJsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                surfacesJsonArray.put(mSurfaces.get(i).toJSON());
            }
            json.put("surfaces", surfacesJsonArray);
        }
        JSONUtils.putString(json, "categoryName", mCategoryName);
        JSONUtils.putBoolean(json, "deleteFlag", mDeleteFlag);
        return json;
    }

    /**
     * Compares the four fields with null-safe equality. The surfaces lists compare element by
     * element in order, so the same Surfaces in a different order are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SurfaceCategory)) {
            return false;
        }
        SurfaceCategory other = (SurfaceCategory)obj;
        if (mSupplementalMrchId == null) {
            if (other.mSupplementalMrchId != null) {
                return false;
            }
        } else if (!mSupplementalMrchId.equals(other.mSupplementalMrchId)) {
            return false;
        }
        if (mSurfaces == null) {
            if (other.mSurfaces != null) {
                return false;
            }
        } else if (!mSurfaces.equals(other.mSurfaces)) {
            return false;
        }
        if (mCategoryName == null) {
            if (other.mCategoryName != null) {
                return false;
            }
        } else if (!mCategoryName.equals(other.mCategoryName)) {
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

    /**
     * Combines the same four fields as equals, so equal objects hash alike. For a fresh instance
     * (null id, name and flag, and an empty list whose hash is 1) the steps give 31, 962, 29822,
     * then 924482. On larger values int overflow wraps silently.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 1;
        hash = prime * hash + (mSupplementalMrchId == null ? 0 : mSupplementalMrchId.hashCode());
        hash = prime * hash + (mSurfaces == null ? 0 : mSurfaces.hashCode());
        hash = prime * hash + (mCategoryName == null ? 0 : mCategoryName.hashCode());
        hash = prime * hash + (mDeleteFlag == null ? 0 : mDeleteFlag.hashCode());
        return hash;
    }

}
