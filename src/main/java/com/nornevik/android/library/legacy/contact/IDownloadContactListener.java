/*
 * Abstract parse listener with empty start and end hooks; subclasses still implement parseContact.
 */
package com.nornevik.android.library.legacy.contact;

public abstract class IDownloadContactListener implements IParseContactListener {

	public void start() {
		
	}
	
	public void end() {
		
	}

}
