package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type translation.
 * @generated
 */
public class Translation
{
    private String mLocale;
    private String mValue;

    /**
     * Returns the {@code locale} element.
     */
    public String getLocale()
    {
        return mLocale;
    }

    /**
     * Sets the {@code locale} element.
     */
    public Translation setLocale( final String value )
    {
        mLocale = value;
        return this;
    }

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
    public Translation setValue( final String value )
    {
        mValue = value;
        return this;
    }

    /**
     * Instantiates a new object of type translation from a {@link JSONObject}.
     */
    public static Translation newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new Translation().setFieldsFromJSON( object );
    }

    /**
     * Populates all members of this object from {@code object}, overwriting
     * any existing values.
     *
     * @param object a {@link JSONObject} with data parsed from JSON
     * @return this
     * @throws JSONException
     */
    protected Translation setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        setLocale( JSONUtils.optString( object, "locale" ) );
        setValue( JSONUtils.optString( object, "value" ) );

        return this;
    }

    /**
     * Returns a {@link JSONObject} representing this entity.
     */
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject rslt = new JSONObject();

        rslt.put( "typeName", "translation" );
        JSONUtils.putString( rslt, "locale", mLocale );
        JSONUtils.putString( rslt, "value", mValue );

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
        else if ( !( obj instanceof Translation ) )
        {
            rslt = false;
        }
        else
        {
            final Translation other = (Translation)obj;

            if ( mLocale == null )
            {
                if ( other.mLocale != null )
                {
                    rslt = false;
                }
            }
            else if ( !mLocale.equals( other.mLocale ) )
            {
                rslt = false;
            }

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
        int rslt = ( mLocale == null ) ? PRIME1 : ( PRIME1 + mLocale.hashCode() );
        rslt = PRIME1 * rslt + ( ( mValue == null ) ? 0 : mValue.hashCode() );

        return rslt;
    }
}
