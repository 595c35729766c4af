package com.branetec.checkout;

import android.net.Uri;

import com.branetec.android.util.JSONUtils;
import com.branetec.internal.core.SFConstants;
import com.branetec.internal.core.SFConstants.SFImageType;
import com.branetec.util.BranetecUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines an image asset.
 */
public class SFImage {

    private SFImageType m_imageType;
    private String m_albumId;
    private String m_pictureId;
    private Uri m_imageUri;
    private Uri m_thumbnailUri;
    private String m_surfaceCategory;
    private Long m_surfaceNumber;
    private long m_width;
    private long m_height;

    public final static String THUMBNAIL_URI = "thumbnail_uri";
    public final static String URL = "url";
    public final static String ALBUM_ID = "album_id";
    public final static String PICTURE_ID = "picture_id";
    public final static String IMAGE_TYPE = "image_type";
    public final static String SURFACE_CATEGORY = "surface_category";
    public final static String SURFACE_NUMBER = "surface_number";

    /**
     * This constructor is to create images which reside in a Branetec album.
     * 
     * @param albumId an ID representing the album containing the image
     * @param pictureId an ID representing the image asset in the album
     * @param thumbnailUri the thumbnail uri of the image
     */
    public SFImage(String albumId, String pictureId, Uri thumbnailUri) {
        // The type is set before the null checks, so it is BRANETEC_ALBUM even if a check throws;
        // the image Uri stays null for album images.
        m_imageType = SFImageType.BRANETEC_ALBUM;

        BranetecUtils.verifyNotNull("albumId", albumId);
        BranetecUtils.verifyNotNull("pictureId", pictureId);
        BranetecUtils.verifyNotNull("thumbnailUri", thumbnailUri);

        m_albumId = albumId;
        m_pictureId = pictureId;
        m_imageUri = null;
        // A thumbnail with no scheme is treated as a file path; see sane.
        m_thumbnailUri = sane(thumbnailUri);
    }

    /**
     * This constructor is to create images with particular full and thumbnail Uris.
     * 
     * @param preview Uri of the image
     * @param thumbnailUri the thumbnail uri of the image, may be null
     */
    public SFImage(Uri preview, Uri thumbnailUri) {
        // Only the full image Uri is required; the thumbnail may be null and stays null after
        // sane.
        BranetecUtils.verifyNotNull("imageUri", preview);

        // Normalizing before typeFromUri matters: a bare path like "/sdcard/a.jpg" has no scheme
        // and would throw there, but sane turns it into a file Uri, which is LOCAL.
        final Uri imageUri = sane(preview);
        final Uri tnUri = sane(thumbnailUri);

        // Throws IllegalArgumentException for any scheme other than content, file,
        // android.resource, http or https.
        m_imageType = typeFromUri(imageUri);
        m_imageUri = imageUri;
        m_thumbnailUri = tnUri;
        m_albumId = null;
        m_pictureId = null;
    }

    /**
     * Returns the imageUri; this is null for Branetec album images.
     * 
     * @return the Uri
     */
    public Uri getImageUri() {
        return m_imageUri;
    }

    /**
     * Returns the thumbnail uri.
     * 
     * @return the thumbnail Uri, or null if none was given
     */
    public Uri getThumbnailUri() {
        return m_thumbnailUri;
    }

    /**
     * Returns the width of the image.
     * 
     * @return the image width
     */
    public long getImageWidth() {
        return m_width;
    }

    /**
     * Sets the width of the image.
     * 
     * @param width
     */
    public void setImageWidth(long width) {
        m_width = width;
    }

    /**
     * Returns the height of the image.
     * 
     * @return the image height
     */
    public long getImageHeight() {
        return m_height;
    }

    /**
     * Sets the height of the image.
     * 
     * @param height
     */
    public void setImageHeight(long height) {
        m_height = height;
    }

    /**
     * Sets the surface category.
     * 
     * @param category the surface category
     */
    public void setSurfaceCategory(String category) {
        m_surfaceCategory = category;
    }

    /**
     * Returns the image type, LOCAL, REMOTE, BRANETEC_ALBUM
     * 
     * @return the image type
     */
    public SFConstants.SFImageType getImageType() {
        return m_imageType;
    }

    /**
     * Returns the surface category associated with this image.
     * 
     * @return the surface category
     */
    public String getSurfaceCategory() {
        return m_surfaceCategory;
    }

    /**
     * Returns the album id associated with this image.
     * 
     * @return the album id
     */
    public String getAlbumID() {
        return m_albumId;
    }

