/*
 * Holds a website's name, default cobrand, default locale and list of supported locales as a bean
 * built on Entry, and converts it to and from org.json objects. newFromJSON creates an empty
 * instance and fills it through setFieldsFromJSON, which lets Entry read its own fields before the
 * four keys here are read. toJSON mirrors that by adding to Entry's JSON output. Setters return
 * this so calls can be chained. equals and hashCode compare only the four fields declared here.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalizedWebsiteType extends Entry {
    private String      mWebsiteName;
    private String      mDefaultCobrand;
    private String      mDefaultLocale;
    /**
     * Starts as an empty list so addSupportedLocale works on a new instance.
     * setSupportedLocaleList and setFieldsFromJSON replace this reference instead of copying into
     * it.
     */
    private List<String> mSupportedLocale = new ArrayList<String>();

    public String getWebsiteName() {
        return mWebsiteName;
    }

    public LocalizedWebsiteType setWebsiteName(final String value) {
        mWebsiteName = value;
        return this;
    }

    public String getDefaultCobrand() {
        return mDefaultCobrand;
    }

    public LocalizedWebsiteType setDefaultCobrand(final String value) {
        mDefaultCobrand = value;
        return this;
    }

    public String getDefaultLocale() {
        return mDefaultLocale;
    }

    public LocalizedWebsiteType setDefaultLocale(final String value) {
        mDefaultLocale = value;
        return this;
    }

    /**
     * Returns the stored list itself, so a caller's changes to it change this object and its
     * equals and hashCode results.
     */
    public List<String> getSupportedLocaleList() {
        return mSupportedLocale;
    }

    /**
     * Keeps the caller's list by reference, so later addSupportedLocale calls append to that same
     * list.
     */
    public LocalizedWebsiteType setSupportedLocaleList(final List<String> values) {
        mSupportedLocale = values;
        return this;
    }

    public LocalizedWebsiteType addSupportedLocale(final String value) {
        mSupportedLocale.add(value);
        return this;
    }

    /**
     * Creates new {@link LocalizedWebsiteType} from {@link JSONObject}
     * 
     * @return new {@link LocalizedWebsiteType} or null if <code>json</code> is null
     * @throws JSONException if we cannot interpret the {@link JSONObject}
     */
    public static LocalizedWebsiteType newFromJSON(final JSONObject json) throws JSONException {
        // A null input gives null rather than an empty bean, so callers must check the result.
        return (json == null) ? null : new LocalizedWebsiteType().setFieldsFromJSON(json);
    }

    @Override
    protected LocalizedWebsiteType setFieldsFromJSON(final JSONObject json) throws JSONException {
        // Entry's fields are read first, and the four keys below are then read from the same
        // object.
        super.setFieldsFromJSON(json);
        setWebsiteName(JSONUtils.optString(json, "websiteName"));
        setDefaultCobrand(JSONUtils.optString(json, "defaultCobrand"));
        setDefaultLocale(JSONUtils.optString(json, "defaultLocale"));
        setSupportedLocaleList(JSONUtils.optStringList(json, "supportedLocale"));
        return this;
    }

    /**
     * Returns a new {@link JSONObject} representation of this {@link LocalizedWebsiteType}
     * 
     * @throws JSONException if we cannot create {@link JSONObject} from data in {@link LocalizedWebsiteType}
     */
    @Override
    public JSONObject toJSON() throws JSONException {
        final JSONObject json = super.toJSON();
        // This is written after super.toJSON, so it replaces any typeName Entry may have put.
        json.put("typeName", "localizedWebsiteType");
        JSONUtils.putString(json, "websiteName", mWebsiteName);
        JSONUtils.putString(json, "defaultCobrand", mDefaultCobrand);
        JSONUtils.putString(json, "defaultLocale", mDefaultLocale);
        JSONUtils.putStringList(json, "supportedLocale", mSupportedLocale);
        return json;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Starting at 1 and multiplying by 31 for each field makes field order matter. With all
        // four fields null, the result is 31 to the fourth power, 923521. Entry's fields are not
        // mixed in.
        int result = 1;
        result = prime * result + ((mWebsiteName == null) ? 0 : mWebsiteName.hashCode());
        result = prime * result + ((mDefaultCobrand == null) ? 0 : mDefaultCobrand.hashCode());
        result = prime * result + ((mDefaultLocale == null) ? 0 : mDefaultLocale.hashCode());
        result = prime * result + ((mSupportedLocale == null) ? 0 : mSupportedLocale.hashCode());
        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // instanceof is used rather than a class check, so a subclass instance compares equal when
        // these four fields match.
        if (!(obj instanceof LocalizedWebsiteType)) {
            return false;
        }
        final LocalizedWebsiteType other = (LocalizedWebsiteType) obj;
        if (mWebsiteName == null) {
            if (other.mWebsiteName != null) {
                return false;
            }
        } else if (!mWebsiteName.equals(other.mWebsiteName)) {
            return false;
        }
        if (mDefaultCobrand == null) {
            if (other.mDefaultCobrand != null) {
                return false;
            }
        } else if (!mDefaultCobrand.equals(other.mDefaultCobrand)) {
            return false;
        }
        if (mDefaultLocale == null) {
            if (other.mDefaultLocale != null) {
                return false;
            }
        } else if (!mDefaultLocale.equals(other.mDefaultLocale)) {
            return false;
        }
        if (mSupportedLocale == null) {
            if (other.mSupportedLocale != null) {
                return false;
            }
        } else if (!mSupportedLocale.equals(other.mSupportedLocale)) {
            return false;
        }
        return true;
    }
}
