/*
 * A note entry that also wraps a second Property. Contact.formatNotes sends the value inherited by
 * the Note itself, not the wrapped one.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.NornevikType;

public class Note extends Property implements NornevikType{

	
	private Property note;
	
	public Note(){
		 note=new Property();
	}

	public Property getNote() {
		return note;
	}

	public void setNote(Property note) {
		this.note = note;
	}

	@Override
	public void setErrno(int errno) {

	}

	@Override
	public int getErrno() {
		return 0;
	}

	public int getmimetType() {
		
		return -1;
	}

	
}
