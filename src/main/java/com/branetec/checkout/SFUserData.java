/*
 * Holds a checkout user's contact details, shipping address and account extras in a mutable bean
 * whose contact and address setters return the same instance so calls can chain.
 * toJSONForPersistence and newFromPersistedJSON move the contact strings and the address through
 * one flat JSONObject, with the address writing its keys into the same object the user fields use.
 * equals and hashCode compare the same six fields, so an instance works as a hash key only while
 * those fields stay unchanged.
 */
package com.branetec.checkout;

import com.branetec.android.util.JSONUtils;

import java.io.Serializable;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SFUserData implements SFIUserData, Serializable, Cloneable
{
	/**
	 * Changing this value makes instances serialized under the old value fail to deserialize with
	 * an InvalidClassException.
	 */
	private static final long serialVersionUID = 2130095901282249762L;
	/**
	 * These are the JSON keys of the persisted form; renaming one leaves data already stored under
	 * the old key unread.
	 */
	private static final String EMAIL = "email";
	private static final String FIRST_NAME = "firstname";
	private static final String LAST_NAME = "lastname";
	private static final String PHONE_NUMBER = "phone_number";
	private static final String DEVICE_ID = "device_id";

	private String emailAddress;
	private String firstName;
	private String lastName;
	private String phoneNumber;
	private SFUserAddressInfo shippingAddress;
	/**
	 * Defaults to BRANETEC; only clone copies this field, and newFromPersistedJSON leaves the
	 * default in place.
	 */
	private EUserDataType userDataType = EUserDataType.BRANETEC;
	private String deviceId;
	private String accountOid;
	/**
	 * The set is stored and returned as the caller's own Set reference, so a change made through
	 * either side shows up in both.
	 */
	private Set<String> promoTypes;

	@Override
	public EUserDataType getUserDataType()
	{
		return this.userDataType;
	}

	public String getEmailAddress()
	{
		return this.emailAddress;
	}

	/**
	 * The four contact setters and setShippingInfo return this so calls chain, as in clone; the
	 * device, account and promo setters return void, so setDeviceId can only end a chain.
	 */
	public SFUserData setEmailAddress(String emailAddress)
	{
		this.emailAddress = emailAddress;
		return this;
	}

	public String getFirstName()
	{
		return this.firstName;
	}

	public SFUserData setFirstName(String firstName)
	{
		this.firstName = firstName;
		return this;
	}

	public String getLastName()
	{
		return this.lastName;
	}

	public SFUserData setLastName(String lastName)
	{
		this.lastName = lastName;
		return this;
	}

	public String getPhoneNumber()
	{
		return this.phoneNumber;
	}

	public SFUserData setPhoneNumber(String phoneNumber)
	{
		this.phoneNumber = phoneNumber;
		return this;
	}

	public SFUserData setShippingInfo(SFUserAddressInfo shippingAddressInfo)
	{
		this.shippingAddress = shippingAddressInfo;
		return this;
	}

	public SFUserAddressInfo getShippingAddress()
	{
		return this.shippingAddress;
	}
	
	public String getDeviceId()
	{
		return deviceId;
	}
	public void setDeviceId(String deviceId)
	{
		this.deviceId = deviceId;
	}
	public String getAccountOid()
	{
		return accountOid;
	}

	public void setAccountOid(String accountOid)
	{
		this.accountOid = accountOid;
	}

	public Set<String> getPromoTypes()
	{
		return promoTypes;
	}
	
	public void setPromoTypes(Set<String> promoTypes)
	{
		this.promoTypes = promoTypes;
	}

	/**
	 * Gives true only when an address is present and itself reports being filled; a null address
	 * gives false instead of throwing.
	 */
	public boolean isShippingInfoFilled()
	{
		return (this.shippingAddress != null) && (this.shippingAddress.isUserAddressFilled());
	}

	/**
	 * Writes the five strings under their keys, then lets the address add its own keys to the same
	 * object; with no address, only the user keys are written.
	 */
	public JSONObject toJSONForPersistence() throws JSONException
	{
		JSONObject ret = new JSONObject();
		JSONUtils.putString(ret, EMAIL, this.emailAddress);
		JSONUtils.putString(ret, FIRST_NAME, this.firstName);
		JSONUtils.putString(ret, LAST_NAME, this.lastName);
		JSONUtils.putString(ret, PHONE_NUMBER, this.phoneNumber);
		JSONUtils.putString(ret, DEVICE_ID, deviceId);
		if (this.shippingAddress != null)
		{
			this.shippingAddress.toJSONForPersistence(ret);
		}
		return ret;
	}

	/**
	 * Builds a new instance from the flat object toJSONForPersistence writes, reading email, names
	 * and phone; any field not set here keeps its field default.
	 */
	public static SFUserData newFromPersistedJSON(JSONObject jso)
	{
		SFUserData ret = new SFUserData();
		ret.setEmailAddress(JSONUtils.optString(jso, EMAIL));
		ret.setFirstName(JSONUtils.optString(jso, FIRST_NAME));
		ret.setLastName(JSONUtils.optString(jso, LAST_NAME));
		ret.setPhoneNumber(JSONUtils.optString(jso, PHONE_NUMBER));
		// The address reads from the same top-level object, because toJSONForPersistence writes
		// its keys there and not in a nested object.
		ret.setShippingInfo(SFUserAddressInfo.newFromPersistedJSON(jso));
		return ret;
	}

	@Override
	public SFUserData clone()
	{
		try
		{
			// super.clone already makes a shallow field-by-field copy, so the copy shares the
			// address object and the promo set with the original.
			SFUserData ret = (SFUserData) super.clone();
			ret.setEmailAddress(emailAddress).setFirstName(firstName)
				.setLastName(lastName).setPhoneNumber(phoneNumber).setDeviceId(deviceId);
			ret.userDataType = userDataType;
			return ret;
		}
		catch (CloneNotSupportedException e)
		{
			// This cannot happen while the class implements Cloneable, so it is raised as an
			// AssertionError and not as a checked exception.
			throw new AssertionError("Clone method is not supported.");
		}
	}

	/**
	 * Combines the six fields that equals checks using the multiply-by-31 scheme, with null
	 * counting as 0; device id, account oid and promo types are left out, as they are in equals.
	 * With all five object fields null the result is 28629151 before the type step, which adds the
	 * enum's identity-based hash, so the value differs between runs.
	 */
	@Override
	public int hashCode()
	{
		int prime = 31;
		int result = 1;
		result = prime * result + (this.emailAddress == null ? 0 : this.emailAddress.hashCode());
		result = prime * result + (this.firstName == null ? 0 : this.firstName.hashCode());
		result = prime * result + (this.lastName == null ? 0 : this.lastName.hashCode());
		result = prime * result + (this.phoneNumber == null ? 0 : this.phoneNumber.hashCode());
		result = prime * result + (this.shippingAddress == null ? 0 : this.shippingAddress.hashCode());
		result = prime * result + (this.userDataType != null ? this.userDataType.hashCode() : 0);
		return result;
	}

	/**
	 * Requires the exact same runtime class, so a subclass instance never equals an SFUserData;
	 * object fields are compared null-safely and the enum by identity.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (obj == null)
		{
			return false;
		}
		if (getClass() != obj.getClass())
		{
			return false;
		}
		SFUserData other = (SFUserData) obj;
		if (this.emailAddress == null)
		{
			if (other.emailAddress != null)
			{
				return false;
			}
		}
		else if (!this.emailAddress.equals(other.emailAddress))
		{
			return false;
		}
		if (this.firstName == null)
		{
			if (other.firstName != null)
			{
				return false;
			}
		}
		else if (!this.firstName.equals(other.firstName))
		{
			return false;
		}
		if (this.lastName == null)
		{
			if (other.lastName != null)
			{
				return false;
			}
		}
		else if (!this.lastName.equals(other.lastName))
		{
			return false;
		}
		if (this.phoneNumber == null)
		{
			if (other.phoneNumber != null)
			{
				return false;
			}
		}
		else if (!this.phoneNumber.equals(other.phoneNumber))
		{
			return false;
		}
		if (this.shippingAddress == null)
		{
			if (other.shippingAddress != null)
			{
				return false;
			}
		}
		else if (!this.shippingAddress.equals(other.shippingAddress))
		{
			return false;
		}
		if (this.userDataType != other.userDataType)
		{
			return false;
		}
		return true;
	}

	/**
	 * Prints the type and device id but not the account oid or promo types; the address appears
	 * through its own toString.
	 */
	@Override
	public String toString()
	{
		return "UserData [emailAddress=" + this.emailAddress + ", firstName=" + this.firstName + ", lastName=" + this.lastName + ", phoneNumber=" + this.phoneNumber + ", shippingAddress=" + this.shippingAddress + ", userDataType=" + this.userDataType + ", deviceId=" + this.deviceId + "]";
	}

}
