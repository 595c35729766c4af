/*
 * Holds one album record as a mutable bean with chained setters, and converts it from and to an
 * org.json JSONObject. newFromJSON creates an empty Album and fills it through setFieldsFromJSON.
 * That method lets Entry read its own keys first and then reads nineteen album keys into the
 * fields below. toJSON works the same way in reverse: it starts from Entry's output and adds the
 * same keys plus a typeName of "Album". equals and hashCode look only at the nineteen fields
 * declared here.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.net.URI;

import org.json.JSONException;
import org.json.JSONObject;

public class Album extends Entry {

	/**
	 * Every field is a reference or boxed type, so each starts null until set or read from JSON.
	 * equals and hashCode handle null as a value of its own, field by field.
	 */
	private String mOwnerId;
	private String mId;
	private String mThumbnailUrl;
	private String mLowResUrl;
	private String mLastUpdateDate;
	/**
	 * Unlike the other URL-like fields, which stay plain Strings, this one is a java.net.URI. It
	 * is read with optURI and written with putURI, so its JSON text form is whatever that helper
	 * pair produces.
	 */
	private URI mAlbumUrl;
	private String mTitle;
	private String mDescription;
	private String mMediaType;
	/**
	 * Held as a String and read with optString, not as a Boolean like mIsHidden. equals therefore
	 * compares its text exactly, character for character.
	 */
	private String mIsFavorite;
	private String mMediaMimeType;
	private String mCaption;
	private Boolean mIsHidden;
	private Long mGrantorId;
	private String mGrantorName;
	private String mAlbumDateUTC;
	private String mAlbumDate;
	private Integer mMediaItemCount;
	private Integer mVideoCount;

	public String getOwnerId() {
		return mOwnerId;
	}

	/**
	 * Each setter stores the value as given and returns this, so calls can chain, as in new
	 * Album().setId(a).setTitle(b).
	 */
	public Album setOwnerId(String ownerId) {
		mOwnerId = ownerId;
		return this;
	}

	public String getId() {
		return mId;
	}

	public Album setId(String id) {
		mId = id;
		return this;
	}

	public String getThumbnailUrl() {
		return mThumbnailUrl;
	}

	public Album setThumbnailUrl(String thumbnailUrl) {
		mThumbnailUrl = thumbnailUrl;
		return this;
	}

	public String getLowResUrl() {
		return mLowResUrl;
	}

	public Album setLowResUrl(String lowResUrl) {
		mLowResUrl = lowResUrl;
		return this;
	}

	public String getLastUpdateDate() {
		return mLastUpdateDate;
	}

	public Album setLastUpdateDate(String lastUpdateDate) {
		mLastUpdateDate = lastUpdateDate;
		return this;
	}

	public URI getAlbumUrl() {
		return mAlbumUrl;
	}

	public Album setAlbumUrl(URI albumUrl) {
		mAlbumUrl = albumUrl;
		return this;
	}

	public String getTitle() {
		return mTitle;
	}

	public Album setTitle(String title) {
		mTitle = title;
		return this;
	}

	public String getDescription() {
		return mDescription;
	}

	public Album setDescription(String description) {
		mDescription = description;
		return this;
	}

	public String getMediaType() {
		return mMediaType;
	}

	public Album setMediaType(String mediaType) {
		mMediaType = mediaType;
		return this;
	}

	public String getIsFavorite() {
		return mIsFavorite;
	}

	public Album setIsFavorite(String isFavorite) {
		mIsFavorite = isFavorite;
		return this;
	}

	public String getMediaMimeType() {
		return mMediaMimeType;
	}

	public Album setMediaMimeType(String mediaMimeType) {
		mMediaMimeType = mediaMimeType;
		return this;
	}

	public String getCaption() {
		return mCaption;
	}

	public Album setCaption(String caption) {
		mCaption = caption;
		return this;
	}

	public Boolean getIsHidden() {
		return mIsHidden;
	}

	public Album setIsHidden(Boolean isHidden) {
		mIsHidden = isHidden;
		return this;
	}

	public Long getGrantorId() {
		return mGrantorId;
	}

	public Album setGrantorId(Long grantorId) {
		mGrantorId = grantorId;
		return this;
	}

	public String getGrantorName() {
		return mGrantorName;
	}

	public Album setGrantorName(String grantorName) {
		mGrantorName = grantorName;
		return this;
	}

	public String getAlbumDateUTC() {
		return mAlbumDateUTC;
	}

	public Album setAlbumDateUTC(String albumDateUTC) {
		mAlbumDateUTC = albumDateUTC;
		return this;
	}

	public String getAlbumDate() {
		return mAlbumDate;
	}

	public Album setAlbumDate(String albumDate) {
		mAlbumDate = albumDate;
		return this;
	}

	public Integer getMediaItemCount() {
		return mMediaItemCount;
	}

	public Album setMediaItemCount(Integer mediaItemCount) {
		mMediaItemCount = mediaItemCount;
		return this;
	}

	public Integer getVideoCount() {
		return mVideoCount;
	}

	public Album setVideoCount(Integer videoCount) {
		mVideoCount = videoCount;
		return this;
	}

	/**
	 * A null argument gives null instead of an exception. Any other object gives a fresh Album, so
	 * no value left over from another instance can mix into the result.
	 */
	public static Album newFromJSON(JSONObject json) throws JSONException {
		return (json == null) ? null : new Album().setFieldsFromJSON(json);
	}

	@Override
	protected Album setFieldsFromJSON(JSONObject json) throws JSONException {
		// Entry's keys are read first. Every call after it sets only one of Album's own fields, so
		// their order among themselves has no effect.
		super.setFieldsFromJSON(json);
		setOwnerId(JSONUtils.optString(json, "ownerId"));
		setId(JSONUtils.optString(json, "id"));
		setThumbnailUrl(JSONUtils.optString(json, "thumbnailUrl"));
		setLowResUrl(JSONUtils.optString(json, "lowResUrl"));
		setLastUpdateDate(JSONUtils.optString(json, "lastUpdateDate"));
		setAlbumUrl(JSONUtils.optURI(json, "albumUrl"));
		setTitle(JSONUtils.optString(json, "title"));
		setDescription(JSONUtils.optString(json, "description"));
		setMediaType(JSONUtils.optString(json, "mediaType"));
		setIsFavorite(JSONUtils.optString(json, "isFavorite"));
		setMediaMimeType(JSONUtils.optString(json, "mediaMimeType"));
		setCaption(JSONUtils.optString(json, "caption"));
		// isHidden, grantorId and the two counts use typed readers, which fill boxed Boolean, Long
		// and Integer fields. What they yield for a missing key or a value of the wrong type is up
		// to JSONUtils.
		setIsHidden(JSONUtils.optBoolean(json, "isHidden"));
		setGrantorId(JSONUtils.optLong(json, "grantorId"));
		setGrantorName(JSONUtils.optString(json, "grantorName"));
		setAlbumDateUTC(JSONUtils.optString(json, "albumDateUTC"));
		setAlbumDate(JSONUtils.optString(json, "albumDate"));
		setMediaItemCount(JSONUtils.optInteger(json, "mediaItemCount"));
		setVideoCount(JSONUtils.optInteger(json, "videoCount"));
		// Returning this lets newFromJSON hand back the filled object in one expression. The
		// covariant Album return type spares callers a cast.
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		// Builds on Entry's JSON, so one object carries both the inherited keys and the album
		// keys.
		JSONObject json = super.toJSON();
		// Put after super.toJSON, so it replaces any typeName Entry wrote, because JSONObject.put
		// overwrites an existing key. A reader that dispatches on typeName will then see "Album".
		json.put("typeName", "Album");
		JSONUtils.putString(json, "ownerId", mOwnerId);
		JSONUtils.putString(json, "id", mId);
		JSONUtils.putString(json, "thumbnailUrl", mThumbnailUrl);
		JSONUtils.putString(json, "lowResUrl", mLowResUrl);
		JSONUtils.putString(json, "lastUpdateDate", mLastUpdateDate);
		JSONUtils.putURI(json, "albumUrl", mAlbumUrl);
		JSONUtils.putString(json, "title", mTitle);
		JSONUtils.putString(json, "description", mDescription);
		JSONUtils.putString(json, "mediaType", mMediaType);
		JSONUtils.putString(json, "isFavorite", mIsFavorite);
		JSONUtils.putString(json, "mediaMimeType", mMediaMimeType);
		JSONUtils.putString(json, "caption", mCaption);
		JSONUtils.putBoolean(json, "isHidden", mIsHidden);
		JSONUtils.putLong(json, "grantorId", mGrantorId);
		JSONUtils.putString(json, "grantorName", mGrantorName);
		JSONUtils.putString(json, "albumDateUTC", mAlbumDateUTC);
		JSONUtils.putString(json, "albumDate", mAlbumDate);
		JSONUtils.putInteger(json, "mediaItemCount", mMediaItemCount);
		JSONUtils.putInteger(json, "videoCount", mVideoCount);
		return json;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also accepts subclasses of Album. From here each field pair is compared
		// null-safely, and the method returns false at the first mismatch.
		if (!(obj instanceof Album)) {
			return false;
		}
		Album other = (Album) obj;
		if (mOwnerId == null) {
			if (other.mOwnerId != null) {
				return false;
			}
		} else if (!mOwnerId.equals(other.mOwnerId)) {
			return false;
		}
		if (mId == null) {
			if (other.mId != null) {
				return false;
			}
		} else if (!mId.equals(other.mId)) {
			return false;
		}
		if (mThumbnailUrl == null) {
			if (other.mThumbnailUrl != null) {
				return false;
			}
		} else if (!mThumbnailUrl.equals(other.mThumbnailUrl)) {
			return false;
		}
		if (mLowResUrl == null) {
			if (other.mLowResUrl != null) {
				return false;
			}
		} else if (!mLowResUrl.equals(other.mLowResUrl)) {
			return false;
		}
		if (mLastUpdateDate == null) {
			if (other.mLastUpdateDate != null) {
				return false;
			}
		} else if (!mLastUpdateDate.equals(other.mLastUpdateDate)) {
			return false;
		}
		// Compared with URI.equals, not by string. Two URIs that print differently can still be
		// equal under its rules.
		if (mAlbumUrl == null) {
			if (other.mAlbumUrl != null) {
				return false;
			}
		} else if (!mAlbumUrl.equals(other.mAlbumUrl)) {
			return false;
		}
		if (mTitle == null) {
			if (other.mTitle != null) {
				return false;
			}
		} else if (!mTitle.equals(other.mTitle)) {
			return false;
		}
		if (mDescription == null) {
			if (other.mDescription != null) {
				return false;
			}
		} else if (!mDescription.equals(other.mDescription)) {
			return false;
		}
		if (mMediaType == null) {
			if (other.mMediaType != null) {
				return false;
			}
		} else if (!mMediaType.equals(other.mMediaType)) {
			return false;
		}
		if (mIsFavorite == null) {
			if (other.mIsFavorite != null) {
				return false;
			}
		} else if (!mIsFavorite.equals(other.mIsFavorite)) {
			return false;
		}
		if (mMediaMimeType == null) {
			if (other.mMediaMimeType != null) {
				return false;
			}
		} else if (!mMediaMimeType.equals(other.mMediaMimeType)) {
			return false;
		}
		if (mCaption == null) {
			if (other.mCaption != null) {
				return false;
			}
		} else if (!mCaption.equals(other.mCaption)) {
			return false;
		}
		if (mIsHidden == null) {
			if (other.mIsHidden != null) {
				return false;
			}
		} else if (!mIsHidden.equals(other.mIsHidden)) {
			return false;
		}
		if (mGrantorId == null) {
			if (other.mGrantorId != null) {
				return false;
			}
		} else if (!mGrantorId.equals(other.mGrantorId)) {
			return false;
		}
		if (mGrantorName == null) {
			if (other.mGrantorName != null) {
				return false;
			}
		} else if (!mGrantorName.equals(other.mGrantorName)) {
			return false;
		}
		if (mAlbumDateUTC == null) {
			if (other.mAlbumDateUTC != null) {
				return false;
			}
		} else if (!mAlbumDateUTC.equals(other.mAlbumDateUTC)) {
			return false;
		}
		if (mAlbumDate == null) {
			if (other.mAlbumDate != null) {
				return false;
			}
		} else if (!mAlbumDate.equals(other.mAlbumDate)) {
			return false;
		}
		if (mMediaItemCount == null) {
			if (other.mMediaItemCount != null) {
				return false;
			}
		} else if (!mMediaItemCount.equals(other.mMediaItemCount)) {
			return false;
		}
		if (mVideoCount == null) {
			if (other.mVideoCount != null) {
				return false;
			}
		} else if (!mVideoCount.equals(other.mVideoCount)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// Folds each field's hash into result with the usual multiply-by-31 scheme, so field order
		// changes the result. For example, if only mOwnerId is set and its hash is 7, the first
		// step gives 31*1+7 = 38. The remaining eighteen null fields then each multiply by 31 and
		// add 0. The int arithmetic wraps silently on overflow.
		final int prime = 31;
		int result = 1;
		int code;
		// A null field adds 0. This matches equals, which also treats two nulls as equal.
		code = (mOwnerId == null) ? 0 : mOwnerId.hashCode();
		result = prime * result + code;
		code = (mId == null) ? 0 : mId.hashCode();
		result = prime * result + code;
		code = (mThumbnailUrl == null) ? 0 : mThumbnailUrl.hashCode();
		result = prime * result + code;
		code = (mLowResUrl == null) ? 0 : mLowResUrl.hashCode();
		result = prime * result + code;
		code = (mLastUpdateDate == null) ? 0 : mLastUpdateDate.hashCode();
		result = prime * result + code;
		code = (mAlbumUrl == null) ? 0 : mAlbumUrl.hashCode();
		result = prime * result + code;
		code = (mTitle == null) ? 0 : mTitle.hashCode();
		result = prime * result + code;
		code = (mDescription == null) ? 0 : mDescription.hashCode();
		result = prime * result + code;
		code = (mMediaType == null) ? 0 : mMediaType.hashCode();
		result = prime * result + code;
		code = (mIsFavorite == null) ? 0 : mIsFavorite.hashCode();
		result = prime * result + code;
		code = (mMediaMimeType == null) ? 0 : mMediaMimeType.hashCode();
		result = prime * result + code;
		code = (mCaption == null) ? 0 : mCaption.hashCode();
		result = prime * result + code;
		code = (mIsHidden == null) ? 0 : mIsHidden.hashCode();
		result = prime * result + code;
		code = (mGrantorId == null) ? 0 : mGrantorId.hashCode();
		result = prime * result + code;
		code = (mGrantorName == null) ? 0 : mGrantorName.hashCode();
		result = prime * result + code;
		code = (mAlbumDateUTC == null) ? 0 : mAlbumDateUTC.hashCode();
		result = prime * result + code;
		code = (mAlbumDate == null) ? 0 : mAlbumDate.hashCode();
		result = prime * result + code;
		code = (mMediaItemCount == null) ? 0 : mMediaItemCount.hashCode();
		result = prime * result + code;
		code = (mVideoCount == null) ? 0 : mVideoCount.hashCode();
		result = prime * result + code;
		return result;
	}
}
