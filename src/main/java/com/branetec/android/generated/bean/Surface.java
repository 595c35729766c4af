/*
 * Models one surface with its ids, lists of attributes, text elements, user and stock photo
 * images, a design, a rendered output and a delete flag, and converts it to and from JSON.
 * newFromJSON builds an empty Surface, and setFieldsFromJSON fills the scalars through JSONUtils,
 * appends one child per element of each of the four arrays, and hands nested objects to DesignType
 * and RenderedOutputSurfaceType. toJSON walks the same members in the same order, delegating each
 * child to its own toJSON under the typeName surface. equals and hashCode compare all nine
 * members, with lists compared by content and order.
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
public class Surface {
	//members
	private Long mSurfaceOid;
	private Long mSurfaceNumber;
	// The four lists start empty so the add methods and deserialization can append right away;
	// each one is null only after its set...List method receives null.
	private List<Attribute> mSurfaceAttributes = new ArrayList<Attribute>();
	private List<TextElement> mTextElements = new ArrayList<TextElement>();
	private List<UserPhotoImage> mUserPhotoImages = new ArrayList<UserPhotoImage>();
	private List<StockPhotoImage> mStockPhotoImages = new ArrayList<StockPhotoImage>();
	private DesignType mDesign;
	private RenderedOutputSurfaceType mRenderedOutput;
	// Boxed, so an unset flag (null) is told apart from false in equals and hashCode.
	private Boolean mDeleteFlag; 

	// constructor
	public Surface() {
	}

	// accessors
	public Long getSurfaceOid() {
		return mSurfaceOid;
	}
	public Surface setSurfaceOid(Long surfaceOid) {
		mSurfaceOid = surfaceOid;
		return this;
	}

	public Long getSurfaceNumber() {
		return mSurfaceNumber;
	}
	public Surface setSurfaceNumber(Long surfaceNumber) {
		mSurfaceNumber = surfaceNumber;
		return this;
	}

	// The list getters return the stored lists themselves, so callers can edit a surface's
	// children in place.
	public List<Attribute> getSurfaceAttributesList() {
		return mSurfaceAttributes;
	}

	// The set...List methods keep the caller's list rather than a copy, so both sides see later
	// changes; the matching add method then appends into that shared list, and throws a
	// NullPointerException if the list was set to null.
	public Surface setSurfaceAttributesList(List<Attribute> surfaceAttributes) {
		mSurfaceAttributes = surfaceAttributes;
		return this;
	}

	public Surface addSurfaceAttributes(Attribute surfaceAttributes) {
		mSurfaceAttributes.add(surfaceAttributes);
		return this;
	}

	public List<TextElement> getTextElementsList() {
		return mTextElements;
	}

	public Surface setTextElementsList(List<TextElement> textElements) {
		mTextElements = textElements;
		return this;
	}

	public Surface addTextElements(TextElement textElements) {
		mTextElements.add(textElements);
		return this;
	}

	public List<UserPhotoImage> getUserPhotoImagesList() {
		return mUserPhotoImages;
	}

	public Surface setUserPhotoImagesList(List<UserPhotoImage> userPhotoImages) {
		mUserPhotoImages = userPhotoImages;
		return this;
	}

	public Surface addUserPhotoImages(UserPhotoImage userPhotoImages) {
		mUserPhotoImages.add(userPhotoImages);
		return this;
	}

	public List<StockPhotoImage> getStockPhotoImagesList() {
		return mStockPhotoImages;
	}

	public Surface setStockPhotoImagesList(List<StockPhotoImage> stockPhotoImages) {
		mStockPhotoImages = stockPhotoImages;
		return this;
	}

	public Surface addStockPhotoImages(StockPhotoImage stockPhotoImages) {
		mStockPhotoImages.add(stockPhotoImages);
		return this;
	}

	public DesignType getDesign() {
		return mDesign;
	}
	public Surface setDesign(DesignType design) {
		mDesign = design;
		return this;
	}

	public RenderedOutputSurfaceType getRenderedOutput() {
		return mRenderedOutput;
	}
	public Surface setRenderedOutput(RenderedOutputSurfaceType renderedOutput) {
		mRenderedOutput = renderedOutput;
		return this;
	}

	public Boolean getDeleteFlag() {
		return mDeleteFlag;
	}
	public Surface setDeleteFlag(Boolean deleteFlag) {
		mDeleteFlag = deleteFlag;
		return this;
	}

	// Null in gives null out; any JSONException from a nested reader propagates, and no partly
	// built Surface is returned.
	public static Surface newFromJSON(JSONObject jsonObject) throws JSONException {
		return jsonObject == null ? null : new Surface().setFieldsFromJSON(jsonObject);
	}

	protected Surface setFieldsFromJSON(JSONObject jsonObject) throws JSONException {
		setSurfaceOid(JSONUtils.optLong(jsonObject, "surfaceOid"));
		setSurfaceNumber(JSONUtils.optLong(jsonObject, "surfaceNumber"));
		// Each array is read only when present, and its entries are appended in order to the
		// current list; calling setFieldsFromJSON on an already filled instance therefore adds to
		// its children rather than replacing them, while newFromJSON always starts from a new
		// Surface.
		JSONArray surfaceAttributesJSONArray = JSONUtils.optJSONArray(jsonObject, "surfaceAttributes");
		if (surfaceAttributesJSONArray != null) {
			for (int i = 0, j = surfaceAttributesJSONArray.length(); i < j; i++) {
				addSurfaceAttributes(Attribute.newFromJSON(surfaceAttributesJSONArray.getJSONObject(i)));
			}
		}
		JSONArray textElementsJSONArray = JSONUtils.optJSONArray(jsonObject, "textElements");
		if (textElementsJSONArray != null) {
			for (int i = 0, j = textElementsJSONArray.length(); i < j; i++) {
				addTextElements(TextElement.newFromJSON(textElementsJSONArray.getJSONObject(i)));
			}
		}
		JSONArray userPhotoImagesJSONArray = JSONUtils.optJSONArray(jsonObject, "userPhotoImages");
		if (userPhotoImagesJSONArray != null) {
			for (int i = 0, j = userPhotoImagesJSONArray.length(); i < j; i++) {
				addUserPhotoImages(UserPhotoImage.newFromJSON(userPhotoImagesJSONArray.getJSONObject(i)));
			}
		}
		JSONArray stockPhotoImagesJSONArray = JSONUtils.optJSONArray(jsonObject, "stockPhotoImages");
		if (stockPhotoImagesJSONArray != null) {
			for (int i = 0, j = stockPhotoImagesJSONArray.length(); i < j; i++) {
				addStockPhotoImages(StockPhotoImage.newFromJSON(stockPhotoImagesJSONArray.getJSONObject(i)));
			}
		}
		// Nested objects are parsed by their own types' newFromJSON, so each type reads its own
		// keys.
		setDesign(DesignType.newFromJSON(JSONUtils.optJSONObject(jsonObject, "design")));
		setRenderedOutput(RenderedOutputSurfaceType.newFromJSON(JSONUtils.optJSONObject(jsonObject, "renderedOutput")));
		setDeleteFlag(JSONUtils.optBoolean(jsonObject, "deleteFlag"));
		return this;
	}

	public JSONObject toJSON() throws JSONException {
		JSONObject jsonObject = new JSONObject();

		//type name
		jsonObject.put("typeName", "surface");
		JSONUtils.putLong(jsonObject, "surfaceOid", mSurfaceOid);
		JSONUtils.putLong(jsonObject, "surfaceNumber", mSurfaceNumber);
		// A null list leaves its key out, while an empty list produces an empty array; every
		// element must be non-null because its toJSON is called directly.
		if (mSurfaceAttributes != null) {
			final int size = mSurfaceAttributes.size();
			JSONArray JSONArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONArray.put(mSurfaceAttributes.get(i).toJSON());
			}
			jsonObject.put("surfaceAttributes", JSONArray);
		}
		if (mTextElements != null) {
			final int size = mTextElements.size();
			JSONArray JSONArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONArray.put(mTextElements.get(i).toJSON());
			}
			jsonObject.put("textElements", JSONArray);
		}
		if (mUserPhotoImages != null) {
			final int size = mUserPhotoImages.size();
			JSONArray JSONArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONArray.put(mUserPhotoImages.get(i).toJSON());
			}
			jsonObject.put("userPhotoImages", JSONArray);
		}
		if (mStockPhotoImages != null) {
			final int size = mStockPhotoImages.size();
			JSONArray JSONArray = new JSONArray();
			for (int i = 0; i < size; i++) {
				JSONArray.put(mStockPhotoImages.get(i).toJSON());
			}
			jsonObject.put("stockPhotoImages", JSONArray);
		}
		// Nested beans are written only when set, so a null design or rendered output produces no
		// key at all rather than a JSON null.
		if (mDesign != null) {
			jsonObject.put("design", mDesign.toJSON());
		}
		if (mRenderedOutput != null) {
			jsonObject.put("renderedOutput", mRenderedOutput.toJSON());
		}
		JSONUtils.putBoolean(jsonObject, "deleteFlag", mDeleteFlag);
		return jsonObject;
	}

	// Members are checked in declaration order and the first mismatch returns false; lists must
	// hold equal elements in the same order, so two surfaces with the same text elements in a
	// different order are not equal.
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof Surface)) {
			return false;
		}
		Surface other = (Surface) obj;
		if (mSurfaceOid == null) {
			if (other.mSurfaceOid != null) {
				return false;
			}
		} else if (!mSurfaceOid.equals(other.mSurfaceOid)) {
			return false;
		}
		if (mSurfaceNumber == null) {
			if (other.mSurfaceNumber != null) {
				return false;
			}
		} else if (!mSurfaceNumber.equals(other.mSurfaceNumber)) {
			return false;
		}
		if (mSurfaceAttributes == null) {
			if (other.mSurfaceAttributes != null) {
				return false;
			}
		} else if (!mSurfaceAttributes.equals(other.mSurfaceAttributes)) {
			return false;
		}
		if (mTextElements == null) {
			if (other.mTextElements != null) {
				return false;
			}
		} else if (!mTextElements.equals(other.mTextElements)) {
			return false;
		}
		if (mUserPhotoImages == null) {
			if (other.mUserPhotoImages != null) {
				return false;
			}
		} else if (!mUserPhotoImages.equals(other.mUserPhotoImages)) {
			return false;
		}
		if (mStockPhotoImages == null) {
			if (other.mStockPhotoImages != null) {
				return false;
			}
		} else if (!mStockPhotoImages.equals(other.mStockPhotoImages)) {
			return false;
		}
		if (mDesign == null) {
			if (other.mDesign != null) {
				return false;
			}
		} else if (!mDesign.equals(other.mDesign)) {
			return false;
		}
		if (mRenderedOutput == null) {
			if (other.mRenderedOutput != null) {
				return false;
			}
		} else if (!mRenderedOutput.equals(other.mRenderedOutput)) {
			return false;
		}
		if (mDeleteFlag == null) {
			if (other.mDeleteFlag != null) {
				return false;
			}
		} else if (!mDeleteFlag.equals(other.mDeleteFlag)) {
			return false;
		}
		return true;
	}

	// Folds the nine member hashes with the multiplier 31, using 0 for null and letting int
	// overflow wrap; for a freshly constructed Surface, the two null ids take the result from 1 to
	// 31 and then 961, and the first empty list (hash 1) gives 961 * 31 + 1 = 29792.
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((mSurfaceOid == null) ? 0 : mSurfaceOid.hashCode());
		result = prime * result + ((mSurfaceNumber == null) ? 0 : mSurfaceNumber.hashCode());
		result = prime * result + ((mSurfaceAttributes == null) ? 0 : mSurfaceAttributes.hashCode());
		result = prime * result + ((mTextElements == null) ? 0 : mTextElements.hashCode());
		result = prime * result + ((mUserPhotoImages == null) ? 0 : mUserPhotoImages.hashCode());
		result = prime * result + ((mStockPhotoImages == null) ? 0 : mStockPhotoImages.hashCode());
		result = prime * result + ((mDesign == null) ? 0 : mDesign.hashCode());
		result = prime * result + ((mRenderedOutput == null) ? 0 : mRenderedOutput.hashCode());
		result = prime * result + ((mDeleteFlag == null) ? 0 : mDeleteFlag.hashCode());
		return result;
	}
}
