/*
 * Holds a dpi value and four lists (surface categories, project attributes, and allow and forbid
 * restriction rules), and converts them to and from org.json objects on top of Entry. newFromJSON
 * creates an instance with empty lists and fills it through setFieldsFromJSON. That method lets
 * Entry read its own part first, then appends each parsed array element through the add methods.
 * toJSON mirrors this by extending the superclass object. equals and hashCode use only the five
 * fields declared here, so state inherited from Entry plays no part in them.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericProjectDetailSpec extends Entry
{
    /**
     * Boxed, so an absent dpi can stay null; equals and hashCode both handle the null case.
     */
    private Long                        mDpi;
    /**
     * The lists start empty so the add methods work on a new instance. A setter may replace a list
     * with null; toJSON then leaves that key out, and the matching add method would throw
     * NullPointerException.
     */
    private List<SurfaceCategorySpec>   mSurfaceCategories  = new ArrayList<SurfaceCategorySpec>();
    private List<AttributeSpec>         mProjectAttributes  = new ArrayList<AttributeSpec>();
    private List<RestrictionRule>       mAllow              = new ArrayList<RestrictionRule>();
    private List<RestrictionRule>       mForbid             = new ArrayList<RestrictionRule>();

    public Long getDpi()
    {
        return mDpi;
    }

    public GenericProjectDetailSpec setDpi(final Long dpi)
    {
        mDpi = dpi;
        return this;
    }

    public List<SurfaceCategorySpec> getSurfaceCategoriesList()
    {
        // Returns the live list, not a copy, so changes the caller makes show up in this object,
        // in equals and in toJSON.
        return mSurfaceCategories;
    }

    public GenericProjectDetailSpec setSurfaceCategoriesList(final List<SurfaceCategorySpec> surfaceCategories)
    {
        // Stores the given list itself, so later changes the caller makes to it affect this
        // object.
        mSurfaceCategories = surfaceCategories;
        return this;
    }

    public GenericProjectDetailSpec addSurfaceCategories(final SurfaceCategorySpec surfaceCategories)
    {		
        mSurfaceCategories.add(surfaceCategories);
        return this;
    }

    public List<AttributeSpec> getProjectAttributesList()
    {
        return mProjectAttributes;
    }

    public GenericProjectDetailSpec setProjectAttributesList(final List<AttributeSpec> projectAttributes)
    {
        mProjectAttributes = projectAttributes;
        return this;
    }

    public GenericProjectDetailSpec addProjectAttributes(final AttributeSpec projectAttributes)
    {		
        mProjectAttributes.add(projectAttributes);
        return this;
    }

    public List<RestrictionRule> getAllowList()
    {
        return mAllow;
    }

    public GenericProjectDetailSpec setAllowList(final List<RestrictionRule> allow)
    {
        mAllow = allow;
        return this;
    }

    public GenericProjectDetailSpec addAllow(final RestrictionRule allow)
    {		
        mAllow.add(allow);
        return this;
    }

    public List<RestrictionRule> getForbidList()
    {
        return mForbid;
    }

    public GenericProjectDetailSpec setForbidList(final List<RestrictionRule> forbid)
    {
        mForbid = forbid;
        return this;
    }

    public GenericProjectDetailSpec addForbid(final RestrictionRule forbid)
    {		
        mForbid.add(forbid);
        return this;
    }

    public static GenericProjectDetailSpec newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        // A null object yields null rather than an exception; the fresh instance's empty lists are
        // what setFieldsFromJSON appends to.
        return jsonObj == null ? null : new GenericProjectDetailSpec().setFieldsFromJSON(jsonObj);
    }

    @Override
    @SuppressWarnings("boxing")
    protected GenericProjectDetailSpec setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        // Entry reads its part of the object before any field declared here is filled.
        super.setFieldsFromJSON(jsonObj);

        // The boxed result of JSONUtils.optLong is stored as is, and putLong writes it back in
        // toJSON.
        setDpi(JSONUtils.optLong(jsonObj, "dpi"));

        final JSONArray surfaceCategories = JSONUtils.optJSONArray(jsonObj, "surfaceCategories");
        // When optJSONArray gives null, the list keeps its current contents. Because elements are
        // appended, calling this on an already filled object adds to the lists rather than
        // replacing them.
        if (surfaceCategories != null) {
            final int surfaceCategoriesLength = surfaceCategories.length();
            // getJSONObject throws JSONException for an element that is not an object, so one bad
            // entry aborts the whole parse: an array whose second entry is the number 5 fails at
            // index 1 after index 0 has already been added.
            for(int i = 0; i < surfaceCategoriesLength; i++)
                addSurfaceCategories(SurfaceCategorySpec.newFromJSON(surfaceCategories.getJSONObject(i)));
        }

        final JSONArray projectAttributes = JSONUtils.optJSONArray(jsonObj, "projectAttributes");
        if (projectAttributes != null) {
            final int projectAttributesLength = projectAttributes.length();
            for(int i = 0; i < projectAttributesLength; i++)
                addProjectAttributes(AttributeSpec.newFromJSON(projectAttributes.getJSONObject(i)));
        }

        final JSONArray allow = JSONUtils.optJSONArray(jsonObj, "allow");
        if (allow != null) {
            final int allowLength = allow.length();
            for(int i = 0; i < allowLength; i++)
                addAllow(RestrictionRule.newFromJSON(allow.getJSONObject(i)));
        }

        final JSONArray forbid = JSONUtils.optJSONArray(jsonObj, "forbid");
        if (forbid != null) {
            final int forbidLength = forbid.length();
            for(int i = 0; i < forbidLength; i++)
                addForbid(RestrictionRule.newFromJSON(forbid.getJSONObject(i)));
        }

        return this;
    }

    @Override
    public JSONObject toJSON()
    throws JSONException
    {
        // Starts from the superclass object, so inherited keys and the keys below end up in one
        // object.
        final JSONObject jsonObj = super.toJSON();

        // put replaces any value already stored under typeName, so this string is the one a reader
        // sees.
        jsonObj.put("typeName", "genericProjectDetailSpec");

        JSONUtils.putLong(jsonObj, "dpi", mDpi);

        // A null list leaves its key out entirely, while an empty list is written as an empty
        // array; the same rule holds for the three lists below.
        if(mSurfaceCategories != null) {
            final int surfaceCategoriesLength = mSurfaceCategories.size();
            final JSONArray surfaceCategories = new JSONArray();
            for(int i = 0; i < surfaceCategoriesLength; i++)
                surfaceCategories.put(mSurfaceCategories.get(i).toJSON());
            jsonObj.put("surfaceCategories", surfaceCategories);
        }

        if(mProjectAttributes != null) {
            final int projectAttributesLength = mProjectAttributes.size();
            final JSONArray projectAttributes = new JSONArray();
            for(int i = 0; i < projectAttributesLength; i++)
                projectAttributes.put(mProjectAttributes.get(i).toJSON());
            jsonObj.put("projectAttributes", projectAttributes);
        }

        if(mAllow != null) {
            final int allowLength = mAllow.size();
            final JSONArray allow = new JSONArray();
            for(int i = 0; i < allowLength; i++)
                allow.put(mAllow.get(i).toJSON());
            jsonObj.put("allow", allow);
        }

        if(mForbid != null) {
            final int forbidLength = mForbid.size();
            final JSONArray forbid = new JSONArray();
            for(int i = 0; i < forbidLength; i++)
                forbid.put(mForbid.get(i).toJSON());
            jsonObj.put("forbid", forbid);
        }

        return jsonObj;
    }

    @Override
    public boolean equals(final Object o)
    {
        if(this == o)
            return true;
        if(o == null)
            return false;
        // instanceof also accepts subclass instances, and inherited Entry state is not compared.
        if(!(o instanceof GenericProjectDetailSpec))
            return false;

        final GenericProjectDetailSpec other = (GenericProjectDetailSpec)o;

        if(mDpi == null) {
            if(other.mDpi != null) return false;
        }
        else if(!mDpi.equals(other.mDpi))
            return false;

        // List.equals compares element by element in order, so the same entries in a different
        // order are not equal.
        if(mSurfaceCategories == null) {
            if(other.mSurfaceCategories != null) return false;
        }
        else if(!mSurfaceCategories.equals(other.mSurfaceCategories))
            return false;

        if(mProjectAttributes == null) {
            if(other.mProjectAttributes != null) return false;
        }
        else if(!mProjectAttributes.equals(other.mProjectAttributes))
            return false;

        if(mAllow == null) {
            if(other.mAllow != null) return false;
        }
        else if(!mAllow.equals(other.mAllow))
            return false;

        if(mForbid == null) {
            if(other.mForbid != null) return false;
        }
        else if(!mForbid.equals(other.mForbid))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        // Combines field hashes as result = 31 * result + h, wrapping on int overflow. A new
        // instance with null dpi and four empty lists (each empty list hashes to 1) goes 31, 962,
        // 29823, 924514 and ends at 28659935.
        final int prime = 31;
        int result = 1;

        result = prime * result +  ((mDpi == null) ? 0 : mDpi.hashCode());
        result = prime * result +  ((mSurfaceCategories == null) ? 0 : mSurfaceCategories.hashCode());
        result = prime * result +  ((mProjectAttributes == null) ? 0 : mProjectAttributes.hashCode());
        result = prime * result +  ((mAllow == null) ? 0 : mAllow.hashCode());
        result = prime * result +  ((mForbid == null) ? 0 : mForbid.hashCode());

        return result;
    }
}
