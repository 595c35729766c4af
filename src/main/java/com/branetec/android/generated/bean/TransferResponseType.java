package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Generated Branetec bean type transferResponseType.
 * @generated
 */
public class TransferResponseType
    extends Entry
{
    private PublisherOrder mTargetOrder;
    private GenericProjectDetail mTargetProject;
    private List<Album> mTargetAlbumList = new ArrayList<Album>();
    private List<MediaItem> mTargetMediaItemList = new ArrayList<MediaItem>();

    /**
     * Returns the {@code targetOrder} element.
     */
    public PublisherOrder getTargetOrder()
    {
        return mTargetOrder;
    }

    /**
     * Sets the {@code targetOrder} element.
     */
    public TransferResponseType setTargetOrder( final PublisherOrder value )
    {
        mTargetOrder = value;
        return this;
    }

    /**
     * Returns the {@code targetProject} element.
     */
    public GenericProjectDetail getTargetProject()
    {
        return mTargetProject;
    }

    /**
     * Sets the {@code targetProject} element.
     */
    public TransferResponseType setTargetProject( final GenericProjectDetail value )
    {
        mTargetProject = value;
        return this;
    }

    /**
     * Returns the {@code targetAlbumList} array member.
     */
    public List<Album> getTargetAlbumListList()
    {
        return mTargetAlbumList;
    }

    /**
     * Sets the {@code targetAlbumList} array element.
     */
    public TransferResponseType setTargetAlbumListList( final List<Album> value )
    {
        mTargetAlbumList = value;
        return this;
    }

    /**
     * Adds a value to the {@code targetAlbumList} array element.
     */
    public TransferResponseType addTargetAlbumList( final Album value )
    {
        mTargetAlbumList.add( value );
        return this;
    }

    /**
     * Returns the {@code targetMediaItemList} array member.
     */
    public List<MediaItem> getTargetMediaItemListList()
    {
        return mTargetMediaItemList;
    }

    /**
     * Sets the {@code targetMediaItemList} array element.
     */
    public TransferResponseType setTargetMediaItemListList( final List<MediaItem> value )
    {
        mTargetMediaItemList = value;
        return this;
    }

    /**
     * Adds a value to the {@code targetMediaItemList} array element.
     */
    public TransferResponseType addTargetMediaItemList( final MediaItem value )
    {
        mTargetMediaItemList.add( value );
        return this;
    }

    /**
     * Instantiates a new object of type transferResponseType from a {@link JSONObject}.
     */
    public static TransferResponseType newFromJSON( final JSONObject object )
        throws JSONException
    {
        return ( object == null ) ? null : new TransferResponseType().setFieldsFromJSON( object );
    }

    /**
     * {@inheritDoc}
     * @see com.branetec.android.generated.bean.Entry#setFieldsFromJSON(org.json.JSONObject)
     */
    @Override
    protected TransferResponseType setFieldsFromJSON( final JSONObject object )
        throws JSONException
    {
        super.setFieldsFromJSON( object );
        setTargetOrder( PublisherOrder.newFromJSON( JSONUtils.optJSONObject( object, "targetOrder" ) ) );
        setTargetProject( GenericProjectDetail.newFromJSON( JSONUtils.optJSONObject( object, "targetProject" ) ) );
        JSONArray jArray = JSONUtils.optJSONArray( object, "targetAlbumList" );

        if ( jArray != null )
        {
            final int len = jArray.length();

            for ( int i = 0; i < len; ++i )
            {
                addTargetAlbumList( Album.newFromJSON( jArray.getJSONObject( i ) ) );
            }
        }

        jArray = JSONUtils.optJSONArray( object, "targetMediaItemList" );

        if ( jArray != null )
        {
            final int len = jArray.length();

            for ( int i = 0; i < len; ++i )
            {
                addTargetMediaItemList( MediaItem.newFromJSON( jArray.getJSONObject( i ) ) );
            }
        }

        return this;
    }

    /**
     * {@inheritDoc}
     * @see com.branetec.android.generated.bean.Entry#toJSON()
     */
    @Override
    public JSONObject toJSON()
        throws JSONException
    {
        final JSONObject object = super.toJSON();
        object.put( "typeName", "transferResponseType" );

        if ( mTargetOrder != null )
        {
            object.put( "targetOrder", mTargetOrder.toJSON() );
        }

        if ( mTargetProject != null )
        {
            object.put( "targetProject", mTargetProject.toJSON() );
        }

        if ( mTargetAlbumList != null )
        {
            int len = mTargetAlbumList.size();
            final JSONArray jArray = new JSONArray();

            for ( int i = 0; i < len; ++i )
            {
                jArray.put( mTargetAlbumList.get( i ).toJSON() );
            }

            object.put( "targetAlbumList", jArray );
        }

        if ( mTargetMediaItemList != null )
        {
            int len = mTargetMediaItemList.size();
            final JSONArray jArray = new JSONArray();

            for ( int i = 0; i < len; ++i )
            {
                jArray.put( mTargetMediaItemList.get( i ).toJSON() );
            }

            object.put( "targetMediaItemList", jArray );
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
        else if ( !( obj instanceof TransferResponseType ) )
        {
            rslt = false;
        }
        else
        {
            final TransferResponseType other = (TransferResponseType)obj;

            if ( mTargetOrder == null )
            {
                if ( other.mTargetOrder != null )
                {
                    rslt = false;
                }
            }
            else if ( !mTargetOrder.equals( other.mTargetOrder ) )
            {
                rslt = false;
            }

            if ( mTargetProject == null )
            {
                if ( other.mTargetProject != null )
                {
                    rslt = false;
                }
            }
            else if ( !mTargetProject.equals( other.mTargetProject ) )
            {
                rslt = false;
            }

            if ( mTargetAlbumList == null )
            {
                if ( other.mTargetAlbumList != null )
                {
                    rslt = false;
                }
            }
            else if ( !mTargetAlbumList.equals( other.mTargetAlbumList ) )
            {
                rslt = false;
            }

            if ( mTargetMediaItemList == null )
            {
                if ( other.mTargetMediaItemList != null )
                {
                    rslt = false;
                }
            }
            else if ( !mTargetMediaItemList.equals( other.mTargetMediaItemList ) )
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
        int rslt = ( mTargetOrder == null ) ? PRIME1 : ( PRIME1 + mTargetOrder.hashCode() );
        rslt = PRIME1 * rslt + ( ( mTargetProject == null ) ? 0 : mTargetProject.hashCode() );
        rslt = PRIME1 * rslt + ( ( mTargetAlbumList == null ) ? 0 : mTargetAlbumList.hashCode() );
        rslt = PRIME1 * rslt + ( ( mTargetMediaItemList == null ) ? 0 : mTargetMediaItemList.hashCode() );

        return rslt;
    }
}
