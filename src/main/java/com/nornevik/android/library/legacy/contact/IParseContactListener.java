package com.nornevik.android.library.legacy.contact;

/**
 * Called once per parsed contact with its address book id and the running progress count.
 */
public interface IParseContactListener {
	
	/**
	 * parse contact
	 * @param addrBookId
	 * @param progress
	 */
	public void parseContact(long addrBookId, int progress);
	

}
