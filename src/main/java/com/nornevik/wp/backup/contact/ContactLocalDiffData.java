/*
 * Compares the phone's contacts with the rows of the ContactStatus table and sorts the differences
 * into new, changed and deleted contacts, marking each with op type 2, 0 or 1. computerDiff loads
 * the contacts and runs a merge walk over both lists. computeSameChange can then be given the
 * server's diff to settle contacts changed on both sides. getUploadContacts and getChangeCount
 * read the result. The three result lists are only ever appended to, so clearData must run between
 * rounds or the next round adds to the previous one.
 */
package com.nornevik.wp.backup.contact;

import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.Nornevik;

import java.util.ArrayList;
import com.nornevik.wp.upload.contact.ContactManager;

/**
 * 手机通讯录跟数据库Diff的类
 *
 */
public class ContactLocalDiffData {
    public static final String TAG = "ContactDiffData";

    /**存放从通讯录读出来的数据*/
    public ArrayList<Contact> mContacts;
    /**本地新增的联系人的集合*/
    public ArrayList<Contact> newContacts = new ArrayList<Contact>();
    /**版本有变化需要更新的联系人集合*/
    public ArrayList<Contact> updateContacts = new ArrayList<Contact>();
    /**需要从tab表删除的联系人的联系人集合*/
    public ArrayList<Contact> deleteContacts = new ArrayList<Contact>();

    /**计算的监听器*/
    private ContactSync.ComputeChangeListener  mChangeListener;

    /**
     * Checked at the start of each method and inside each loop, so a cancel leaves whatever
     * partial results were collected so far; set through cancel.
     */
    private boolean mCancel = false;

    public void addListener(ContactSync.ComputeChangeListener listener){
        mChangeListener = listener;

    }

    public void removeListener(){
        mChangeListener = null;

    }

    /**
     * 计算通讯录数据的Diff，得出这次需要上传的数据
     */
    public void computerDiff(){
        if(mCancel){
            return;
        }

        if(mChangeListener != null){
            mChangeListener.start();
        }

        mContacts = ContactManager.getInstance().loadAllContacts(mChangeListener);

        //计算本地和Status Tab的变化
        computeLocalChange();
    }

    /**
     * 计算本地数据和Status Tab中数据的变化
     */
    private void computeLocalChange(){

        if(mCancel){
            return;
        }

        //获得所有数据
        ArrayList<NornevikContent.ContactStatus> sContactStatus = NornevikContent.ContactStatus.loadAllContactStatus(Nornevik.getInstance().getApplicationContext());

        /**索引下标*/
        int currIndex = 0;

        for(NornevikContent.ContactStatus contactStatus : sContactStatus){
            if(mCancel){
                return;
            }
            // Once every local contact is consumed, each remaining status row has no local
            // counterpart. It becomes a delete entry that carries only its server id.
            if(currIndex >= mContacts.size()){
                //本地数据小于Tab表数据说明本地删除过数据
                Contact sContact = new Contact();
                sContact.setServerId(contactStatus.mServerId);
                sContact.setOpType(1);
                deleteContacts.add(sContact);
            }else{
                Contact sContact = mContacts.get(currIndex);
                // Local contacts whose id sorts before the status row are taken as new. On a match
                // the local cursor advances, otherwise only the status row is consumed.
                // Example: contacts [5,7] against status rows [5,6,7] gives 5 matched, 6
                // deleted, 7 matched.
                while(sContact.getContactId() < contactStatus.mContactId){
                    //通讯录中有而Tab中没有，说明本地新增
                    sContact.setOpType(2);
                    newContacts.add(sContact);
                    currIndex ++;
                    if(currIndex >= mContacts.size()){
                        break;
                    }
                    sContact = mContacts.get(currIndex);
                }
                // The bound check covers the inner loop running off the end of the list. A
                // matching id with an equal version advances the cursor but adds no entry.
                if(currIndex < mContacts.size() && contactStatus.mContactId == sContact.getContactId()){
                    //当前Tab数据和本地数据有联系人id一样，并且版本不一样则更新
                    currIndex ++;
                    if(contactStatus.mContactVersion != sContact.getVersion()){
                        sContact.setOpType(0);
                        sContact.setServerId(contactStatus.mServerId);
                        updateContacts.add(sContact);
                    }
                }else{
                    //这个联系人在Tab中有而通讯录中没有，说明本地已删除
                    Contact sDeleted = new Contact();
                    sDeleted.setServerId(contactStatus.mServerId);
                    sDeleted.setOpType(1);
                    deleteContacts.add(sDeleted);
                }
            }

            // Progress is reported once per status row, as local contacts consumed out of the
            // total.
            if(mChangeListener != null){
                mChangeListener.computeChange(currIndex,mContacts.size());
            }
        }

        //剩下的数都是新增联系人
        for(int i = currIndex ; i < mContacts.size(); i++){
            if(mCancel){
                return;
            }
            if(mChangeListener != null){
                mChangeListener.computeChange(currIndex,mContacts.size());
            }
            Contact sContact = mContacts.get(i);
            sContact.setOpType(2);
            newContacts.add(sContact);
        }

        // end is reached only when no cancel interrupted the walk; a cancel after start returns
        // without calling it.
        if(mChangeListener != null){
            mChangeListener.end();
        }
    }

