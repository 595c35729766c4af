/*
 * Writes contacts received from the server into the device and keeps the ContactStatus table
 * matched to them. updateLocalData adds each entry of updateContacts through ContactManager,
 * commits, and uses the returned raw contact ids and current RawContacts versions to insert or
 * update status rows in one batch. updateContactStatusAfterCommit pairs the uploaded contacts with
 * commitContacts by position, links each to its status row by server id, then updates, deletes or
 * inserts rows. The caller fills the public lists first; a shared cancel flag stops every loop.
 */
package com.nornevik.wp.upload.contact;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;

import com.nornevik.android.library.legacy.contact.IUpdateDataListener;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.cloud.log.Log;
import com.nornevik.wp.Nornevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class ContactNetData {

	public static final String TAG = "ContactNetData";
	
	/**
	 * Static, so each new instance overwrites it with the application context.
	 */
	private static Context mContext;

	private IUpdateDataListener mUpdateDataListener;
	
	/**
	 * Keyed by position in the batch, so an entry lines up with the id at the same position in the
	 * list commit returns.
	 */
	private HashMap<Integer, Contact> newIndex;
	private HashMap<Integer, Contact> updateIndex;
	private ArrayList<Contact> deleteIndex;
	
	/**
	 * Set by the caller before use; null or empty makes the matching method do nothing.
	 */
	public ArrayList<Contact> commitContacts;
	public ArrayList<Contact> updateContacts;
	
	private boolean mCancel = false;
	
	public ContactNetData(IUpdateDataListener udListener) {
		mContext = Nornevik.getInstance().getApplicationContext();
		mUpdateDataListener = udListener;
	}
	
	/**
	 * 更新本地联系人
	 */
	public void updateLocalData() {
		// Listener start and end are sent only when there is something to write; end is still sent
		// after a cancel.
		if (!mCancel) {
			if (updateContacts != null && updateContacts.size() != 0) {
				if (mUpdateDataListener != null) {
					mUpdateDataListener.start();
				}
				
				newIndex = new HashMap<Integer, Contact>();
				updateIndex = new HashMap<Integer, Contact>();
				deleteIndex = new ArrayList<Contact>();
				
				ArrayList<Long> ids = updateLocalContact();
				if (ids != null) {
					updateContactStatus(ids);
				}
				
				if (mUpdateDataListener != null) {
					mUpdateDataListener.end();
				}
			}
		}
		
	}

	// 更新本地联系人，并返回联系人ID
	private ArrayList<Long> updateLocalContact() {
		if (!mCancel) {
			// Starts at -1 so the first increment gives 0, the first position in the committed id
			// list.
			int currIndex = -1;
			ArrayList<Contact> contacts = new ArrayList<Contact>();
			contacts.addAll(updateContacts);
			for (Contact sContact : contacts) {
				if (!mCancel) {
					currIndex ++;
					ContactManager.getInstance().add(sContact);
					newIndex.put(currIndex, sContact);
					if (mUpdateDataListener != null) {
						mUpdateDataListener.updateContact(currIndex,
								updateContacts.size());
					}
				} else {
					return null;
				}
			}
			// Returns null on cancel, in which case the caller writes no status rows.
			return ContactManager.getInstance().commit();
		} else {
			return null;
		}
	}
	
	/**
	 * 更新本地联系人状态
	 */
	private void updateContactStatus(ArrayList<Long> ids) {
		if (!mCancel) {
			// Progress is reported as fixed steps out of 100 rather than per contact.
			updateContactStatus(0, 100);
			ArrayList<Contact> addContact = new ArrayList<Contact>();
			ArrayList<Contact> updateContact = new ArrayList<Contact>();
			
			// Maps raw contact id to its current version, read after the commit so new contacts
			// are included.
			HashMap<Long, Integer> versions = getContactVersion();
			
			ArrayList<NornevikContent.ContactStatus> sContactStatus = NornevikContent.ContactStatus.loadAllContactStatus(mContext);
			
			Iterator<Integer> newIterator = newIndex.keySet().iterator();
			while (newIterator.hasNext()) {
				if (mCancel) {
					return;
				}
				int index = newIterator.next();
				long id = ids.get(index);
				// An id of -1 or an id with no live raw contact gets no status row.
				if (id == -1 || versions.get(id) == null) {
					continue ;
				}
				Contact sContact = newIndex.get(index);
				sContact.setContactId(id);
				sContact.setVersion(versions.get(id));
				addContact.add(sContact);
			}
			
			updateContactStatus(15, 100);
			Iterator<Integer> updateIterator = updateIndex.keySet().iterator();
			while (updateIterator.hasNext()) {
				if (mCancel) {
					return;
				}
				int index = updateIterator.next();
				Contact sContact = updateIndex.get(index);
				if (versions.get(sContact.getContactId()) == null) {
					continue;
				}
				sContact.setVersion(versions.get(sContact.getContactId()));
				updateContact.add(sContact);
			}
			
			updateContactStatus(30, 100);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			for (Contact contact : addContact) {
				if (!mCancel) {
					boolean addSign = true;
					// Linear scan by server id: a matching row is pointed at the new local id and
					// version, otherwise a row is inserted with the server id too.
					for (NornevikContent.ContactStatus contactStatus : sContactStatus) {
						if (contactStatus.mServerId == contact.getServerId()) {
							Uri sUri = ContentUris.withAppendedId(
									NornevikContent.ContactStatus.CONTENT_URI, contactStatus.mId);
							ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri)
									.withValue("contactid", contact.getContactId())
									.withValue("contactversion", contact.getVersion());
							ops.add(sBuilder.build());
							addSign = false;
							break;
						}
					}
						
					if (addSign) {
						ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newInsert(NornevikContent.ContactStatus.CONTENT_URI)
							.withValue("contactid", contact.getContactId())
							.withValue("contactversion", contact.getVersion())
							.withValue("serverid", contact.getServerId());
						ops.add(sBuilder.build());
					}
				} else {
					return;
				}
			}
			
			updateContactStatus(45, 100);
			Iterator<Contact> contactIterator = updateContact.iterator();
			while (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				if (mCancel) {
					return;
				}
				// The diff id is the status row's own id, used as the key of the row to change.
				Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, contact.getDiffId());
				ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri)
					.withValue("contactversion", contact.getVersion());
				ops.add(sBuilder.build());
			}
			
			updateContactStatus(60, 100);
			contactIterator = deleteIndex.iterator();
			while (contactIterator.hasNext()) {
				Contact contact = contactIterator.next();
				if (mCancel) {
					return;
				}
				Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, contact.getDiffId());
				ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newDelete(sUri);
				ops.add(sBuilder.build());
			}
			
			updateContactStatus(75, 100);
			// All status changes go in one applyBatch call; a failure is only logged, so committed
			// contacts stay while their rows may be missing.
			try {
				if (ops.size() > 0 && !mCancel) {
					mContext.getContentResolver().applyBatch(
							"com.nornevik.wp.provider", ops);
				}
			} catch (RemoteException e) {
				Log.error(TAG, "updateDiffTab", e);
			} catch (OperationApplicationException e) {
				Log.error(TAG, "updateDiffTab", e);
			}
			addContact.clear();
			updateContact.clear();
			versions.clear();
			ops.clear();
			
			updateContactStatus(100, 100);
		}
	}
	
	private void updateContactStatus(int current, int count) {
		if (mUpdateDataListener != null) {
			mUpdateDataListener.updateContactStatue(current, count);
		}
	}
	
	/**
	 * 本地联系人更新至服务器之后，更新本地联系人状态
	 */
	public void updateContactStatusAfterCommit(ArrayList<Contact> uploadContact) {
		// Entries are paired by index, so uploadContact must be in the same order as
		// commitContacts. Op type 0 updates the row, 1 deletes it, and any other value inserts
		// one.
		if (!mCancel) {
			if (commitContacts != null && commitContacts.size() != 0) {
				// Fills contact id and diff id from status rows, so the diff ids read below are
				// set for matched entries.
				computeServerChange(commitContacts);
				ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
				HashMap<Long, Integer> versions = getContactVersion();
				Iterator<Contact> contactIterator = uploadContact.iterator();
				
				int index = 0;
				while (contactIterator.hasNext()) {
					Contact contact = contactIterator.next();
					if (mCancel) {
						return;
					}
					// Example: three uploaded contacts and two committed ones pair the first two;
					// the third is skipped.
					if (index >= commitContacts.size()) {
						break;
					}
					if (contact.getOpType() == 0) {
						Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, commitContacts.get(index).getDiffId());
						ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri)
							.withValue("contactid", contact.getContactId())
							.withValue("serverid", commitContacts.get(index).getServerId())
							.withValue("contactversion", versions.get(contact.getContactId()));
						ops.add(sBuilder.build());
					} else if (contact.getOpType() == 1) {
						Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, commitContacts.get(index).getDiffId());
						ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newDelete(sUri);
						ops.add(sBuilder.build());
					} else {
						ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newInsert(
								NornevikContent.ContactStatus.CONTENT_URI)
							.withValue("contactid", contact.getContactId())
							.withValue("serverid", commitContacts.get(index).getServerId())
							.withValue("contactversion", versions.get(contact.getContactId()));
						ops.add(sBuilder.build());
					}
					index++;
				}
				
				try {
					if (ops.size() > 0 && !mCancel) {
						mContext.getContentResolver().applyBatch(
								"com.nornevik.wp.provider", ops);
					}
				} catch (RemoteException e) {
					Log.error(TAG, "updateContactStatusAfterCommit", e);
				} catch (OperationApplicationException e) {
					Log.error(TAG, "updateContactStatusAfterCommit", e);
				}
				versions.clear();
				ops.clear();
			}
		}
	}
	
	/**
	 * 获取联系人版本号
	 */
	private HashMap<Long, Integer> getContactVersion() {
		if (!mCancel) {
			HashMap<Long, Integer> versions = new HashMap<Long, Integer>();
			
			// Only raw contacts not flagged as deleted are read.
			String selection = ContactsContract.RawContacts.DELETED + "= ?";
			String[] selectionArgs = new String[] {String.valueOf(0)};
			Cursor sCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, 
					selection, selectionArgs, null);
			if (sCursor != null) {
				try {
					if (sCursor.getCount() > 0) {
						while (sCursor.moveToNext()) {
							if (mCancel) {
								return null;
							}
							// The projection is null, so every column is returned and the indexes
							// are looked up by name.
							long contactId = sCursor.getLong(sCursor.getColumnIndex(ContactsContract.RawContacts._ID));
							int version = sCursor.getInt(sCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));
							versions.put(contactId, version);
						}
					}
				} catch (Exception e) {
					// A read error is logged and the map built so far is returned; finally closes
					// the cursor on every path.
					Log.error(TAG, "getContactVersion", e);
				} finally {
					sCursor.close();
				}	
			} 
			return versions;
		} else {
			return null;
		}
		
	}
	
	/**
	 * 计算服务器端联系人变化
	 */
	private void computeServerChange(ArrayList<Contact> contacts) { 
		if (!mCancel) {
			if (contacts != null && contacts.size() != 0) {
				ArrayList<NornevikContent.ContactStatus> contactStatus = 
						NornevikContent.ContactStatus.loadAllContactStatus(mContext);
				
				for (Contact sContact : contacts) { 
					if (!mCancel) {
						boolean insert = true;
						for (NornevikContent.ContactStatus sContactStatus : contactStatus) {
							if (sContact.getServerId() == sContactStatus.mServerId) {
								sContact.setContactId(sContactStatus.mContactId);
								sContact.setDiffId(sContactStatus.mId);
								insert = false;
								break;
							}
						}
						
						// A server contact without a status row is marked op type 2 so it is
						// inserted later.
						if (insert) {
							sContact.setOpType(2);
						}
					} else {
						return;
					}
				}
				contactStatus.clear();
			}
		}
	}
	
	public void cancel(boolean cancel) {
		mCancel = cancel;
		// The flag is shared with ContactManager so its own work stops too.
		ContactManager.getInstance().cancel(cancel);
	}
	
	/**
	 * 清空所有数据
	 */
	public void clearData() {
		
		// Collections are emptied in place, so a caller holding the same list objects sees them
		// empty as well.
		if (null != deleteIndex) {
			deleteIndex.clear();
		}
		
		if (null != updateContacts) {
			updateContacts.clear();
		}
		
		if (null != commitContacts) {
			commitContacts.clear();
		}
		
		if (null != newIndex) {
			newIndex.clear();
		}
		
		if (null != updateIndex) {
			updateIndex.clear();
		}
	}
	
}