    /**
     * Returns the picture id associated with this image.
     * 
     * @return the picture id
     */
    public String getPictureId() {
        return m_pictureId;
    }

    /**
     * Sets the surface number that this image is associated with.
     * 
     * @param surfaceNumber the surface number
     */
    public void setSurfaceNumber(Long surfaceNumber) {
        m_surfaceNumber = surfaceNumber;
    }

    /**
     * Returns the surface number associated with this image
     * 
     * @return the surface number
     */
    public Long getSurfaceNumber() {
        return m_surfaceNumber;
    }
    
    /**
     * Compute the image type from the image Uri
     * @param uri the Uri to use
     * @return the image type
     */
    public static final SFImageType typeFromUri(Uri uri) {
        SFImageType rc = null;
        final String scheme = uri.getScheme();
        if ("content".equals(scheme) || "file".equals(scheme) || "android.resource".equals(scheme)) {
            rc = SFImageType.LOCAL;
        } else if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            rc = SFImageType.REMOTE;
        } else {
            throw new IllegalArgumentException("Unknown scheme: '" + scheme + "'");
        }
        
        return rc;
    }
    
    /**
     * Return a sane path representation for a Uri
     * @param uri the uri to sanitize.
     * @return th sane uri
     */
    public static final Uri sane(Uri uri) {
        // This can be null
        Uri rc = uri;
        if (uri == null) {
            rc = null;
        } else if (uri.getScheme() == null) {
            rc = Uri.fromFile(new File(uri.getPath()));
        } else {
            rc = uri;
        }
        return rc;
    }

    /**
     * Reads the form written by toJSON. The presence of the "url" key alone picks the kind of
     * image; the stored "image_type" value is never read back.
     */
    public static final SFImage newFromJSON(JSONObject obj) throws JSONException {
        SFImage rc;
        final String sUri = JSONUtils.optString(obj, URL);
        
        Uri imageUri = null;
        SFImageType type = null;

        /**
         * When the image Uri is missing, assume a SFImageType.BRANETEC_ALBUM.
         */
        if (sUri == null) {
            // Album images carry no url, so a missing url means album_id and picture_id must be
            // present, or the album constructor rejects them.
            type = SFImageType.BRANETEC_ALBUM;
        }
        else {
            imageUri = Uri.parse(sUri);
            // Throws IllegalArgumentException for an unknown scheme rather than falling back to an
            // album image.
            type = typeFromUri(imageUri);
        }
                
        final String sTnUri = JSONUtils.optString(obj, THUMBNAIL_URI);

        Uri tnUri = null;
        if (sTnUri == null) {
            tnUri = null;
        } else {
            // The thumbnail is parsed raw here; the constructors pass it through sane.
            tnUri = Uri.parse(sTnUri);
        }

        /**
         * Switch based on imageType.
         */
        if (SFImageType.LOCAL.equals(type) || SFImageType.REMOTE.equals(type)) {
            rc = new SFImage(imageUri, tnUri);
        } else {
            final String albumId = JSONUtils.optString(obj, ALBUM_ID);
            final String pictureId = JSONUtils.optString(obj, PICTURE_ID);
            rc = new SFImage(albumId, pictureId, tnUri);
        }
        
        rc.setSurfaceCategory(JSONUtils.optString(obj, SURFACE_CATEGORY));
        // surface_number may be absent, in which case the surface number is whatever optLong
        // returns for a missing key.
        rc.setSurfaceNumber(JSONUtils.optLong(obj, SURFACE_NUMBER));
        
        return rc;
    }
    
    /**
     * Create a copy of this image object.
     */
    public static final SFImage copy(SFImage src) throws SFException {
        // Rebuilds the image through the public constructors, so the same null checks and Uri
        // normalization apply to the copy.
        SFImage dst = null;
        if (src.getImageType() == SFImageType.LOCAL || src.getImageType() == SFImageType.REMOTE) {
            dst = new SFImage(src.getImageUri(), src.getThumbnailUri());
        } else if (src.getImageType() == SFImageType.BRANETEC_ALBUM) {
            dst = new SFImage(src.getAlbumID(), src.getPictureId(), src.getThumbnailUri());
        } else {
            // Reached only if the image type is null or a value other than LOCAL, REMOTE or
            // BRANETEC_ALBUM.
            throw new SFException(SFErrorCodes.INTERNAL_ERROR.getErrorCode(), "Invalid ImageType "
                    + src.getImageType());
        }
        
        dst.setSurfaceCategory(src.getSurfaceCategory());
        dst.setSurfaceNumber(src.getSurfaceNumber());
        // Width and height are copied here but are not part of toJSON, so they do not survive a
        // JSON round trip.
        dst.setImageHeight(src.getImageHeight());
        dst.setImageWidth(src.getImageWidth());
        
        return dst;
    }
    
    /**
     * Convert this to a JSON value.
     */
    public final JSONObject toJSON() throws JSONException {
        final JSONObject rc = new JSONObject();
        if (getImageUri() != null) 
        { JSONUtils.putString(rc, URL, getImageUri().toString()); }
        if (getThumbnailUri() != null)
        { JSONUtils.putString(rc, THUMBNAIL_URI, getThumbnailUri().toString()); }
        // The album and picture ids and the surface fields are written even when null; how a null
        // is stored depends on JSONUtils.
        JSONUtils.putString(rc, ALBUM_ID, getAlbumID());
        JSONUtils.putString(rc, PICTURE_ID, getPictureId());
        // Written for reference only; newFromJSON derives the type from the url instead.
        JSONUtils.putString(rc, IMAGE_TYPE, getImageType().name());
        JSONUtils.putString(rc, SURFACE_CATEGORY, getSurfaceCategory());
        JSONUtils.putLong(rc, SURFACE_NUMBER, getSurfaceNumber());
        return rc;
    }

    /**
     * Compute a hash code for this object.
     */
    @Override
    public int hashCode() {
        // Uses every field that equals compares, so equal images always have equal hashes.
        final int prime = 31;
		int result = 1;
		result = prime * result + ((m_albumId == null) ? 0 : m_albumId.hashCode());
		// Folds the 64-bit height into an int by xoring its high and low halves, as Long.hashCode
		// does.
		result = prime * result + (int) (m_height ^ (m_height >>> 32));
		result = prime * result + ((m_imageType == null) ? 0 : m_imageType.hashCode());
		result = prime * result + ((m_imageUri == null) ? 0 : m_imageUri.hashCode());
		result = prime * result + ((m_pictureId == null) ? 0 : m_pictureId.hashCode());
		result = prime * result + ((m_surfaceCategory == null) ? 0 : m_surfaceCategory.hashCode());
		result = prime * result + ((m_surfaceNumber == null) ? 0 : m_surfaceNumber.hashCode());
		result = prime * result + ((m_thumbnailUri != null) ? m_thumbnailUri.hashCode() : 0);
		result = prime * result + (int) (m_width ^ (m_width >>> 32));
		return result;
	}

    /**
     * Compare this object for equality with another.
     */
	@Override
	public boolean equals(Object object) {
		if (this == object)
			return true;
		if (object == null)
			return false;
		if (getClass() != object.getClass())
			return false;
		final SFImage other = (SFImage) object;
		if (m_albumId == null) {
			if (other.m_albumId != null)
				return false;
		}
		else if (!m_albumId.equals(other.m_albumId))
			return false;
		if (m_height != other.m_height)
			return false;
		if (m_imageType != other.m_imageType)
			return false;
		if (m_imageUri == null) {
			if (other.m_imageUri != null)
				return false;
		}
		else if (!m_imageUri.equals(other.m_imageUri))
			return false;
		if (m_pictureId == null) {
			if (other.m_pictureId != null)
				return false;
		}
		else if (!m_pictureId.equals(other.m_pictureId))
			return false;
		if (m_surfaceCategory == null) {
			if (other.m_surfaceCategory != null)
				return false;
		}
		else if (!m_surfaceCategory.equals(other.m_surfaceCategory))
			return false;
		if (m_surfaceNumber == null) {
			if (other.m_surfaceNumber != null)
				return false;
		}
		else if (!m_surfaceNumber.equals(other.m_surfaceNumber))
			return false;
		if (m_thumbnailUri == null) {
            if (other.m_thumbnailUri != null)
                return false;
        }
        else if (!m_thumbnailUri.equals(other.m_thumbnailUri))
            return false;
		if (m_width != other.m_width)
			return false;
		return true;
	}

    /**
     * Convert this object to a string.
     */
    @Override
    public String toString() {
        // Thumbnail, width and height are left out, and the fields are appended without
        // separators.
        StringBuilder builder = new StringBuilder();
        builder.append("albumId=").append(m_albumId);
        builder.append("pictureId=").append(m_pictureId);
        builder.append("imageUri=").append(m_imageUri);
        builder.append("imageType=").append(m_imageType);
        builder.append("surfaceCategory=").append(m_surfaceCategory);
        builder.append("surfaceNumber").append(m_surfaceNumber);
        return builder.toString();
    }
}
