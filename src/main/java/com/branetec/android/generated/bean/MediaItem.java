/*
 * Models one media entry with its URLs, thumbnail and full dimensions, file size, MIME type, tags,
 * favourite flag and nested metadata, as a subtype of Entry with nineteen fields of its own.
 * newFromJSON creates an empty instance, and setFieldsFromJSON first lets Entry read its keys,
 * then reads each field here, building the nested MediaItemMetaData through that class's own
 * newFromJSON. toJSON mirrors this: it takes Entry's output, replaces typeName and adds each
 * field, nesting the metadata as a child object when it is present. equals and hashCode look only
 * at the fields declared in this class.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends Entry, so setFieldsFromJSON and toJSON override Entry's versions, and each begins by
 * delegating to them.
 */
public class MediaItem extends Entry
{

    /**
     * Ids, the created value and URLs are kept as plain strings exactly as received; nothing here
     * parses or checks their format.
     */
    private String mId;
    public String getId() { return mId; }
    public MediaItem setId(String id) { mId = id; return this; }
    
    private String mTitle;
    public String getTitle() { return mTitle; }
    public MediaItem setTitle(String title) { mTitle = title; return this; }
    
    private String mCreated;
    public String getCreated() { return mCreated; }
    public MediaItem setCreated(String created) { mCreated = created; return this; }
    
    private String mThumbnailUrl;
    public String getThumbnailUrl() { return mThumbnailUrl; }
    public MediaItem setThumbnailUrl(String thumbnailUrl) { mThumbnailUrl = thumbnailUrl; return this; }
    
    /**
     * The dimensions are boxed Integer so an absent value stays null rather than 0; equals
     * therefore treats null and 0 as different.
     */
    private Integer mThumbnailWidth;
    public Integer getThumbnailWidth() { return mThumbnailWidth; }
    public MediaItem setThumbnailWidth(Integer thumbnailWidth) { mThumbnailWidth = thumbnailWidth; return this; }
    
    private Integer mThumbnailHeight;
    public Integer getThumbnailHeight() { return mThumbnailHeight; }
    public MediaItem setThumbnailHeight(Integer thumbnailHeight) { mThumbnailHeight = thumbnailHeight; return this; }
    
    private String mDescription;
    public String getDescription() { return mDescription; }
    public MediaItem setDescription(String description) { mDescription = description; return this; }
    
    private String mAlbumId;
    public String getAlbumId() { return mAlbumId; }
    public MediaItem setAlbumId(String albumId) { mAlbumId = albumId; return this; }
    
    /**
     * Long, so sizes beyond Integer.MAX_VALUE (2147483647) still fit; it is read with optLong and
     * written with putLong to keep that width.
     */
    private Long mFileSize;
    public Long getFileSize() { return mFileSize; }
    public MediaItem setFileSize(Long fileSize) { mFileSize = fileSize; return this; }
    
    private String mMimeType;
    public String getMimeType() { return mMimeType; }
    public MediaItem setMimeType(String mimeType) { mMimeType = mimeType; return this; }
    
    private String mType;
    public String getType() { return mType; }
    public MediaItem setType(String type) { mType = type; return this; }
    
    private String mUrl;
    public String getUrl() { return mUrl; }
    public MediaItem setUrl(String url) { mUrl = url; return this; }
    
    private Integer mWidth;
    public Integer getWidth() { return mWidth; }
    public MediaItem setWidth(Integer width) { mWidth = width; return this; }
    
    private Integer mHeight;
    public Integer getHeight() { return mHeight; }
    public MediaItem setHeight(Integer height) { mHeight = height; return this; }
    
    /**
     * Boxed Boolean: null means no value was given, and equals keeps it apart from false.
     */
    private Boolean mIsFavorite;
    public Boolean getIsFavorite() { return mIsFavorite; }
    public MediaItem setIsFavorite(Boolean isFavorite) { mIsFavorite = isFavorite; return this; }
    
    private String mComments;
    public String getComments() { return mComments; }
    public MediaItem setComments(String comments) { mComments = comments; return this; }
    
    private String mUploadTypeCode;
    public String getUploadTypeCode() { return mUploadTypeCode; }
    public MediaItem setUploadTypeCode(String uploadTypeCode) { mUploadTypeCode = uploadTypeCode; return this; }
    
