/*
 * Holds one project summary of six fields (id, project name, status, mrchId, product type code and
 * app version) and converts them to and from org.json objects. newFromJSON creates an instance,
 * and setFieldsFromJSON reads each key through the JSONUtils opt helpers after Entry has read its
 * part. toJSON writes the same keys back through the matching put helpers, after the superclass
 * keys and a typeName. equals and hashCode cover these six fields and nothing inherited.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GenericProjectListElement extends Entry
{
    /**
     * All six fields are reference types, so each may be null; equals treats two nulls as equal,
     * and hashCode counts a null as 0.
     */
    private Long mId;
    private String mProjectName;
    private String mStatus;
    private Long mMrchId;
    private String mProductTypeCode;
    /**
     * Read and written as Integer, through optInteger and putInteger, unlike the two Long fields.
     */
    private Integer mAppVersion;

    public Long getId()
    {
        return mId;
    }

    public GenericProjectListElement setId(final Long id)
    {
        mId = id;
        return this;
    }

    public String getProjectName()
    {
        return mProjectName;
    }

    public GenericProjectListElement setProjectName(final String projectName)
    {
        mProjectName = projectName;
        return this;
    }

    public String getStatus()
    {
        return mStatus;
    }

    public GenericProjectListElement setStatus(final String status)
    {
        mStatus = status;
        return this;
    }

    public Long getMrchId()
    {
        return mMrchId;
    }

    public GenericProjectListElement setMrchId(final Long mrchId)
    {
        mMrchId = mrchId;
        return this;
    }

    public String getProductTypeCode()
    {
        return mProductTypeCode;
    }

    public GenericProjectListElement setProductTypeCode(final String productTypeCode)
    {
        mProductTypeCode = productTypeCode;
        return this;
    }

    public Integer getAppVersion()
    {
        return mAppVersion;
    }

    public GenericProjectListElement setAppVersion(final Integer appVersion)
    {
        mAppVersion = appVersion;
        return this;
    }

    public static GenericProjectListElement newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        // A null object yields null instead of an exception.
        return jsonObj == null ? null : new GenericProjectListElement().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected GenericProjectListElement setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        // Entry reads its part first; each of the six keys below is then read on its own and
        // stored through its setter.
        super.setFieldsFromJSON(jsonObj);

        setId(JSONUtils.optLong(jsonObj, "id"));

        setProjectName(JSONUtils.optString(jsonObj, "projectName"));

        setStatus(JSONUtils.optString(jsonObj, "status"));

        setMrchId(JSONUtils.optLong(jsonObj, "mrchId"));

        setProductTypeCode(JSONUtils.optString(jsonObj, "productTypeCode"));

        setAppVersion(JSONUtils.optInteger(jsonObj, "appVersion"));

        return this;
    }

    @Override
    public JSONObject toJSON()
    throws JSONException
    {
        final JSONObject jsonObj = super.toJSON();

        // put replaces any typeName already present in the superclass object.
        jsonObj.put("typeName", "genericProjectListElement");

        JSONUtils.putLong(jsonObj, "id", mId);

        JSONUtils.putString(jsonObj, "projectName", mProjectName);

        JSONUtils.putString(jsonObj, "status", mStatus);

        JSONUtils.putLong(jsonObj, "mrchId", mMrchId);

        JSONUtils.putString(jsonObj, "productTypeCode", mProductTypeCode);

        JSONUtils.putInteger(jsonObj, "appVersion", mAppVersion);

        return jsonObj;
    }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        // instanceof also lets a subclass instance match. The fields are then compared in order,
        // and the first mismatch returns false.
        if(!(o instanceof GenericProjectListElement))
            return false;

        final GenericProjectListElement other = (GenericProjectListElement)o;

        if(mId == null) {
            if(other.mId != null) return false;
        }
        else if(!mId.equals(other.mId))
            return false;

        if(mProjectName == null) {
            if(other.mProjectName != null) return false;
        }
        else if(!mProjectName.equals(other.mProjectName))
            return false;

        if(mStatus == null) {
            if(other.mStatus != null) return false;
        }
        else if(!mStatus.equals(other.mStatus))
            return false;

        if(mMrchId == null) {
            if(other.mMrchId != null) return false;
        }
        else if(!mMrchId.equals(other.mMrchId))
            return false;

        if(mProductTypeCode == null) {
            if(other.mProductTypeCode != null) return false;
        }
        else if(!mProductTypeCode.equals(other.mProductTypeCode))
            return false;

        if(mAppVersion == null) {
            if(other.mAppVersion != null) return false;
        }
        else if(!mAppVersion.equals(other.mAppVersion))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // Each step is result = 31 * result + h, with int wraparound. An instance with all six
        // fields null gives 31 to the sixth power, 887503681, which still fits in an int.
        result = prime * result +  ((mId == null) ? 0 : mId.hashCode());
        result = prime * result +  ((mProjectName == null) ? 0 : mProjectName.hashCode());
        result = prime * result +  ((mStatus == null) ? 0 : mStatus.hashCode());
        result = prime * result +  ((mMrchId == null) ? 0 : mMrchId.hashCode());
        result = prime * result +  ((mProductTypeCode == null) ? 0 : mProductTypeCode.hashCode());
        result = prime * result +  ((mAppVersion == null) ? 0 : mAppVersion.hashCode());

        return result;
    }
}
