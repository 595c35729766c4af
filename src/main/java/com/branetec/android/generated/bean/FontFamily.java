package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

//This file was auto-generated. Do not edit.

public class FontFamily {

/*
STRING       name
*/
    private String mName;
    public String getName() {
        return mName;
    }
    public FontFamily setName(String pValue) {
        mName = pValue;
        return this;
    }

/*
LONG         color
*/
    private Long mColor;
    public Long getColor() {
        return mColor;
    }
    public FontFamily setColor(Long pValue) {
        mColor = pValue;
        return this;
    }

/*
INTEGER      size
*/
    private Integer mSize;
    public Integer getSize() {
        return mSize;
    }
    public FontFamily setSize(Integer pValue) {
        mSize = pValue;
        return this;
    }

/*
INTEGER      alignment
*/
    private Integer mAlignment;
    public Integer getAlignment() {
        return mAlignment;
    }
    public FontFamily setAlignment(Integer pValue) {
        mAlignment = pValue;
        return this;
    }

/*
INTEGER      style
*/
    private Integer mStyle;
    public Integer getStyle() {
        return mStyle;
    }
    public FontFamily setStyle(Integer pValue) {
        mStyle = pValue;
        return this;
    }

    /*
     * Create am FontFamily instance and fill in it's properties 
     * from a JSON source object.
     */
    public static FontFamily newFromJSON(JSONObject pJSON) throws JSONException {
        FontFamily result = null;
        if (pJSON != null) {
            result = new FontFamily();
            result.setFieldsFromJSON(pJSON);
        }
        return result;
    }

    protected FontFamily setFieldsFromJSON(JSONObject pJSON) throws JSONException {
        setName(JSONUtils.optString(pJSON, "name"));
        setColor(JSONUtils.optLong(pJSON, "color"));
        setSize(JSONUtils.optInteger(pJSON, "size"));
        setAlignment(JSONUtils.optInteger(pJSON, "alignment"));
        setStyle(JSONUtils.optInteger(pJSON, "style"));

        return this;
    }

    /*
     * Render as an instance of JSONObject.
     */
    public JSONObject toJSON() throws JSONException {
        JSONObject result = new JSONObject();
        result.put("typeName", "fontFamily");
        JSONUtils.putString(result, "name", mName);
        JSONUtils.putLong(result, "color", mColor);
        JSONUtils.putInteger(result, "size", mSize);
        JSONUtils.putInteger(result, "alignment", mAlignment);
        JSONUtils.putInteger(result, "style", mStyle);
        return result;
    }

    // equals(Object)
    @Override
    public boolean equals(Object pOther) {
        // self check
        if (this == pOther) {
            return true;
        }

        // null check
        if (pOther == null) {
            return false;
        }

        // type check and cast
        if (!(pOther instanceof FontFamily)) {
            return false;
        }

        FontFamily o = (FontFamily) pOther;

        if (mName == null) {
            if (o.mName != null) {
                return false;
            }
        } else {
            if (!mName.equals(o.mName)) {
                return false;
            }
        }

        if (mColor == null) {
            if (o.mColor != null) {
                return false;
            }
        } else {
            if (!mColor.equals(o.mColor)) {
                return false;
            }
        }

        if (mSize == null) {
            if (o.mSize != null) {
                return false;
            }
        } else {
            if (!mSize.equals(o.mSize)) {
                return false;
            }
        }

        if (mAlignment == null) {
            if (o.mAlignment != null) {
                return false;
            }
        } else {
            if (!mAlignment.equals(o.mAlignment)) {
                return false;
            }
        }

        if (mStyle == null) {
            if (o.mStyle != null) {
                return false;
            }
        } else {
            if (!mStyle.equals(o.mStyle)) {
                return false;
            }
        }

        return true;
    }

    // hashCode()
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        
        result = (prime * result) + ((mName == null) ? 0 : mName.hashCode());

        result = (prime * result) + ((mColor == null) ? 0 : mColor.hashCode());

        result = (prime * result) + ((mSize == null) ? 0 : mSize.hashCode());

        result = (prime * result) + ((mAlignment == null) ? 0 : mAlignment.hashCode());

        result = (prime * result) + ((mStyle == null) ? 0 : mStyle.hashCode());

        return result;
    }

}
