/*
 * Builds a PublisherOrderAddress from one of four sources: checkout user data, a shipping record,
 * an existing order address or a payment record. Each constructor copies name, street lines, city,
 * province, postal code, phone and country into the inherited fields. The overridden getters
 * simply return those inherited values. The ShippingType and PaymentType sources supply a state,
 * which is stored as the province.
 */
package com.branetec.util;

import com.branetec.android.generated.bean.PaymentType;
import com.branetec.android.generated.bean.PublisherOrderAddress;
import com.branetec.android.generated.bean.ShippingType;
import com.branetec.checkout.SFUserAddressInfo;
import com.branetec.checkout.SFUserData;

public class SFUserDataAdapter extends PublisherOrderAddress {

	
	 /**
	  * The name is the first and last name joined by one space. A null first name gives a null
	  * name, while a null last name is appended as the text "null".
	  */
	 public SFUserDataAdapter(SFUserData userData){
		 
	        if (userData.getFirstName() != null) {
	            super.setName(new StringBuilder(userData.getFirstName())
	                    .append(" ").append(userData.getLastName()).toString());
	        } else {
	            super.setName(null);
	        }

	        // Address fields are copied only when the shipping info is filled; otherwise they keep
	        // their inherited defaults, while the phone below is always set.
	        if (userData.isShippingInfoFilled()) {
	            final SFUserAddressInfo shippingAddrInfo = userData
	                    .getShippingAddress();
	            super.setStreet1(shippingAddrInfo.getStreetAddress1());
	            super.setStreet2(shippingAddrInfo.getStreetAddress2());
	            super.setStreet3(shippingAddrInfo.getStreetAddress3());
	            super.setCity(shippingAddrInfo.getCity());
	            super.setProvince(shippingAddrInfo.getProvince());
	            super.setPostalCode(shippingAddrInfo.getPostalCode());
	            super.setCountry(shippingAddrInfo.getCountry());
	        }
	        super.setPhone(userData.getPhoneNumber());
	    }
		
	 /**
	  * Uses the same name rule as the user-data constructor and stores the record's state as the
	  * province.
	  */
	 public SFUserDataAdapter(ShippingType existingAddress) {
	        if (existingAddress.getFirstname() != null) {
	            super.setName(new StringBuilder(existingAddress.getFirstname())
	                    .append(" ").append(existingAddress.getLastname()).toString());
	        } else {
	            super.setName(null);
	        }

	        super.setStreet1(existingAddress.getStreet1());
	        super.setStreet2(existingAddress.getStreet2());
	        super.setStreet3(existingAddress.getStreet3());
	        super.setCity(existingAddress.getCity());
	        super.setProvince(existingAddress.getState());
	        super.setPostalCode(existingAddress.getPostalcode());
	        super.setPhone(existingAddress.getPhone());
	        super.setCountry(existingAddress.getCountry());
	    }

	 /**
	  * The name is copied as is; both branches give the same value getName returned.
	  */
	 public SFUserDataAdapter(PublisherOrderAddress addressFromOrder) {
	        if (addressFromOrder.getName() != null) {
	            super.setName(addressFromOrder.getName());
	        } else {
	            super.setName(null);
	        }

	        super.setStreet1(addressFromOrder.getStreet1());
	        super.setStreet2(addressFromOrder.getStreet2());
	        super.setStreet3(addressFromOrder.getStreet3());
	        super.setCity(addressFromOrder.getCity());
	        super.setProvince(addressFromOrder.getProvince());
	        super.setPostalCode(addressFromOrder.getPostalCode());
	        super.setPhone(addressFromOrder.getPhone());
	        super.setCountry(addressFromOrder.getCountry());
	    }
	    
	 /**
	  * Mirrors the ShippingType constructor field for field, with the payment record's state
	  * stored as the province.
	  */
	 public SFUserDataAdapter(PaymentType existingAddress) {
	        if (existingAddress.getFirstname() != null) {
	            super.setName(new StringBuilder(existingAddress.getFirstname())
	                    .append(" ").append(existingAddress.getLastname()).toString());
	        } else {
	            super.setName(null);
	        }

	        super.setStreet1(existingAddress.getStreet1());
	        super.setStreet2(existingAddress.getStreet2());
	        super.setStreet3(existingAddress.getStreet3());
	        super.setCity(existingAddress.getCity());
	        super.setProvince(existingAddress.getState());
	        super.setPostalCode(existingAddress.getPostalcode());
	        super.setPhone(existingAddress.getPhone());
	        super.setCountry(existingAddress.getCountry());
	    }


	/**
	 * These getters only delegate to the superclass and return what the constructor stored.
	 */
	@Override
	public String getName() {

		return super.getName();
	}


	@Override
	public String getStreet1() {
		
		return super.getStreet1();
	}


	@Override
	public String getStreet2() {
		
		return super.getStreet2();
	}


	@Override
	public String getStreet3() {
		
		return super.getStreet3();
	}


	@Override
	public String getCity() {
		
		return super.getCity();
	}


	@Override
	public String getProvince() {
		
		return super.getProvince();
	}


	@Override
	public String getPostalCode() {
		
		return super.getPostalCode();
	}


	@Override
	public String getCountry() {
		
		return super.getCountry();
	}


	@Override
	public String getPhone() {
		
		return super.getPhone();
	}

}
