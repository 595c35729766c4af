/*
 * Wraps a single list of GenericProjectListElement entries under the JSON key project and converts
 * it to and from org.json objects on top of Entry. newFromJSON builds an instance with an empty
 * list and appends each parsed element. toJSON adds the list to the superclass object after
 * setting typeName, and equals and hashCode look at the list alone.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GenericProjectList extends Entry
{
    /**
     * Starts empty so addProject works at once. setProjectList can replace it with any list,
     * including null, and getProjectList hands back this same list rather than a copy.
     */
    private List<GenericProjectListElement> mProject = new ArrayList<GenericProjectListElement>();

    public List<GenericProjectListElement> getProjectList()
    {
        return mProject;
    }

    public GenericProjectList setProjectList(final List<GenericProjectListElement> project)
    {
        mProject = project;
        return this;
    }

    public GenericProjectList addProject(final GenericProjectListElement project)
    {		
        mProject.add(project);
        return this;
    }

    public static GenericProjectList newFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        return jsonObj == null ? null : new GenericProjectList().setFieldsFromJSON(jsonObj);
    }

    @Override
    protected GenericProjectList setFieldsFromJSON(final JSONObject jsonObj)
    throws JSONException
    {
        super.setFieldsFromJSON(jsonObj);

        final JSONArray project = JSONUtils.optJSONArray(jsonObj, "project");
        if (project != null) {
            final int projectLength = project.length();
            // Each element goes through GenericProjectListElement.newFromJSON; an entry that is
            // not an object makes getJSONObject throw and stops the parse.
            for(int i = 0; i < projectLength; i++)
                addProject(GenericProjectListElement.newFromJSON(project.getJSONObject(i)));
        }

        return this;
    }

    @Override
    public JSONObject toJSON()
    throws JSONException
    {
        final JSONObject jsonObj = super.toJSON();

        jsonObj.put("typeName", "genericProjectList");

        // A null list leaves the project key out; an empty one is written as an empty array.
        if(mProject != null) {
            final int projectLength = mProject.size();
            final JSONArray project = new JSONArray();
            for(int i = 0; i < projectLength; i++)
                project.put(mProject.get(i).toJSON());
            jsonObj.put("project", project);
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
        if(!(o instanceof GenericProjectList))
            return false;

        final GenericProjectList other = (GenericProjectList)o;

        if(mProject == null) {
            if(other.mProject != null) return false;
        }
        else if(!mProject.equals(other.mProject))
            return false;

        return true;
    }

    @Override
    public int hashCode()
    {
        final int prime = 31;
        int result = 1;

        // An empty list hashes to 1, so an empty instance gives 31 * 1 + 1 = 32, and a null list
        // gives 31.
        result = prime * result +  ((mProject == null) ? 0 : mProject.hashCode());

        return result;
    }
}
