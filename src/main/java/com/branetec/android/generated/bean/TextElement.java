package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type textElement.
 * @generated
 */
public class TextElement
{
    private String mUserText;
    private String mLayoutId;
    private FontFamily mFont;

    /**
     * Returns the {@code userText} element.
     */
    public String getUserText()
    {
        return mUserText;
    }

    /**
     * Sets the {@code userText} element.
     */
    public TextElement setUserText( final String value )
    {
        mUserText = value;
        return this;
    }

    /**
     * Returns the {@code layoutId} element.
     */
    public String getLayoutId()
    {
        return mLayoutId;
    }

    /**
     * Sets the {@code layoutId} element.
     */
    public TextElement setLayoutId( final String value )
    {
        mLayoutId = value;
        return this;
    }

    /**
     * Returns the {@code font} element.
     */
    public FontFamily getFont()
    {
        return mFont;
    }

    /**
     * Sets the {@code font} element.
     */
    public TextElement setFont( final FontFamily value )
    {
        mFont = value;
        return this;
    }

    /**
     * Instantiates a new object of type textElement from a {@link JSONObject}.
     */
    public static TextElement newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new TextElement().setFieldsFromJSON( object );
    }

    /**
     * Populates all members of this object from {@code object}, overwriting
     * any existing values.
     *
     * @param object a {@link JSONObject} with data parsed from JSON
     * @return this
     * @throws JSONException
     */
    protected TextElement setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        setUserText( JSONUtils.optString( object, "userText" ) );
        setLayoutId( JSONUtils.optString( object, "layoutId" ) );
        setFont( FontFamily.newFromJSON( JSONUtils.optJSONObject( object, "font" ) ) );

        return this;
    }

    /**
     * Returns a {@link JSONObject} representing this entity.
     */
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject rslt = new JSONObject();

        rslt.put( "typeName", "textElement" );
        JSONUtils.putString( rslt, "userText", mUserText );
        JSONUtils.putString( rslt, "layoutId", mLayoutId );

        if ( mFont != null )
        {
            rslt.put( "font", mFont.toJSON() );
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
        else if ( !( obj instanceof TextElement ) )
        {
            rslt = false;
        }
        else
        {
            final TextElement other = (TextElement)obj;

            if ( mUserText == null )
            {
                if ( other.mUserText != null )
                {
                    rslt = false;
                }
            }
            else if ( !mUserText.equals( other.mUserText ) )
            {
                rslt = false;
            }

            if ( mLayoutId == null )
            {
                if ( other.mLayoutId != null )
                {
                    rslt = false;
                }
            }
            else if ( !mLayoutId.equals( other.mLayoutId ) )
            {
                rslt = false;
            }

            if ( mFont == null )
            {
                if ( other.mFont != null )
                {
                    rslt = false;
                }
            }
            else if ( !mFont.equals( other.mFont ) )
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
        int rslt = ( mUserText == null ) ? PRIME1 : ( PRIME1 + mUserText.hashCode() );
        rslt = PRIME1 * rslt + ( ( mLayoutId == null ) ? 0 : mLayoutId.hashCode() );
        rslt = PRIME1 * rslt + ( ( mFont == null ) ? 0 : mFont.hashCode() );

        return rslt;
    }
}
