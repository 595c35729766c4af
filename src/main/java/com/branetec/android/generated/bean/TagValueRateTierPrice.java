package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type tagValueRateTierPrice.
 * @generated
 */
public class TagValueRateTierPrice
    extends TagValuePrice
{
    private List<PriceTier> mPriceTier = new ArrayList<PriceTier>();

    /**
     * Returns the {@code priceTier} array member.
     */
    public List<PriceTier> getPriceTierList()
    {
        return mPriceTier;
    }

    /**
     * Sets the {@code priceTier} array element.
     */
    public TagValueRateTierPrice setPriceTierList( final List<PriceTier> value )
    {
        mPriceTier = value;
        return this;
    }

    /**
     * Adds a value to the {@code priceTier} array element.
     */
    public TagValueRateTierPrice addPriceTier( final PriceTier value )
    {
        mPriceTier.add( value );
        return this;
    }

    /**
     * Instantiates a new object of type tagValueRateTierPrice from a {@link JSONObject}.
     */
    public static TagValueRateTierPrice newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new TagValueRateTierPrice().setFieldsFromJSON( object );
    }

    /**
     * {@inheritDoc}
     * @see com.branetec.android.generated.bean.TagValuePrice#setFieldsFromJSON(org.json.JSONObject)
     */
    @Override
    protected TagValueRateTierPrice setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        super.setFieldsFromJSON( object );
        JSONArray jArray = JSONUtils.optJSONArray( object, "priceTier" );

        if ( jArray != null )
        {
            final int len = jArray.length();

            for ( int i = 0; i < len; ++i )
            {
                addPriceTier( PriceTier.newFromJSON( jArray.getJSONObject( i ) ) );
            }
        }

        return this;
    }

    /**
     * {@inheritDoc}
     * @see com.branetec.android.generated.bean.TagValuePrice#toJSON()
     */
    @Override
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject object = super.toJSON();
        object.put( "typeName", "tagValueRateTierPrice" );

        if ( mPriceTier != null )
        {
            final int len = mPriceTier.size();
            final JSONArray jArray = new JSONArray();

            for ( int i = 0; i < len; ++i )
            {
                jArray.put( mPriceTier.get( i ).toJSON() );
            }

            object.put( "priceTier", jArray );
        }

        return object;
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
        else if ( !( obj instanceof TagValueRateTierPrice ) )
        {
            rslt = false;
        }
        else
        {
            final TagValueRateTierPrice other = (TagValueRateTierPrice)obj;

            if ( mPriceTier == null )
            {
                if ( other.mPriceTier != null )
                {
                    rslt = false;
                }
            }
            else if ( !mPriceTier.equals( other.mPriceTier ) )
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

        return ( mPriceTier == null ) ? PRIME1 : ( PRIME1 + mPriceTier.hashCode() );
    }
}
