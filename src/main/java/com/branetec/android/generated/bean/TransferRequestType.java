package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type transferRequestType.
 * @generated
 */
public class TransferRequestType
{
    private String mSourceToken;
    private String mSourceOrderId;
    private String mSourceProjectId;
    private List<String> mSourceAlbumIdList = new ArrayList<String>();
    private List<String> mSourceMediaItemIdList = new ArrayList<String>();

    /**
     * Returns the {@code sourceToken} element.
     */
    public String getSourceToken()
    {
        return mSourceToken;
    }

    /**
     * Sets the {@code sourceToken} element.
     */
    public TransferRequestType setSourceToken( final String value )
    {
        mSourceToken = value;
        return this;
    }

    /**
     * Returns the {@code sourceOrderId} element.
     */
    public String getSourceOrderId()
    {
        return mSourceOrderId;
    }

    /**
     * Sets the {@code sourceOrderId} element.
     */
    public TransferRequestType setSourceOrderId( final String value )
    {
        mSourceOrderId = value;
        return this;
    }

    /**
     * Returns the {@code sourceProjectId} element.
     */
    public String getSourceProjectId()
    {
        return mSourceProjectId;
    }

    /**
     * Sets the {@code sourceProjectId} element.
     */
    public TransferRequestType setSourceProjectId( final String value )
    {
        mSourceProjectId = value;
        return this;
    }

    /**
     * Returns the {@code sourceAlbumIdList} array member.
     */
    public List<String> getSourceAlbumIdListList()
    {
        return mSourceAlbumIdList;
    }

    /**
     * Sets the {@code sourceAlbumIdList} array element.
     */
    public TransferRequestType setSourceAlbumIdListList( final List<String> value )
    {
        mSourceAlbumIdList = value;
        return this;
    }

    /**
     * Adds a value to the {@code sourceAlbumIdList} array element.
     */
    public TransferRequestType addSourceAlbumIdList( final String value )
    {
        mSourceAlbumIdList.add( value );
        return this;
    }

    /**
     * Returns the {@code sourceMediaItemIdList} array member.
     */
    public List<String> getSourceMediaItemIdListList()
    {
        return mSourceMediaItemIdList;
    }

    /**
     * Sets the {@code sourceMediaItemIdList} array element.
     */
    public TransferRequestType setSourceMediaItemIdListList( final List<String> value )
    {
        mSourceMediaItemIdList = value;
        return this;
    }

    /**
     * Adds a value to the {@code sourceMediaItemIdList} array element.
     */
    public TransferRequestType addSourceMediaItemIdList( final String value )
    {
        mSourceMediaItemIdList.add( value );
        return this;
    }

    /**
     * Instantiates a new object of type transferRequestType from a {@link JSONObject}.
     */
    public static TransferRequestType newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new TransferRequestType().setFieldsFromJSON( object );
    }

    /**
     * Populates all members of this object from {@code object}, overwriting
     * any existing values.
     *
     * @param object a {@link JSONObject} with data parsed from JSON
     * @return this
     * @throws JSONException
     */
    protected TransferRequestType setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        setSourceToken( JSONUtils.optString( object, "sourceToken" ) );
        setSourceOrderId( JSONUtils.optString( object, "sourceOrderId" ) );
        setSourceProjectId( JSONUtils.optString( object, "sourceProjectId" ) );
        setSourceAlbumIdListList( JSONUtils.optStringList( object, "sourceAlbumIdList" ) );
        setSourceMediaItemIdListList( JSONUtils.optStringList( object, "sourceMediaItemIdList" ) );

        return this;
    }

    /**
     * Returns a {@link JSONObject} representing this entity.
     */
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject rslt = new JSONObject();

        rslt.put( "typeName", "transferRequestType" );
        JSONUtils.putString( rslt, "sourceToken", mSourceToken );
        JSONUtils.putString( rslt, "sourceOrderId", mSourceOrderId );
        JSONUtils.putString( rslt, "sourceProjectId", mSourceProjectId );
        JSONUtils.putStringList( rslt, "sourceAlbumIdList", mSourceAlbumIdList );
        JSONUtils.putStringList( rslt, "sourceMediaItemIdList", mSourceMediaItemIdList );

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
        else if ( !( obj instanceof TransferRequestType ) )
        {
            rslt = false;
        }
        else
        {
            final TransferRequestType other = (TransferRequestType)obj;

            if ( mSourceToken == null )
            {
                if ( other.mSourceToken != null )
                {
                    rslt = false;
                }
            }
            else if ( !mSourceToken.equals( other.mSourceToken ) )
            {
                rslt = false;
            }

            if ( mSourceOrderId == null )
            {
                if ( other.mSourceOrderId != null )
                {
                    rslt = false;
                }
            }
            else if ( !mSourceOrderId.equals( other.mSourceOrderId ) )
            {
                rslt = false;
            }

            if ( mSourceProjectId == null )
            {
                if ( other.mSourceProjectId != null )
                {
                    rslt = false;
                }
            }
            else if ( !mSourceProjectId.equals( other.mSourceProjectId ) )
            {
                rslt = false;
            }

            if ( mSourceAlbumIdList == null )
            {
                if ( other.mSourceAlbumIdList != null )
                {
                    rslt = false;
                }
            }
            else if ( !mSourceAlbumIdList.equals( other.mSourceAlbumIdList ) )
            {
                rslt = false;
            }

            if ( mSourceMediaItemIdList == null )
            {
                if ( other.mSourceMediaItemIdList != null )
                {
                    rslt = false;
                }
            }
            else if ( !mSourceMediaItemIdList.equals( other.mSourceMediaItemIdList ) )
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
        int rslt = ( mSourceToken == null ) ? PRIME1 : ( PRIME1 + mSourceToken.hashCode() );
        rslt = PRIME1 * rslt + ( ( mSourceOrderId == null ) ? 0 : mSourceOrderId.hashCode() );
        rslt = PRIME1 * rslt + ( ( mSourceProjectId == null ) ? 0 : mSourceProjectId.hashCode() );
        rslt = PRIME1 * rslt + ( ( mSourceAlbumIdList == null ) ? 0 : mSourceAlbumIdList.hashCode() );
        rslt = PRIME1 * rslt + ( ( mSourceMediaItemIdList == null ) ? 0 : mSourceMediaItemIdList.hashCode() );

        return rslt;
    }
}