    /**
     * 计算同步端和本地数据的变化
     * @param serverContacts 本地服务端的Diff数据
     */
    public void computeSameChange(ArrayList<Contact> serverContacts){

        if(mCancel){
            return;
        }

        // Matches are collected here and removed only after each pass, because removing from a
        // list while a for-each loop walks it would throw ConcurrentModificationException. The
        // server contacts passed in are changed in place. Example: a local update with server id 9
        // and a server entry with server id 9 both get op type 2, and the local one moves from
        // updateContacts to newContacts.
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        //需要更新的联系人集合跟服务端的diff集合比较，有一样的则把这些联系人从updateContacts中剔除，
        //并且本地和服务端的这部分联系人都改为新增操作，本地的放入newContacts
        for(Contact sContact : updateContacts){
            for(Contact contact:serverContacts){
                if(mCancel){
                    return;
                }
                if(sContact.getServerId() == contact.getServerId()){
                    contact.setOpType(2);

                    sContact.setOpType(2);
                    newContacts.add(sContact);
                    contacts.add(sContact);
                    break;
                }
            }
        }
        updateContacts.removeAll(contacts);
        contacts.clear();

        //需要删除的联系人与服务端数据做碰撞，如果有的话，从删除集合中剔除，服务端非删除操作的数据改为新增
        for(Contact sContact : deleteContacts){
            for(Contact contact : serverContacts){
                if(mCancel){
                    return;
                }
                if(sContact.getServerId() == contact.getServerId()){
                    contacts.add(sContact);
                    if(contact.getOpType() != 1){
                        contact.setOpType(2);

                    }
                    break;
                }
            }
        }
        // Deletes whose server id also appears in the server diff are dropped, so they are not
        // uploaded.
        deleteContacts.removeAll(contacts);
        contacts.clear();
    }

    /**
     * 获得这次要上传的联系人
     * @return 这次要上传的联系人
     */
    public ArrayList<Contact> getUploadContacts(){
        // Builds a fresh list in the order new, updated, deleted, holding the same Contact objects
        // as the result lists.
        ArrayList<Contact> contacts = new ArrayList<Contact>();
        contacts.addAll(newContacts);
        contacts.addAll(updateContacts);
        contacts.addAll(deleteContacts);
        return contacts;
    }

    /**
     * 获取本次同步的同步总个数
     */
    public int getChangeCount(){
        int changeCount = newContacts.size() + updateContacts.size() + deleteContacts.size();
        return changeCount;
    }

    public void clearData(){

        if(mContacts != null){
            mContacts.clear();
        }
        if(newContacts != null){
            newContacts.clear();
        }
        if(updateContacts != null){
            updateContacts.clear();
        }
        if(deleteContacts != null){
            deleteContacts.clear();
        }
    }

    /**
     * Also passes the flag to the ContactManager instance from getInstance, the same one that
     * ContactNetData.cancel sets.
     */
    public void cancel(boolean isCancel){
        mCancel = isCancel;
        ContactManager.getInstance().cancel(isCancel);
    }

}
