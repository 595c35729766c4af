/*
 * Sorts the device's contacts into new, update and delete lists for upload by comparing them with
 * the stored ContactStatus rows. computerDiff loads every local contact through ContactManager and
 * then runs the merge in computeLocalChange, reporting progress to an optional listener.
 * computeSameChange can then be called with the server's list to drop or reclassify entries the
 * server already holds, and getUploadContacts joins the three lists. A shared cancel flag is
 * checked at each step and also passed to ContactManager.
 */
package com.nornevik.wp.upload.contact;

import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.Nornevik;

import java.util.ArrayList;

public class ContactLocalDiffData {

	public static final String TAG = "ContactDiffData";
	
	/**
	 * May be null; every callback is guarded, so computing without a listener is allowed.
	 */
	private ContactSync.ComputeChangeListener mChangeListener;
	
	/**
	 * Once set, the methods return early and may leave the three lists partly filled.
	 */
	private boolean mCancel = false;
	
	public ArrayList<Contact> mContacts;
	/**
	 * The three result lists only grow; clearData is the only place that empties them.
	 */
	public ArrayList<Contact> newContacts = new ArrayList<Contact>();
	public ArrayList<Contact> updateContacts = new ArrayList<Contact>();
	public ArrayList<Contact> deleteContacts = new ArrayList<Contact>();
	
	public void addListener(ContactSync.ComputeChangeListener listener) {
		mChangeListener = listener;
	}
	
	public void removeListener() {
		mChangeListener = null;
	}
	
	/**
	 * start is sent before loading, but end is sent only when computeLocalChange finishes without
	 * being cancelled.
	 */
	public void computerDiff() {
		if (!mCancel) {
			if (mChangeListener != null) {
				mChangeListener.start();
			}

			mContacts = ContactManager.getInstance().loadAllContacts(mChangeListener);
			
			computeLocalChange();
		}
	}
	
	/**
	 * 计算上传到服务器的联系人时需要做的操作
	 */
	private void computeLocalChange() {
		if (!mCancel) {
			ArrayList<NornevikContent.ContactStatus> sContactStatus =
					NornevikContent.ContactStatus.loadAllContactStatus(Nornevik.getInstance().getApplicationContext());
			int currIndex = 0;
			for (NornevikContent.ContactStatus contactStatus : sContactStatus) {
				if (!mCancel) {
					// The walk is a merge of two lists taken in the same order: local contacts whose
					// id sorts before the row's have no status row and are taken as new, a status row
					// whose contact id matches the contact at currIndex advances the cursor, otherwise
					// the row has no local contact and becomes a delete. Once the local list is
					// exhausted every remaining row is a delete. This only works if both lists are
					// sorted by contact id in the same order.
					while (currIndex < mContacts.size()
							&& mContacts.get(currIndex).getContactId() < contactStatus.mContactId) {
						// Example: local ids 3, 5, 9 and status ids 5, 7. Row 5 takes 3 as new,
						// matches 5 and advances; row 7 is not above 9 and not equal, so it
						// becomes a delete; 9 is left for the trailing loop as new.
						Contact newContact = mContacts.get(currIndex++);
						newContact.setOpType(2);
						newContacts.add(newContact);
					}
					if (currIndex >= mContacts.size()) {
						// Only the server id is known for such a row, so the delete entry carries
						// nothing else.
						Contact sContact = new Contact();
						sContact.setServerId(contactStatus.mServerId);
						sContact.setOpType(1);
						deleteContacts.add(sContact);
					} else {
						Contact sContact = mContacts.get(currIndex);
						if (contactStatus.mContactId == sContact.getContactId()){
							currIndex++;
							// A matched contact with an equal version is left out of every list.
							if (contactStatus.mContactVersion != sContact.getVersion()) {
								sContact.setOpType(0);
								sContact.setServerId(contactStatus.mServerId);
								updateContacts.add(sContact);
							}
						} else {
							Contact deleteContact = new Contact();
							deleteContact.setServerId(contactStatus.mServerId);
							deleteContact.setOpType(1);
							deleteContacts.add(deleteContact);
						}
					}
					
					if (mChangeListener != null) {
						mChangeListener.computeChange(currIndex, mContacts.size());
					}

				} else {
					return;
				}
			}
			
			// Local contacts beyond the last status row have no row at all and are all new.
			for (int i = currIndex; i < mContacts.size(); i++) {
				if (mCancel) {
					return;
				}
				if (mChangeListener != null) {
					mChangeListener.computeChange(currIndex, mContacts.size());
				}
				
				Contact sContact = mContacts.get(i);
				sContact.setOpType(2);
				newContacts.add(sContact);
			}
			
			if (mChangeListener != null) {
				mChangeListener.end();
			}
		}
	}
	
	/**
	 * Matches by server id and stops at the first hit. An update the server already has becomes a
	 * new entry with op type 2. A delete the server already has is dropped, and the server entry
	 * is set to 2 unless it is already 1.
	 */
	public void computeSameChange(ArrayList<Contact> serverContacts) {
		if (!mCancel) {
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			for (Contact sContact : updateContacts) {
				for (Contact contact : serverContacts) {
					if (!mCancel) {
						if (sContact.getServerId() == contact.getServerId()) {
							contact.setOpType(2);
							sContact.setOpType(2);
							newContacts.add(sContact);
							contacts.add(sContact);
							break;
						}
					} else {
						return;
					}
				}
			}
			// Removal waits until the loop ends, since removing from updateContacts while
			// iterating it would throw ConcurrentModificationException.
			updateContacts.removeAll(contacts);
			contacts.clear();
			
			for (Contact sContact : deleteContacts) {
				for (Contact contact : serverContacts) {
					if (!mCancel) {
						if (sContact.getServerId() == contact.getServerId()) {
							contacts.add(sContact);
							if (contact.getOpType() != 1) {
								contact.setOpType(2);
							}
							break;
						}
					} else {
						return;
					}
				}
			}
			deleteContacts.removeAll(contacts);
			contacts.clear();
		}
	}
	
	/**
	 * Order is new, then update, then delete; the list is fresh but holds the same Contact
	 * objects.
	 */
	public ArrayList<Contact> getUploadContacts() {
		ArrayList<Contact> contacts = new ArrayList<Contact>();
		
		contacts.addAll(newContacts);
		contacts.addAll(updateContacts);
		contacts.addAll(deleteContacts);
		
		return contacts;
	}
	
	public int getChangeCount() {
		return newContacts.size() + updateContacts.size() + deleteContacts.size();
	}
	
	/**
	 * 清空所有数据
	 */
	public void clearData() {
		
		if (null != mContacts) {
			mContacts.clear();
		}
		
		if (null != newContacts) {
			newContacts.clear();
		}
		
		if (null != updateContacts) {
			updateContacts.clear();
		}
		
		if (null != deleteContacts) {
			deleteContacts.clear();
		}
	}
	
	/**
	 * Passing false clears the flag again in both this object and ContactManager.
	 */
	public void cancel(boolean cancel) {
		mCancel = cancel;
		ContactManager.getInstance().cancel(cancel);
	}
	
}
