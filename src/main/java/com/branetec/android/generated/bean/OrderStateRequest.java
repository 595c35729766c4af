/*
 * Carries a list of order strings as a request bean that converts to and from org.json. It relies
 * on Entry for shared keys and tags its output with typeName orderStateRequest.
 */
package com.branetec.android.generated.bean;

import com.branetec.android.util.JSONUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderStateRequest extends Entry {

	public OrderStateRequest() { }

	/**
	 * Starts empty so addOrders works on a new instance. setOrdersList swaps it for the caller's
	 * list reference.
	 */
	private List<String> mOrders = new ArrayList<String>();

	public List<String> getOrdersList() {
		return mOrders;
	}

	public OrderStateRequest setOrdersList(List<String> orders) {
		mOrders = orders;
		return this;
	}

	public OrderStateRequest addOrders(String orders) {
		mOrders.add(orders);
		return this;
	}


	public static OrderStateRequest newFromJSON( JSONObject jsonObject ) throws JSONException {
		return jsonObject == null ? null : new OrderStateRequest().setFieldsFromJSON(jsonObject);
	}

	@Override
	protected OrderStateRequest setFieldsFromJSON( JSONObject jsonObject ) throws JSONException {
		super.setFieldsFromJSON(jsonObject);

		// Replaces the whole list with whatever JSONUtils returns for the orders key, rather than
		// appending to the existing one.
		setOrdersList(JSONUtils.optStringList(jsonObject, "orders"));

		return this;
	}

	@Override
	public JSONObject toJSON() throws JSONException {
		final JSONObject jsonObject = super.toJSON();
		// Written after super.toJSON, so it overrides any typeName already present.
		jsonObject.put("typeName", "orderStateRequest");

		JSONUtils.putStringList(jsonObject, "orders", mOrders);

		return jsonObject;
	}

	@Override
	public boolean equals( Object obj ) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (!(obj instanceof OrderStateRequest))
			return false;
		final OrderStateRequest other = (OrderStateRequest) obj;
		if (this.mOrders == null) {
			if (other.mOrders != null)
				return false;
			} else if (!this.mOrders.equals(other.mOrders))
				return false;
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// With mOrders null the result is 31. With an empty ArrayList it is 32, since an empty
		// list hashes to 1.
		result = prime * result + ((this.mOrders == null) ? 0 : this.mOrders.hashCode());
		return result;
	}
}
