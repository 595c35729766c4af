/*
 * Carries eight values for a surface category and moves them to and from org.json objects: a name,
 * a pixel height and width, minimum and maximum surface counts, an ordering value, a list of
 * AttributeSpec entries and a list of allowed supplementalMrchId values. newFromJSON creates a
 * fresh instance, and setFieldsFromJSON reads every key, handing each attribute element to
 * AttributeSpec.newFromJSON. toJSON writes the same keys back and calls each AttributeSpec's
 * toJSON. Setters return this for chaining, and equals and hashCode cover all eight fields.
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
public class SurfaceCategorySpec {

    private String mCategoryName;

    private Long mHeightInPixels;

    private Long mWidthInPixels;

    /**
     * Nothing here checks that mMinSurfaces is at most mMaxSurfaces, or that either is
     * non-negative. Values are stored exactly as they are given or parsed.
     */
    private Long mMinSurfaces;

    private Long mMaxSurfaces;

    private Long mSurfaceTypeOrder;

    /**
     * Starts empty so addSurfaceAttribute and the parsing loop can append. getSurfaceAttributeList
     * returns this live list, not a copy.
     */
    private List<AttributeSpec> mSurfaceAttribute = new ArrayList<AttributeSpec>();

    /**
     * Starts empty, but setFieldsFromJSON replaces it wholesale with the result of
     * JSONUtils.optLongList, so after parsing it holds whatever that call returns.
     */
    private List<Long> mSupplementalMrchIdChoice = new ArrayList<Long>();

    public SurfaceCategorySpec() {

    }

    public String getCategoryName() {
        return mCategoryName;
    }

    public SurfaceCategorySpec setCategoryName(String value) {
        mCategoryName = value;
        return this;
    }

    public Long getHeightInPixels() {
        return mHeightInPixels;
    }

    public SurfaceCategorySpec setHeightInPixels(Long value) {
        mHeightInPixels = value;
        return this;
    }

    public Long getWidthInPixels() {
        return mWidthInPixels;
    }

    public SurfaceCategorySpec setWidthInPixels(Long value) {
        mWidthInPixels = value;
        return this;
    }

    public Long getMinSurfaces() {
        return mMinSurfaces;
    }

    public SurfaceCategorySpec setMinSurfaces(Long value) {
        mMinSurfaces = value;
        return this;
    }

    public Long getMaxSurfaces() {
        return mMaxSurfaces;
    }

    public SurfaceCategorySpec setMaxSurfaces(Long value) {
        mMaxSurfaces = value;
        return this;
    }

    public Long getSurfaceTypeOrder() {
        return mSurfaceTypeOrder;
    }

    public SurfaceCategorySpec setSurfaceTypeOrder(Long value) {
        mSurfaceTypeOrder = value;
        return this;
    }

    public List<AttributeSpec> getSurfaceAttributeList() {
        return mSurfaceAttribute;
    }

    /**
     * Keeps the passed list itself. Later addSurfaceAttribute calls append to it, so it must be
     * non-null and mutable.
     */
    public SurfaceCategorySpec setSurfaceAttributeList(List<AttributeSpec> value) {
        mSurfaceAttribute = value;
        return this;
    }

    public SurfaceCategorySpec addSurfaceAttribute(AttributeSpec value) {
        mSurfaceAttribute.add(value);
        return this;
    }

    public List<Long> getSupplementalMrchIdChoiceList() {
        return mSupplementalMrchIdChoice;
    }

    public SurfaceCategorySpec setSupplementalMrchIdChoiceList(List<Long> value) {
        mSupplementalMrchIdChoice = value;
        return this;
    }

    /**
     * Appends to whatever list is currently stored, which after setSupplementalMrchIdChoiceList or
     * parsing is the list placed there. That list must be non-null and mutable for this call.
     */
    public SurfaceCategorySpec addSupplementalMrchIdChoice(Long value) {
        mSupplementalMrchIdChoice.add(value);
        return this;
    }

    /**
     * Null in gives null out, so callers can pass an optional nested object without checking it
     * first.
     */
    public static SurfaceCategorySpec newFromJSON(JSONObject json) throws JSONException {
        return json == null ? null : new SurfaceCategorySpec().setFieldsFromJSON(json);
    }

    /**
     * Every step writes a different field, so the order in which keys are read does not change the
     * result.
     */
    protected SurfaceCategorySpec setFieldsFromJSON(JSONObject json) throws JSONException {
        setCategoryName(JSONUtils.optString(json, "categoryName"));
        setHeightInPixels(JSONUtils.optLong(json, "heightInPixels"));
        setWidthInPixels(JSONUtils.optLong(json, "widthInPixels"));
        setMinSurfaces(JSONUtils.optLong(json, "minSurfaces"));
        setMaxSurfaces(JSONUtils.optLong(json, "maxSurfaces"));
        setSurfaceTypeOrder(JSONUtils.optLong(json, "surfaceTypeOrder"));
        // Attribute elements are appended to the existing list, so through newFromJSON they keep
        // array order. A missing key leaves the list empty, and a non-object element makes
        // getJSONObject throw JSONException.
        JSONArray surfaceAttributeJsonArray = JSONUtils.optJSONArray(json, "surfaceAttribute");
        if (surfaceAttributeJsonArray != null) {
            int size = surfaceAttributeJsonArray.length();
            for (int i = 0; i < size; i++) {
                addSurfaceAttribute(AttributeSpec.newFromJSON(surfaceAttributeJsonArray.getJSONObject(i)));
            }
        }
        // Unlike the attribute list, this list is set rather than appended to, so any entries
        // already in it are discarded.
        setSupplementalMrchIdChoiceList(JSONUtils.optLongList(json, "supplementalMrchIdChoice"));
        return this;
    }

    public JSONObject toJSON() throws JSONException {
        JSONObject json = new JSONObject();
        // Tags the object with a type name first, even though setFieldsFromJSON does not read it.
        json.put("typeName", "surfaceCategorySpec");
        JSONUtils.putString(json, "categoryName", mCategoryName);
        JSONUtils.putLong(json, "heightInPixels", mHeightInPixels);
        JSONUtils.putLong(json, "widthInPixels", mWidthInPixels);
        JSONUtils.putLong(json, "minSurfaces", mMinSurfaces);
        JSONUtils.putLong(json, "maxSurfaces", mMaxSurfaces);
        JSONUtils.putLong(json, "surfaceTypeOrder", mSurfaceTypeOrder);
        // A null attribute list drops the key, while an empty one writes an empty array. Parsing
        // either output yields an empty list, so a null list does not survive a round trip.
        if (mSurfaceAttribute != null) {
            int size = mSurfaceAttribute.size();
            JSONArray surfaceAttributeJsonArray = new JSONArray();
            for (int i = 0; i < size; i++) {
                surfaceAttributeJsonArray.put(mSurfaceAttribute.get(i).toJSON());
            }
            json.put("surfaceAttribute", surfaceAttributeJsonArray);
        }
        // Writes the id list through JSONUtils.putLongList, the counterpart of the optLongList
        // call used when parsing.
        JSONUtils.putLongList(json, "supplementalMrchIdChoice", mSupplementalMrchIdChoice);
        return json;
    }

    /**
     * Compares all eight fields one by one with null-safe equality. Lists compare by element and
     * by order, so choice lists [1, 2] and [2, 1] are not equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof SurfaceCategorySpec)) {
            return false;
        }
        SurfaceCategorySpec other = (SurfaceCategorySpec)obj;
        if (mCategoryName == null) {
            if (other.mCategoryName != null) {
                return false;
            }
        } else if (!mCategoryName.equals(other.mCategoryName)) {
            return false;
        }
        if (mHeightInPixels == null) {
            if (other.mHeightInPixels != null) {
                return false;
            }
        } else if (!mHeightInPixels.equals(other.mHeightInPixels)) {
            return false;
        }
        if (mWidthInPixels == null) {
            if (other.mWidthInPixels != null) {
                return false;
            }
        } else if (!mWidthInPixels.equals(other.mWidthInPixels)) {
            return false;
        }
        if (mMinSurfaces == null) {
            if (other.mMinSurfaces != null) {
                return false;
            }
        } else if (!mMinSurfaces.equals(other.mMinSurfaces)) {
            return false;
        }
        if (mMaxSurfaces == null) {
            if (other.mMaxSurfaces != null) {
                return false;
            }
        } else if (!mMaxSurfaces.equals(other.mMaxSurfaces)) {
            return false;
        }
        if (mSurfaceTypeOrder == null) {
            if (other.mSurfaceTypeOrder != null) {
                return false;
            }
        } else if (!mSurfaceTypeOrder.equals(other.mSurfaceTypeOrder)) {
            return false;
        }
        if (mSurfaceAttribute == null) {
            if (other.mSurfaceAttribute != null) {
                return false;
            }
        } else if (!mSurfaceAttribute.equals(other.mSurfaceAttribute)) {
            return false;
        }
        if (mSupplementalMrchIdChoice == null) {
            if (other.mSupplementalMrchIdChoice != null) {
                return false;
            }
        } else if (!mSupplementalMrchIdChoice.equals(other.mSupplementalMrchIdChoice)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the same eight fields as equals, starting from 1 with multiplier 31, so equal specs
     * hash alike. Over eight steps the product grows past int range and wraps. For example, with
     * every field null the result is 31^8, which wraps to -1807454463.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int hash = 1;
        hash = prime * hash + (mCategoryName == null ? 0 : mCategoryName.hashCode());
        hash = prime * hash + (mHeightInPixels == null ? 0 : mHeightInPixels.hashCode());
        hash = prime * hash + (mWidthInPixels == null ? 0 : mWidthInPixels.hashCode());
        hash = prime * hash + (mMinSurfaces == null ? 0 : mMinSurfaces.hashCode());
        hash = prime * hash + (mMaxSurfaces == null ? 0 : mMaxSurfaces.hashCode());
        hash = prime * hash + (mSurfaceTypeOrder == null ? 0 : mSurfaceTypeOrder.hashCode());
        hash = prime * hash + (mSurfaceAttribute == null ? 0 : mSurfaceAttribute.hashCode());
        hash = prime * hash + (mSupplementalMrchIdChoice == null ? 0 : mSupplementalMrchIdChoice.hashCode());
        return hash;
    }

}
