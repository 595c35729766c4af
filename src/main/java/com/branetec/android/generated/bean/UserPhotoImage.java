/*
 * Maps a photo entry with four string identifiers to and from the JSON objects exchanged with the
 * web service. newFromJSON creates an instance and fills it through setFieldsFromJSON, which lets
 * the superclass read its part first, and toJSON reverses this by adding a type tag and the four
 * fields to the superclass's object. equals and hashCode look only at the four identifiers.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPhotoImage extends Entry {
	private String mPictId;
	private String mAlbumId;
	private String mLayoutId;
	private String mAssetId;

	/**
	 * A picture ID of a photo
	 */
	public String getPictId() { return mPictId; }
	public UserPhotoImage setPictId(final String pictId) { this.mPictId = pictId; return this; }

	/**
	 * An album ID of a photo
	 */
	public String getAlbumId() { return mAlbumId; }
	public UserPhotoImage setAlbumId(final String albumId) { this.mAlbumId = albumId; return this; }

	/**
	 * A layout ID of a photo
	 */
	public String getLayoutId() { return mLayoutId; }
	public UserPhotoImage setLayoutId(final String layoutId) { this.mLayoutId = layoutId; return this; }

	/**
	 * An Asset ID of a photo
	 */
	public String getAssetId() { return mAssetId; }
	public UserPhotoImage setAssetId(final String assetId) { this.mAssetId = assetId; return this; }

	public static UserPhotoImage newFromJSON(final JSONObject json) throws JSONException {
		// A null object yields null rather than an empty instance, so callers must check the
		// result.
		return json == null ? null : new UserPhotoImage().setFieldsFromJSON(json);
	}

	@Override
	protected UserPhotoImage setFieldsFromJSON(final JSONObject json) throws JSONException {
		super.setFieldsFromJSON(json);
		// A missing key yields null through JSONUtils.optString, so absent fields stay null
		// instead of becoming empty strings.
		setPictId(JSONUtils.optString(json, "pictId"));
		setAlbumId(JSONUtils.optString(json, "albumId"));
		setLayoutId(JSONUtils.optString(json, "layoutId"));
		setAssetId(JSONUtils.optString(json, "assetId"));
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		final JSONObject json = super.toJSON();
		// The tag is written after the superclass fields, so it replaces any typeName the
		// superclass put there.
		json.put("typeName", "userPhotoImage");
		// putString skips null values, so an unset field is left out of the output and reads back
		// as null.
		JSONUtils.putString(json, "pictId", mPictId);
		JSONUtils.putString(json, "albumId", mAlbumId);
		JSONUtils.putString(json, "layoutId", mLayoutId);
		JSONUtils.putString(json, "assetId", mAssetId);
		return json;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// instanceof also admits subclasses, and no superclass state is compared.
		if (!(obj instanceof UserPhotoImage)) {
			return false;
		}
		final UserPhotoImage other = (UserPhotoImage) obj;
		if (mPictId == null) {
			if (other.mPictId != null) {
				return false;
			}
		} else if (!mPictId.equals(other.mPictId)) {
			return false;
		}
		if (mAlbumId == null) {
			if (other.mAlbumId != null) {
				return false;
			}
		} else if (!mAlbumId.equals(other.mAlbumId)) {
			return false;
		}
		if (mLayoutId == null) {
			if (other.mLayoutId != null) {
				return false;
			}
		} else if (!mLayoutId.equals(other.mLayoutId)) {
			return false;
		}
		if (mAssetId == null) {
			if (other.mAssetId != null) {
				return false;
			}
		} else if (!mAssetId.equals(other.mAssetId)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Null fields add 0, so with all four null the result runs 31, 961, 29791, then 923521;
		// equal objects get equal hashes because the same four fields decide both methods.
		result = prime * result + ((mPictId == null) ? 0 : mPictId.hashCode());
		result = prime * result + ((mAlbumId == null) ? 0 : mAlbumId.hashCode());
		result = prime * result + ((mLayoutId == null) ? 0 : mLayoutId.hashCode());
		result = prime * result + ((mAssetId == null) ? 0 : mAssetId.hashCode());
		return result;
	}
}
