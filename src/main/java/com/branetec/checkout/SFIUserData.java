package com.branetec.checkout;

import java.io.Serializable;

/**
 * 
 * Interface used by the app to set the login data to be used by several modules of the Branetec API.
 *
 */
public interface SFIUserData extends Serializable {

	/**
	 * Tells which class an implementation is, so callers can cast to it.
	 */
	public static enum EUserDataType {
		// User authenticated with BraneTec ID
		BRANETEC,
		
		// User authenticated Facebook authentication service
		FACEBOOK,
		
		// User info retrieved from Address Book 
		PHONEBOOK,
		
		// Unknown login data type
		UNKNOWN
	};

	/**
	 * Returns the type of login data represented by this interface.
	 * This can used to typecast the object with the corresponding class.
	 * @return login data type  
	 */
	public EUserDataType getUserDataType();
}
