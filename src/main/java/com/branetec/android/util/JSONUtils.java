package com.branetec.android.util;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for processing JSON in the format that is used by the RESTful web service
 */
public class JSONUtils {
	
	//
	// Getters
	//
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * @param json
	 * @param fieldName
	 * @return String
	 */
	public static final String optString(final JSONObject json, final String fieldName) {
		// Passing null as the fallback makes a missing key give null rather than "". A JSON null
		// value is read as described by org.json optString.
		return json == null ? null : json.optString(fieldName, null);
	}
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * The value is read as a double.
	 * @param json
	 * @param fieldName
	 * @return BigDecimal
	 * @throws JSONException 
	 */
	public static final BigDecimal optBigDecimal(final JSONObject json, final String fieldName) throws JSONException {
		// Reads the value through getDouble, so precision beyond a double is lost. For example,
		// 12.75 stays 12.75. A non-numeric value throws JSONException.
		return json == null || !json.has(fieldName) ? null : BigDecimal.valueOf(json.getDouble(fieldName));
	}
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * @param json
	 * @param fieldName
	 * @return Float
	 * @throws JSONException 
	 */
	public static final Float optFloat(final JSONObject json, final String fieldName) throws JSONException {
		// The value is read as a double and narrowed to float, so precision beyond float is lost.
		// A present but non-numeric value throws.
		return json == null || !json.has(fieldName) ? null : new Float((float) json.getDouble(fieldName));
	}
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise. The
	 * requested field has to be a JSON array of strings. 
	 * @param json
	 * @param fieldName
	 * @return List<String>
	 * @throws JSONException
	 */
	public static final List<String> optStringList(final JSONObject json, final String fieldName) throws JSONException {
		List<String> result = null;
		// Returns null when the key is absent and an empty list for []. These are two different
		// results. A value that is not an array throws.
		if (json != null && json.has(fieldName)) {
			final JSONArray array = json.getJSONArray(fieldName);
			result = new ArrayList<String>();
			for (int i = 0, l = array.length(); i < l; i++) {
				// Non-string elements are converted by JSONArray.getString, not rejected.
				result.add(array.getString(i));
			}
		}
		return result;
	}
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise. The
	 * requested field has to be a JSON array of longs. 
	 * @param json
	 * @param fieldName
	 * @return List<Long>
	 * @throws JSONException
	 */
	public static final List<Long> optLongList(final JSONObject json, final String fieldName) throws JSONException {
		List<Long> result = null;
		if (json != null && json.has(fieldName)) {
			final JSONArray array = json.getJSONArray(fieldName);
			result = new ArrayList<Long>();
			for (int i = 0, l = array.length(); i < l; i++) {
				// Each element must convert to a long, or getLong throws JSONException and no
				// partial list is returned.
				result.add(array.getLong(i));
			}
		}
		return result;
	}
	
	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise. The
	 * value if interpreted as a long.
	 * @param json
	 * @param fieldName
	 * @return Long
	 * @throws JSONException
	 */
	public static final Long optLong(final JSONObject json, final String fieldName) throws JSONException {
		// has() is true for a JSON null value, and getLong then throws instead of returning null.
		return json == null || !json.has(fieldName) ? null : Long.valueOf(json.getLong(fieldName));
	}

	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * The value if interpreted as a nested object.
	 * @param json
	 * @param fieldName
	 * @return JSONObject
	 */
	public static final JSONObject optJSONObject(final JSONObject json, final String fieldName) {
		// A value that is not an object gives null, the same as a missing key.
		return json == null ? null : json.optJSONObject(fieldName);
	}

	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * The value if interpreted as a URI. 
	 * @param json
	 * @param fieldName
	 * @return URI
	 * @throws JSONException
	 */
	public static final URI optURI(final JSONObject json, final String fieldName) throws JSONException {
		URI result = null;
		if (json != null && json.has(fieldName)) {
			try {
				// The value must be a string. A malformed URI is rethrown as JSONException, with
				// the syntax error kept as the cause.
				result = new URI(json.getString(fieldName));
			} catch (URISyntaxException e) {
				final JSONException e2 = new JSONException("Bad URI value for " + fieldName);
				e2.initCause(e);
				throw e2;
			}
		}
		return result;
	}

	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * @param json
	 * @param fieldName
	 * @return Integer
	 * @throws JSONException
	 */
	public static final Integer optInteger(final JSONObject json, final String fieldName) throws JSONException {
		// getInt accepts numeric strings and numbers, and truncates fractions. For example, 3.9
		// becomes 3.
		return json == null || !json.has(fieldName) ? null : Integer.valueOf(json.getInt(fieldName));
	}

	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * @param json
	 * @param fieldName
	 * @return Boolean
	 * @throws JSONException
	 */
	public static final Boolean optBoolean(final JSONObject json, final String fieldName) throws JSONException {
		// getBoolean accepts true or false, or the strings "true" and "false". Anything else
		// throws.
		return json == null || !json.has(fieldName) ? null : Boolean.valueOf(json.getBoolean(fieldName));
	}