    /**
     * Starts as an empty ArrayList so that addUserTag works on a freshly constructed instance
     * without a prior setUserTagList.
     */
    private List<String> mUserTag = new ArrayList<String>();
    /**
     * Returns the live list, not a copy: changes made through it change this item and its equals
     * and hashCode results.
     */
    public List<String> getUserTagList() { return mUserTag; }
    /**
     * Stores the caller's list by reference, so later changes by the caller show up here; after a
     * null is passed, addUserTag throws NullPointerException until a list is set again.
     */
    public MediaItem setUserTagList(List<String> userTag) { mUserTag = userTag; return this; }
    /**
     * With the default ArrayList, order is kept and duplicates and nulls are accepted; a list
     * supplied through setUserTagList brings its own rules, and an unmodifiable one throws here.
     */
    public MediaItem addUserTag(String userTag) { mUserTag.add(userTag); return this; }
    
    /**
     * The nested object is held by reference; this class calls its toJSON, equals and hashCode.
     */
    private MediaItemMetaData mMetaData;
    public MediaItemMetaData getMetaData() { return mMetaData; }
    public MediaItem setMetaData(MediaItemMetaData metaData) { mMetaData = metaData; return this; }
    

    /**
    * Creates a new MediaItem instance from the given JSONObject.
    * @param json the JSON representation of the MediaItem that you want to create.
    * @return a new MediaItem instance created using the given JSONObject, or null if json is null.
    */
    public static MediaItem newFromJSON(JSONObject json)
        throws JSONException
    {
        // A null json yields null; otherwise the new instance is filled and returned, because
        // setFieldsFromJSON returns this.
        return json == null ? null : new MediaItem().setFieldsFromJSON(json);
    }

    @Override
    protected MediaItem setFieldsFromJSON(JSONObject json)
        throws JSONException
    {
        // Entry's fields are filled first from the same object, so one JSON object carries both
        // the inherited keys and the keys read below.
        super.setFieldsFromJSON(json);
        setId(JSONUtils.optString(json, "id"));
        setTitle(JSONUtils.optString(json, "title"));
        setCreated(JSONUtils.optString(json, "created"));
        setThumbnailUrl(JSONUtils.optString(json, "thumbnailUrl"));
        setThumbnailWidth(JSONUtils.optInteger(json, "thumbnailWidth"));
        setThumbnailHeight(JSONUtils.optInteger(json, "thumbnailHeight"));
        setDescription(JSONUtils.optString(json, "description"));
        setAlbumId(JSONUtils.optString(json, "albumId"));
        setFileSize(JSONUtils.optLong(json, "fileSize"));
        setMimeType(JSONUtils.optString(json, "mimeType"));
        setType(JSONUtils.optString(json, "type"));
        setUrl(JSONUtils.optString(json, "url"));
        setWidth(JSONUtils.optInteger(json, "width"));
        setHeight(JSONUtils.optInteger(json, "height"));
        setIsFavorite(JSONUtils.optBoolean(json, "isFavorite"));
        setComments(JSONUtils.optString(json, "comments"));
        setUploadTypeCode(JSONUtils.optString(json, "uploadTypeCode"));
        // Replaces the default list with the one JSONUtils.optStringList returns; if that is null,
        // addUserTag fails until a list is set again.
        setUserTagList(JSONUtils.optStringList(json, "userTag"));
        // optJSONObject's result goes straight to MediaItemMetaData.newFromJSON, whose null check
        // leaves mMetaData null whenever no object comes back.
        setMetaData(MediaItemMetaData.newFromJSON(JSONUtils.optJSONObject(json, "metaData")));
        return this;
    }

