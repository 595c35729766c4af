/*
 * Collects a list of PublisherOrderHistory entries on top of Entry's fields and maps it to and
 * from a JSON array under "orders". Parsing appends each array element through addOrders. toJSON
 * serializes the elements in list order.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderHist extends Entry {

	/**
	 * Starts as an empty list so that addOrders works on a fresh instance. The getter hands out
	 * this same list, so changes made through it show up here.
	 */
	private List<PublisherOrderHistory> mOrders = new ArrayList<PublisherOrderHistory>();

	public List<PublisherOrderHistory> getOrdersList() {
		return mOrders;
	}

	public OrderHist setOrdersList(List<PublisherOrderHistory> orders) {
		mOrders = orders;
		return this;
	}

	public OrderHist addOrders(PublisherOrderHistory orders) {
		mOrders.add(orders);
		return this;
	}

	public static OrderHist newFromJSON(JSONObject obj) throws JSONException {
		return null == obj ? null : new OrderHist().setFieldsFromJSON(obj);
	}

	@Override
	protected OrderHist setFieldsFromJSON(JSONObject obj) throws JSONException {
		super.setFieldsFromJSON(obj);
		// An absent array leaves the list as it was. getJSONObject throws JSONException when an
		// element is not an object.
		JSONArray jsonArray = JSONUtils.optJSONArray(obj, "orders");
		if (jsonArray != null) {
			int size = jsonArray.length();
			for (int i = 0; i < size; ++i) {
				addOrders(PublisherOrderHistory.newFromJSON(jsonArray.getJSONObject(i)));
			}
		}
		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		JSONObject json = super.toJSON();
		json.put("typeName", "orderHist");
		// A null list leaves "orders" out of the output, while an empty list writes an empty
		// array.
		if (mOrders != null) {
			int size = mOrders.size();
			JSONArray jsonArray = new JSONArray();
			for (int i = 0; i < size; ++i) {
				jsonArray.put(mOrders.get(i).toJSON());
			}
			json.put("orders", jsonArray);
		}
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
		if (!(obj instanceof OrderHist)) {
			return false;
		}
		OrderHist other = (OrderHist) obj;
		if (mOrders == null) {
			if (other.mOrders != null) {
				return false;
			}
		} else if (!mOrders.equals(other.mOrders)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// An empty list hashes to 1 by the List contract, which gives 31+1 = 32.
		result = (prime * result) + ((mOrders == null) ? 0 : mOrders.hashCode());
		return result;
	}

}
