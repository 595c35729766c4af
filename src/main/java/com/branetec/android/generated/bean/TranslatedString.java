package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type translatedString.
 * @generated
 */
public class TranslatedString
{
    private List<Translation> mTranslation = new ArrayList<Translation>();

    /**
     * Returns the {@code translation} array member.
     */
    public List<Translation> getTranslationList()
    {
        return mTranslation;
    }

    /**
     * Sets the {@code translation} array element.
     */
    public TranslatedString setTranslationList( final List<Translation> value )
    {
        mTranslation = value;
        return this;
    }

    /**
     * Adds a value to the {@code translation} array element.
     */
    public TranslatedString addTranslation( final Translation value )
    {
        mTranslation.add( value );
        return this;
    }

    /**
     * Instantiates a new object of type translatedString from a {@link JSONObject}.
     */
    public static TranslatedString newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new TranslatedString().setFieldsFromJSON( object );
    }

    /**
     * Appends the entries of the {@code translation} array in {@code object}
     * to this object; a missing array leaves this object untouched.
     *
     * @param object a {@link JSONObject} with data parsed from JSON
     * @return this
     * @throws JSONException
     */
    protected TranslatedString setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        JSONArray jArray = JSONUtils.optJSONArray( object, "translation" );

        if ( jArray != null )
        {
            final int len = jArray.length();

            for ( int i = 0; i < len; ++i )
            {
                addTranslation( Translation.newFromJSON( jArray.getJSONObject( i ) ) );
            }
        }

        return this;
    }

    /**
     * Returns a {@link JSONObject} representing this entity.
     */
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject rslt = new JSONObject();

        rslt.put( "typeName", "translatedString" );

        if ( mTranslation != null )
        {
            final int len = mTranslation.size();
            final JSONArray jArray = new JSONArray();

            for ( int i = 0; i < len; ++i )
            {
                jArray.put( mTranslation.get( i ).toJSON() );
            }

            rslt.put( "translation", jArray );
        }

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
        else if ( !( obj instanceof TranslatedString ) )
        {
            rslt = false;
        }
        else
        {
            final TranslatedString other = (TranslatedString)obj;

            if ( mTranslation == null )
            {
                if ( other.mTranslation != null )
                {
                    rslt = false;
                }
            }
            else if ( !mTranslation.equals( other.mTranslation ) )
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

        return ( mTranslation == null ) ? PRIME1 : ( PRIME1 + mTranslation.hashCode() );
    }
}