    /**
    * Returns a JSONObject representing this MediaItem.
    * @return a JSONObject representing this MediaItem.
    */
    @Override
    public JSONObject toJSON()
        throws JSONException
    {
        // Starts from Entry's JSON so the inherited keys are kept; the typeName put next replaces
        // any typeName Entry wrote, because JSONObject.put overwrites an existing key.
        JSONObject json = super.toJSON();
        // The marker is MediaItem with a capital M, unlike loginRestrictedRequest and
        // mediaItemMetaData, so anything matching on typeName must use it exactly as written.
        json.put("typeName", "MediaItem");
        JSONUtils.putString(json, "id", mId);
        JSONUtils.putString(json, "title", mTitle);
        JSONUtils.putString(json, "created", mCreated);
        JSONUtils.putString(json, "thumbnailUrl", mThumbnailUrl);
        JSONUtils.putInteger(json, "thumbnailWidth", mThumbnailWidth);
        JSONUtils.putInteger(json, "thumbnailHeight", mThumbnailHeight);
        JSONUtils.putString(json, "description", mDescription);
        JSONUtils.putString(json, "albumId", mAlbumId);
        JSONUtils.putLong(json, "fileSize", mFileSize);
        JSONUtils.putString(json, "mimeType", mMimeType);
        JSONUtils.putString(json, "type", mType);
        JSONUtils.putString(json, "url", mUrl);
        JSONUtils.putInteger(json, "width", mWidth);
        JSONUtils.putInteger(json, "height", mHeight);
        JSONUtils.putBoolean(json, "isFavorite", mIsFavorite);
        JSONUtils.putString(json, "comments", mComments);
        JSONUtils.putString(json, "uploadTypeCode", mUploadTypeCode);
        JSONUtils.putStringList(json, "userTag", mUserTag);
        // Without metadata, the key is left out entirely rather than written as null.
        if (mMetaData != null)
        {
            json.put("metaData", mMetaData.toJSON());
        }
        return json;
    }

    /**
     * Compares only the nineteen fields declared here and does not call super.equals, so state
     * held in Entry has no effect on the result; hashCode uses the same set.
     */
    @Override
    public boolean equals(Object obj)
    {
        
        if (this == obj)
        {
            return true;
        }
        
        if (obj == null)
        {
            return false;
        }
        
        // instanceof is false for null as well, and any subclass of MediaItem passes this check.
        if (!(obj instanceof MediaItem))
        {
            return false;
        }
        
        final MediaItem other = (MediaItem)obj;
        
        // Every field uses the same null-aware test: both null is a match, exactly one null fails,
        // and otherwise the field's own equals decides.
        if (mId == null)
        {
            if (other.mId != null)
            {
                return false;
            }
        }
        else if (!mId.equals(other.mId))
        {
            return false;
        }
        
        if (mTitle == null)
        {
            if (other.mTitle != null)
            {
                return false;
            }
        }
        else if (!mTitle.equals(other.mTitle))
        {
            return false;
        }
        
        if (mCreated == null)
        {
            if (other.mCreated != null)
            {
                return false;
            }
        }
        else if (!mCreated.equals(other.mCreated))
        {
            return false;
        }
        
        if (mThumbnailUrl == null)
        {
            if (other.mThumbnailUrl != null)
            {
                return false;
            }
        }
        else if (!mThumbnailUrl.equals(other.mThumbnailUrl))
        {
            return false;
        }
        
        // Integer.equals compares values, not references, so boxed numbers outside the small
        // cached range still compare correctly.
        if (mThumbnailWidth == null)
        {
            if (other.mThumbnailWidth != null)
            {
                return false;
            }
        }
        else if (!mThumbnailWidth.equals(other.mThumbnailWidth))
        {
            return false;
        }
        
        if (mThumbnailHeight == null)
        {
            if (other.mThumbnailHeight != null)
            {
                return false;
            }
        }
        else if (!mThumbnailHeight.equals(other.mThumbnailHeight))
        {
            return false;
        }
        
        if (mDescription == null)
        {
            if (other.mDescription != null)
            {
                return false;
            }
        }
        else if (!mDescription.equals(other.mDescription))
        {
            return false;
        }
        
        if (mAlbumId == null)
        {
            if (other.mAlbumId != null)
            {
                return false;
            }
        }
        else if (!mAlbumId.equals(other.mAlbumId))
        {
            return false;
        }
        
        if (mFileSize == null)
        {
            if (other.mFileSize != null)
            {
                return false;
            }
        }
        else if (!mFileSize.equals(other.mFileSize))
        {
            return false;
        }
        
        if (mMimeType == null)
        {
            if (other.mMimeType != null)
            {
                return false;
            }
        }
        else if (!mMimeType.equals(other.mMimeType))
        {
            return false;
        }
        
        if (mType == null)
        {
            if (other.mType != null)
            {
                return false;
            }
        }
        else if (!mType.equals(other.mType))
        {
            return false;
        }
        
        if (mUrl == null)
        {
            if (other.mUrl != null)
            {
                return false;
            }
        }
        else if (!mUrl.equals(other.mUrl))
        {
            return false;
        }
        
        if (mWidth == null)
        {
            if (other.mWidth != null)
            {
                return false;
            }
        }
        else if (!mWidth.equals(other.mWidth))
        {
            return false;
        }
        
        if (mHeight == null)
        {
            if (other.mHeight != null)
            {
                return false;
            }
        }
        else if (!mHeight.equals(other.mHeight))
        {
            return false;
        }
        
        if (mIsFavorite == null)
        {
            if (other.mIsFavorite != null)
            {
                return false;
            }
        }
        else if (!mIsFavorite.equals(other.mIsFavorite))
        {
            return false;
        }
        
        if (mComments == null)
        {
            if (other.mComments != null)
            {
                return false;
            }
        }
        else if (!mComments.equals(other.mComments))
        {
            return false;
        }
        
        if (mUploadTypeCode == null)
        {
            if (other.mUploadTypeCode != null)
            {
                return false;
            }
        }
        else if (!mUploadTypeCode.equals(other.mUploadTypeCode))
        {
            return false;
        }
        
        // List.equals compares element by element in order, so the same tags in a different order
        // make two items unequal; a null list only equals a null list, not an empty one.
        if (mUserTag == null)
        {
            if (other.mUserTag != null)
            {
                return false;
            }
        }
        else if (!mUserTag.equals(other.mUserTag))
        {
            return false;
        }
        
        // Delegates to MediaItemMetaData.equals, which compares its four fields with the same
        // null-aware pattern.
        if (mMetaData == null)
        {
            if (other.mMetaData != null)
            {
                return false;
            }
        }
        else if (!mMetaData.equals(other.mMetaData))
        {
            return false;
        }
        
        return true;
    }

