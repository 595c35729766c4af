/*
 * Abstract parse listener with empty start, toJson, upload and end hooks; subclasses still
 * implement parseContact.
 */
package com.nornevik.android.library.legacy.contact;

public abstract class IUploadContactListener implements IParseContactListener {

	public void start() {

	}

	public void toJson(int progress, int total) {

	}

	public void upload(int progress, int total) {

	}

	public void end() {

	}

}
