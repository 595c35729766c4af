/*
 * Wraps a list of PublisherOrderState entries as a response bean that is read from and written to
 * org.json. newFromJSON creates an instance, and setFieldsFromJSON lets Entry read first, then
 * turns each element of the publisherOrderState array into a PublisherOrderState through that
 * class's own newFromJSON. toJSON goes the other way, building on Entry's object. equals and
 * hashCode consider only the list.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateResponse extends Entry {

	public OrderStateResponse() { }

	/**
	 * Initialised empty so addPublisherOrderState can be called straight away. The setter stores
	 * the caller's reference without copying.
	 */
	private List<PublisherOrderState> mPublisherOrderState = new ArrayList<PublisherOrderState>();

	public List<PublisherOrderState> getPublisherOrderStateList() {
		return mPublisherOrderState;
	}

	public OrderStateResponse setPublisherOrderStateList(List<PublisherOrderState> publisherOrderState) {
		mPublisherOrderState = publisherOrderState;
		return this;
	}

	public OrderStateResponse addPublisherOrderState(PublisherOrderState publisherOrderState) {
		mPublisherOrderState.add(publisherOrderState);
		return this;
	}


	/**
	 * A null argument returns null instead of an empty response.
	 */
	public static OrderStateResponse newFromJSON( JSONObject jsonObject ) throws JSONException {
		return jsonObject == null ? null : new OrderStateResponse().setFieldsFromJSON(jsonObject);
	}

	@Override
	protected OrderStateResponse setFieldsFromJSON( JSONObject jsonObject ) throws JSONException {
		super.setFieldsFromJSON(jsonObject);

		// A missing array leaves the list as it was. Elements are appended, so a fresh instance
		// holds exactly as many entries as the array has.
		final JSONArray publisherOrderState = JSONUtils.optJSONArray(jsonObject, "publisherOrderState");
		if (publisherOrderState != null) {
			final int publisherOrderStateLength = publisherOrderState.length();
			for (int i = 0; i < publisherOrderStateLength; i++) {
				addPublisherOrderState(PublisherOrderState.newFromJSON(publisherOrderState.getJSONObject(i)));
			}
		}

		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		final JSONObject jsonObject = super.toJSON();
		// Overwrites any typeName placed by Entry with this bean's own tag.
		jsonObject.put("typeName", "orderStateResponse");

		// A null list writes no key, whereas an empty list writes an empty array.
		if (mPublisherOrderState != null) {
			final int publisherOrderStateLength = mPublisherOrderState.size();
			final JSONArray publisherOrderState = new JSONArray();
			for (int i = 0; i < publisherOrderStateLength; i++)
				publisherOrderState.put(mPublisherOrderState.get(i).toJSON());
			jsonObject.put("publisherOrderState", publisherOrderState);
		}

		return jsonObject;
	}

	@Override
	public boolean equals( Object obj ) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OrderStateResponse))
			return false;
		final OrderStateResponse other = (OrderStateResponse) obj;
		// List equality depends on element order as well as content.
		if (this.mPublisherOrderState == null) {
			if (other.mPublisherOrderState != null)
				return false;
			} else if (!this.mPublisherOrderState.equals(other.mPublisherOrderState))
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An empty list hashes to 1, so a response with no entries gets 32, and a null list gets
		// 31.
		result = prime * result + ((this.mPublisherOrderState == null) ? 0 : this.mPublisherOrderState.hashCode());
		return result;
	}
}