    @Override
    public int hashCode()
    {
        // Folds the same fields as equals, in the same order, with each null counting as 0, so
        // equal items hash alike; int arithmetic wraps silently on overflow after the nineteen
        // multiplications by 31.
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mId == null) ? 0 : mId.hashCode());
        result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        result = prime * result + ((mCreated == null) ? 0 : mCreated.hashCode());
        result = prime * result + ((mThumbnailUrl == null) ? 0 : mThumbnailUrl.hashCode());
        result = prime * result + ((mThumbnailWidth == null) ? 0 : mThumbnailWidth.hashCode());
        result = prime * result + ((mThumbnailHeight == null) ? 0 : mThumbnailHeight.hashCode());
        result = prime * result + ((mDescription == null) ? 0 : mDescription.hashCode());
        result = prime * result + ((mAlbumId == null) ? 0 : mAlbumId.hashCode());
        result = prime * result + ((mFileSize == null) ? 0 : mFileSize.hashCode());
        result = prime * result + ((mMimeType == null) ? 0 : mMimeType.hashCode());
        result = prime * result + ((mType == null) ? 0 : mType.hashCode());
        result = prime * result + ((mUrl == null) ? 0 : mUrl.hashCode());
        result = prime * result + ((mWidth == null) ? 0 : mWidth.hashCode());
        result = prime * result + ((mHeight == null) ? 0 : mHeight.hashCode());
        result = prime * result + ((mIsFavorite == null) ? 0 : mIsFavorite.hashCode());
        result = prime * result + ((mComments == null) ? 0 : mComments.hashCode());
        result = prime * result + ((mUploadTypeCode == null) ? 0 : mUploadTypeCode.hashCode());
        // Under the List contract an empty list hashes to 1, so an item with the default empty tag
        // list hashes differently from one whose list was set to null, which adds 0.
        result = prime * result + ((mUserTag == null) ? 0 : mUserTag.hashCode());
        // Uses MediaItemMetaData.hashCode, so changing the metadata changes this item's hash;
        // fields should not be changed while an item serves as a HashMap key or sits in a HashSet.
        result = prime * result + ((mMetaData == null) ? 0 : mMetaData.hashCode());
        return result;
    }

}
