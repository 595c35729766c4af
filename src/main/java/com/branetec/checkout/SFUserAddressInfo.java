/*
 * Holds one shipping address as seven strings that do not change after construction.
 * toJSONForPersistence writes them into a JSON object the caller passes in, and
 * newFromPersistedJSON rebuilds an address from such an object. equals and hashCode compare all
 * seven fields with null matching only null, so two addresses with identical text are equal.
 */
package com.branetec.checkout;

import android.text.TextUtils;

import com.branetec.android.util.JSONUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A shipping address of the checkout user. It is persisted flat, into the same JSON object as
 * the SFUserData that holds it.
 */
public class SFUserAddressInfo implements Serializable
{
	/**
	 * Serialized addresses stay readable only while this value and the field layout both match.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * These key names share one JSON object with the owner's data, so they must not clash with
	 * keys the owner writes there.
	 */
	private static final String STREET1 = "street1";
	private static final String STREET2 = "street2";
	private static final String STREET3 = "street3";
	private static final String CITY = "city";
	private static final String PROVINCE = "province";
	private static final String POSTAL_CODE = "postal_code";
	private static final String COUNTRY = "country";

	private String streetAddress1;
	private String streetAddress2;
	private String streetAddress3;
	private String city;
	private String province;
	private String postalCode;
	private String country;

	public SFUserAddressInfo(String streetAddress1, String streetAddress2, String streetAddress3,
			String city, String province, String postalCode, String country)
	{
		this.streetAddress1 = streetAddress1;
		this.streetAddress2 = streetAddress2;
		this.streetAddress3 = streetAddress3;
		this.city = city;
		this.province = province;
		this.postalCode = postalCode;
		this.country = country;
	}

	public String getStreetAddress1()
	{
		return streetAddress1;
	}

	public String getStreetAddress2()
	{
		return streetAddress2;
	}

	public String getStreetAddress3()
	{
		return streetAddress3;
	}

	public String getCity()
	{
		return city;
	}

	public String getProvince()
	{
		return province;
	}

	public String getPostalCode()
	{
		return postalCode;
	}

	public String getCountry()
	{
		return country;
	}

	/**
	 * An address can be shipped to once it has a street, a city and a postal code.
	 */
	public boolean isUserAddressFilled()
	{
		return !TextUtils.isEmpty(streetAddress1) && !TextUtils.isEmpty(city)
				&& !TextUtils.isEmpty(postalCode);
	}

	/**
	 * Writes into the caller's object instead of a new one, so the address keys sit beside the
	 * owner's own keys.
	 */
	public void toJSONForPersistence(JSONObject ret) throws JSONException
	{
		JSONUtils.putString(ret, STREET1, streetAddress1);
		JSONUtils.putString(ret, STREET2, streetAddress2);
		JSONUtils.putString(ret, STREET3, streetAddress3);
		JSONUtils.putString(ret, CITY, city);
		JSONUtils.putString(ret, PROVINCE, province);
		JSONUtils.putString(ret, POSTAL_CODE, postalCode);
		JSONUtils.putString(ret, COUNTRY, country);
	}

	public static SFUserAddressInfo newFromPersistedJSON(JSONObject jso)
	{
		// Reads back the seven keys toJSONForPersistence writes; other keys of the owner in the
		// same object are ignored.
		return new SFUserAddressInfo(JSONUtils.optString(jso, STREET1), JSONUtils.optString(jso, STREET2),
				JSONUtils.optString(jso, STREET3), JSONUtils.optString(jso, CITY),
				JSONUtils.optString(jso, PROVINCE), JSONUtils.optString(jso, POSTAL_CODE),
				JSONUtils.optString(jso, COUNTRY));
	}

	private static boolean same(String a, String b)
	{
		// Null equals only null, so a null field and an empty field differ.
		return a == null ? b == null : a.equals(b);
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof SFUserAddressInfo))
		{
			return false;
		}
		SFUserAddressInfo o = (SFUserAddressInfo) obj;
		return same(streetAddress1, o.streetAddress1) && same(streetAddress2, o.streetAddress2)
				&& same(streetAddress3, o.streetAddress3) && same(city, o.city)
				&& same(province, o.province) && same(postalCode, o.postalCode)
				&& same(country, o.country);
	}

	@Override
	public int hashCode()
	{
		int result = 1;
		// Fields are hashed in the order equals compares them; with all seven null the result is
		// 31 to the seventh, 27512614111, which wraps to the int 1742810335.
		for (String s : new String[] { streetAddress1, streetAddress2, streetAddress3, city, province, postalCode, country })
		{
			result = 31 * result + (s == null ? 0 : s.hashCode());
		}
		return result;
	}
}
