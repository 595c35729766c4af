/*
 * Describes a store lookup request: an address string, latitude and longitude held as strings, a
 * list of MrchQuantity entries, an image-size count and a number-of-stores value, plus JSON
 * conversion. newFromJSON builds a fresh request, and setFieldsFromJSON fills the scalars through
 * JSONUtils and appends one MrchQuantity per array element. toJSON writes a typeName and
 * serializes each list entry with its own toJSON. equals and hashCode cover all six fields,
 * including the list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//PMD suppress warnings for auto-generated code
@SuppressWarnings({"PMD.UseSingleton","PMD.UseStringBufferForStringAppends", "PMD.UseStringBufferLength"})
public class StoreLocatorByUpcRequest {
	//members
	private String mAddress;
	// Coordinates are kept as text, so equals compares spellings: "1.5" and "1.50" do not match.
	private String mLatitude;
	private String mLongitude;
	// Starts as an empty list so addMrchAndQuantity and deserialization can append without a null
	// check; it becomes null only if setMrchAndQuantityList is given null.
	private List<MrchQuantity> mMrchAndQuantity = new ArrayList<MrchQuantity>();
	private Long mOrderImagesSize;
	private Integer mNumberOfStores; 

	// constructor
	public StoreLocatorByUpcRequest() {
	}

	// accessors
	public String getAddress() {
		return mAddress;
	}
	public StoreLocatorByUpcRequest setAddress(String address) {
		mAddress = address;
		return this;
	}

	public String getLatitude() {
		return mLatitude;
	}
	public StoreLocatorByUpcRequest setLatitude(String latitude) {
		mLatitude = latitude;
		return this;
	}

	public String getLongitude() {
		return mLongitude;
	}
	public StoreLocatorByUpcRequest setLongitude(String longitude) {
		mLongitude = longitude;
		return this;
	}

	// Returns the live list, so edits made through it change this request and its equals and
	// hashCode results.
	public List<MrchQuantity> getMrchAndQuantityList() {
		return mMrchAndQuantity;
	}

	// Stores the caller's list itself, not a copy, so later changes on either side are shared;
	// after null is passed, addMrchAndQuantity throws a NullPointerException and toJSON leaves the
	// key out.
	public StoreLocatorByUpcRequest setMrchAndQuantityList(List<MrchQuantity> mrchAndQuantity) {
		mMrchAndQuantity = mrchAndQuantity;
		return this;
	}

	public StoreLocatorByUpcRequest addMrchAndQuantity(MrchQuantity mrchAndQuantity) {
		mMrchAndQuantity.add(mrchAndQuantity);
		return this;
	}

	public Long getOrderImagesSize() {
		return mOrderImagesSize;
	}
	public StoreLocatorByUpcRequest setOrderImagesSize(Long orderImagesSize) {
		mOrderImagesSize = orderImagesSize;
		return this;
	}
	
	public Integer getNumberOfStores() {
		 return mNumberOfStores;
	}
	
	public StoreLocatorByUpcRequest setNumberOfStores(Integer numberOfStores) {
		 mNumberOfStores = numberOfStores;
		 return this;
	}

	public static StoreLocatorByUpcRequest newFromJSON(JSONObject jsonObject) throws JSONException {
		return jsonObject == null ? null : new StoreLocatorByUpcRequest().setFieldsFromJSON(jsonObject);
	}

	protected StoreLocatorByUpcRequest setFieldsFromJSON(JSONObject jsonObject) throws JSONException {
		setAddress(JSONUtils.optString(jsonObject, "address"));
		setLatitude(JSONUtils.optString(jsonObject, "latitude"));
		setLongitude(JSONUtils.optString(jsonObject, "longitude"));
		// When the array is present, its entries are appended in array order to whatever the list
		// already holds; getJSONObject throws JSONException if an element is not an object.
		JSONArray mrchAndQuantityJSONArray = JSONUtils.optJSONArray(jsonObject, "mrchAndQuantity");
		if (mrchAndQuantityJSONArray != null) {
			for (int i = 0, j = mrchAndQuantityJSONArray.length(); i < j; i++) {
				addMrchAndQuantity(MrchQuantity.newFromJSON(mrchAndQuantityJSONArray.getJSONObject(i)));
			}
		}
		setOrderImagesSize(JSONUtils.optLong(jsonObject, "orderImagesSize"));
		setNumberOfStores(JSONUtils.optInteger(jsonObject, "numberOfStores"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		//type name
		jsonObject.put("typeName", "storeLocatorByUpcRequest");
		JSONUtils.putString(jsonObject, "address", mAddress);
		JSONUtils.putString(jsonObject, "latitude", mLatitude);
		JSONUtils.putString(jsonObject, "longitude", mLongitude);
		// A null list omits the key entirely, while an empty list is written as an empty array;
		// each element's toJSON is called directly, so the list must hold no null entries.
		if (mMrchAndQuantity != null) {
			final int size = mMrchAndQuantity.size();
			JSONArray JSONArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONArray.put(mMrchAndQuantity.get(i).toJSON());
			}
			jsonObject.put("mrchAndQuantity", JSONArray);
		}
		JSONUtils.putLong(jsonObject, "orderImagesSize", mOrderImagesSize);
		JSONUtils.putInteger(jsonObject, "numberOfStores", mNumberOfStores);
		return jsonObject;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof StoreLocatorByUpcRequest)) {
			return false;
		}
		StoreLocatorByUpcRequest other = (StoreLocatorByUpcRequest) obj;
		if (mAddress == null) {
			if (other.mAddress != null) {
				return false;
			}
		} else if (!mAddress.equals(other.mAddress)) {
			return false;
		}
		if (mLatitude == null) {
			if (other.mLatitude != null) {
				return false;
			}
		} else if (!mLatitude.equals(other.mLatitude)) {
			return false;
		}
		if (mLongitude == null) {
			if (other.mLongitude != null) {
				return false;
			}
		} else if (!mLongitude.equals(other.mLongitude)) {
			return false;
		}
		// List.equals is order-sensitive: lists [a, b] and [b, a] do not match even though they
		// hold the same entries.
		if (mMrchAndQuantity == null) {
			if (other.mMrchAndQuantity != null) {
				return false;
			}
		} else if (!mMrchAndQuantity.equals(other.mMrchAndQuantity)) {
			return false;
		}
		if (mOrderImagesSize == null) {
			if (other.mOrderImagesSize != null) {
				return false;
			}
		} else if (!mOrderImagesSize.equals(other.mOrderImagesSize)) {
			return false;
		}
		if (mNumberOfStores == null) {
			if (other.mNumberOfStores != null) {
				return false;
			}
		} else if (!mNumberOfStores.equals(other.mNumberOfStores)) {
			return false;
		}
		return true;
	}

	// Each step computes result = 31 * result + fieldHash, using 0 for null; a freshly constructed
	// request, with every field null except the empty list (whose hash is 1), gives 31, 961,
	// 29791, 923522, 28629182 and finally 887504642.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mAddress == null) ? 0 : mAddress.hashCode());
		result = prime * result + ((mLatitude == null) ? 0 : mLatitude.hashCode());
		result = prime * result + ((mLongitude == null) ? 0 : mLongitude.hashCode());
		result = prime * result + ((mMrchAndQuantity == null) ? 0 : mMrchAndQuantity.hashCode());
		result = prime * result + ((mOrderImagesSize == null) ? 0 : mOrderImagesSize.hashCode());
		result = prime * result + ((mNumberOfStores == null) ? 0 : mNumberOfStores.hashCode());
		return result;
	}
}
