/*
 * Converts checkout user data, shipping records and payment records into a PublisherOrderAddress.
 * Each static entry point creates a new instance of this subclass. A private method fills the
 * inherited fields through setters and returns the instance itself. The name is set only when a
 * first name is present, and the province only when the state or province is non-empty. For user
 * data, the street, city, postal code, phone and country fields are copied only when shipping info
 * is flagged as filled.
 */
package com.branetec.util;

import com.branetec.android.generated.bean.PaymentType;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.ShippingType;
import com.branetec.checkout.SFUserAddressInfo;
import com.branetec.checkout.SFUserData;

/**
 * The class responsible for converting the incoming addresses into Shipping Addresses
 */
public class SFAddressConverterUtil extends  PublisherOrderAddress{

	/**
	 * When isShippingInfoFilled is false, only the name can be set and every address field keeps
	 * the value of a fresh PublisherOrderAddress; the phone comes from the user data rather than
	 * from the shipping address.
	 */
	private PublisherOrderAddress toPublisherShippingAddress(SFUserData address)
	{
		if (address.getFirstName() != null) {
			// First and last name are joined with one space, so "Ann" and "Lee" give "Ann Lee".
			setName(address.getFirstName() + " " +  address.getLastName());
		}

		if (address.isShippingInfoFilled() == true) {
			SFUserAddressInfo shippingAddrInfo = address.getShippingAddress();
			
			setStreet1(shippingAddrInfo.getStreetAddress1());
			setStreet2(shippingAddrInfo.getStreetAddress2());
			setStreet3(shippingAddrInfo.getStreetAddress3());

			setCity(shippingAddrInfo.getCity());

			// An empty province is skipped rather than copied, so the inherited province stays as
			// it was.
			if (BranetecUtils.isEmpty(shippingAddrInfo.getProvince()) == false) {
				setProvince(shippingAddrInfo.getProvince());
			}

			setPostalCode(shippingAddrInfo.getPostalCode());
			setPhone(address.getPhoneNumber());
			setCountry(shippingAddrInfo.getCountry());	
		}
		
		// The converter object itself is the result, typed as PublisherOrderAddress.
		return this;
	}

	/**
	 * Same mapping for a ShippingType, with state feeding province; unlike the user-data path, no
	 * filled flag gates the copy.
	 */
	private PublisherOrderAddress toPublisherAddress(ShippingType existingAddress)
	{
		if (existingAddress.getFirstname() != null) {
			setName(existingAddress.getFirstname() + " " +  existingAddress.getLastname());
		}

		
		setStreet1(existingAddress.getStreet1());
		setStreet2(existingAddress.getStreet2());
		setStreet3(existingAddress.getStreet3());

		setCity(existingAddress.getCity());

		if (BranetecUtils.isEmpty(existingAddress.getState()) == false) {
			setProvince(existingAddress.getState());
		}

		setPostalCode(existingAddress.getPostalcode());
		setPhone(existingAddress.getPhone());
		setCountry(existingAddress.getCountry());	
		
		return this;
	}
	
	/**
	 * Mirrors the ShippingType overload field for field, so payment addresses come out in the same
	 * shape.
	 */
	private PublisherOrderAddress toPublisherAddress(PaymentType existingAddress)
	{
		if (existingAddress.getFirstname() != null) {
			setName(existingAddress.getFirstname() + " " +  existingAddress.getLastname());
		}

		
		setStreet1(existingAddress.getStreet1());
		setStreet2(existingAddress.getStreet2());
		setStreet3(existingAddress.getStreet3());

		setCity(existingAddress.getCity());

		if (BranetecUtils.isEmpty(existingAddress.getState()) == false) {
			setProvince(existingAddress.getState());
		}

		setPostalCode(existingAddress.getPostalcode());
		setPhone(existingAddress.getPhone());
		setCountry(existingAddress.getCountry());	
		
		return this;
	}
	
	/**
	 * A new instance per call keeps values from one conversion out of the next.
	 */
	public static PublisherOrderAddress convertToShippingAddress(SFUserData address)
	{
		return new SFAddressConverterUtil().toPublisherShippingAddress(address);
	}
	
	public static PublisherOrderAddress convertAddress(ShippingType address)
	{
		return new SFAddressConverterUtil().toPublisherAddress(address);
	}
	
	public static PublisherOrderAddress convertAddress(PaymentType address)
	{
		return new SFAddressConverterUtil().toPublisherAddress(address);
	}
	
	/**
	 * The getter overrides only delegate to PublisherOrderAddress.
	 */
	public String getName()
	{
		return super.getName();
	}

	public String getStreet1()
	{
		return super.getStreet1();
	}

	public String getStreet2()
	{
		return super.getStreet2();
	}

	public String getStreet3()
	{
		return super.getStreet3();
	}

	public String getCity()
	{
		return super.getCity();
	}

	public String getProvince()
	{
		return super.getProvince();
	}

	public String getPostalCode()
	{
		return super.getPostalCode();
	}

	public String getCountry()
	{
		return super.getCountry();
	}

	public String getPhone()
	{
		return super.getPhone();
	}
}
