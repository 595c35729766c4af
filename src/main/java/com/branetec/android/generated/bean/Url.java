package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type url.
 * @generated
 */
public class Url
{
    private String mValue;
    private String mLinkText;
    private String mType;

    /**
     * Returns the {@code value} element.
     */
    public String getValue()
    {
        return mValue;
    }

    /**
     * Sets the {@code value} element.
     */
    public Url setValue( final String value )
    {
        mValue = value;
        return this;
    }

    /**
     * Returns the {@code linkText} element.
     */
    public String getLinkText()
    {
        return mLinkText;
    }

    /**
     * Sets the {@code linkText} element.
     */
    public Url setLinkText( final String value )
    {
        mLinkText = value;
        return this;
    }

    /**
     * Returns the {@code type} element.
     */
    public String getType()
    {
        return mType;
    }

    /**
     * Sets the {@code type} element.
     */
    public Url setType( final String value )
    {
        mType = value;
        return this;
    }

    /**
     * Instantiates a new object of type url from a {@link JSONObject}.
     */
    public static Url newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new Url().setFieldsFromJSON( object );
    }

    /**
     * Populates all members of this object from {@code object}, overwriting
     * any existing values.
     *
     * @param object a {@link JSONObject} with data parsed from JSON
     * @return this
     * @throws JSONException
     */
    protected Url setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        setValue( JSONUtils.optString( object, "value" ) );
        setLinkText( JSONUtils.optString( object, "linkText" ) );
        setType( JSONUtils.optString( object, "type" ) );

        return this;
    }

    /**
     * Returns a {@link JSONObject} representing this entity.
     */
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject rslt = new JSONObject();

        rslt.put( "typeName", "url" );
        JSONUtils.putString( rslt, "value", mValue );
        JSONUtils.putString( rslt, "linkText", mLinkText );
        JSONUtils.putString( rslt, "type", mType );

        return rslt;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals( Object obj )
    {
        boolean rslt = true;

        if ( this == obj )
        {
            rslt = true;
        }
        else if ( obj == null )
        {
            rslt = false;
        }
        else if ( !( obj instanceof Url ) )
        {
            rslt = false;
        }
        else
        {
            final Url other = (Url)obj;

            if ( mValue == null )
            {
                if ( other.mValue != null )
                {
                    rslt = false;
                }
            }
            else if ( !mValue.equals( other.mValue ) )
            {
                rslt = false;
            }

            if ( mLinkText == null )
            {
                if ( other.mLinkText != null )
                {
                    rslt = false;
                }
            }
            else if ( !mLinkText.equals( other.mLinkText ) )
            {
                rslt = false;
            }

            if ( mType == null )
            {
                if ( other.mType != null )
                {
                    rslt = false;
                }
            }
            else if ( !mType.equals( other.mType ) )
            {
                rslt = false;
            }
        }

        return rslt;
    }

    /**
     * {@inheritDoc}
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode()
    {
        final int PRIME1 = 31;
        int rslt = ( mValue == null ) ? PRIME1 : ( PRIME1 + mValue.hashCode() );
        rslt = PRIME1 * rslt + ( ( mLinkText == null ) ? 0 : mLinkText.hashCode() );
        rslt = PRIME1 * rslt + ( ( mType == null ) ? 0 : mType.hashCode() );

        return rslt;
    }
}