	/**
	 * Returns the requested field from <code>json</code>, if it exists; or <code>null</code> otherwise.
	 * @param json
	 * @param fieldName
	 * @return JSONArray
	 * @throws JSONException
	 */
	public static final JSONArray optJSONArray(final JSONObject json, final String fieldName) throws JSONException {
		JSONArray result = null;
		if (json != null && json.has(fieldName)) {
			// A single non-array value is wrapped in a one-element array, so callers can treat one
			// item and many items the same way. For example, "a" becomes ["a"].
			final Object jsonObject = json.get(fieldName);
			if (jsonObject instanceof JSONArray) {
				result = (JSONArray) jsonObject;
			} else {
				result = new JSONArray();
				result.put(jsonObject);
			}
		}
		return result;
	}

	//
	// Setters
	//

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putString(final JSONObject json, final String fieldName, final String value) throws JSONException {
		// A null value leaves any existing key untouched. It does not remove it or write a JSON
		// null.
		if (value != null) {
			json.put(fieldName, value);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putStringList(final JSONObject json, final String fieldName, final List<String> value) throws JSONException {
		// An empty list is still written as [], which optStringList reads back as an empty list,
		// not null.
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final String stringValue : value) {
				jsonValue.put(stringValue);
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putFloat(final JSONObject json, final String fieldName, final Float value) throws JSONException {
		if (value != null) {
			// The value is written as a float. Reading it back through optFloat goes through a
			// double.
			json.put(fieldName, value.floatValue());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putFloatList(final JSONObject json, final String fieldName, final List<Float> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final Float floatValue : value) {
				// A null element in the list throws NullPointerException when it is unboxed.
				jsonValue.put(floatValue.floatValue());
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putInteger(final JSONObject json, final String fieldName, final Integer value) throws JSONException {
		if (value != null) {
			json.put(fieldName, value.intValue());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putIntegerList(final JSONObject json, final String fieldName, final List<Integer> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final Integer intValue : value) {
				// A null element throws NullPointerException when it is unboxed.
				jsonValue.put(intValue.intValue());
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putLong(final JSONObject json, final String fieldName, final Long value) throws JSONException {
		if (value != null) {
			json.put(fieldName, value.longValue());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putLongList(final JSONObject json, final String fieldName, final List<Long> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final Long longValue : value) {
				// A null element throws NullPointerException when it is unboxed.
				jsonValue.put(longValue.longValue());
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putBoolean(final JSONObject json, final String fieldName, final Boolean value) throws JSONException {
		if (value != null) {
			json.put(fieldName, value.booleanValue());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putBooleanList(final JSONObject json, final String fieldName, final List<Boolean> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final Boolean booleanValue : value) {
				// A null element throws NullPointerException when it is unboxed.
				jsonValue.put(booleanValue.booleanValue());
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putURI(final JSONObject json, final String fieldName, final URI value) throws JSONException {
		if (value != null) {
			// Stored as a string, which matches what optURI parses back.
			json.put(fieldName, value.toString());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putURIList(final JSONObject json, final String fieldName, final List<URI> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final URI uriValue : value) {
				// A null element throws NullPointerException on toString.
				jsonValue.put(uriValue.toString());
			}
			json.put(fieldName, jsonValue);
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putBigDecimal(final JSONObject json, final String fieldName, final BigDecimal value) throws JSONException {
		if (value != null) {
			// Written as a double to match optBigDecimal, so precision beyond a double is lost. For
			// example, 7.9 is written as 7.9.
			json.put(fieldName, value.doubleValue());
		}
	}

	/**
	 * Sets the value <code>value</code>, if non-null, as the field <code>fieldName</code>
	 * It is assumed that <code>fieldName</code> is not <code>null</code> and <code>json</code> is not
	 * <code>null</code>.
	 * @param json
	 * @param fieldName
	 * @param value
	 * @throws JSONException 
	 */
	public static final void putBigDecimalList(final JSONObject json, final String fieldName, final List<BigDecimal> value) throws JSONException {
		if (value != null) {
			final JSONArray jsonValue = new JSONArray();
			for (final BigDecimal bigDecimalValue : value) {
				// Each element is written as a double, and a null element throws
				// NullPointerException.
				jsonValue.put(bigDecimalValue.doubleValue());
			}
			json.put(fieldName, jsonValue);
		}
	}
}
