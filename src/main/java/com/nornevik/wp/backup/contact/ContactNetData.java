/*
 * Writes contacts received from the server into the phone's contacts and then brings the
 * ContactStatus table in line with the result. That table holds, per contact, a local raw contact
 * id, its version and a server id. updateLocalData adds each contact in updateContacts through
 * ContactManager and commits them. It then pairs the returned ids with the contacts by position
 * and applies one batch of inserts or updates to the table. After an upload,
 * updateContactStatusAfterCommit pairs the uploaded contacts with the server's reply in
 * commitContacts by position and records inserts, updates or deletes in a second batch. The caller
 * must fill the public lists first; the cancel flag stops every loop.
 */
package com.nornevik.wp.backup.contact;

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
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.wp.Nornevik;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import com.nornevik.wp.upload.contact.ContactManager;

/**
 * 服务端数据更新的类
 */
public class ContactNetData {
    public static final String TAG = "ContactNetData";

    private IUpdateDataListener mUpdateDataListener;

    /**
     * Contacts from the server to write locally, set by the caller; updateLocalData does nothing
     * while this is null or empty.
     */
    public ArrayList<Contact> updateContacts;
    /**
     * The server's reply to an upload, matched entry by entry with the list passed to
     * updateContactStatusAfterCommit.
     */
    public ArrayList<Contact> commitContacts;
    /**
     * Static, and reassigned from the application context by every constructor call.
     */
    private static Context mContext;
    /**
     * Maps each contact's position in the write run to the contact, so the position can fetch the
     * id that commit returns at the same index.
     */
    private HashMap<Integer,Contact> newIndex;
    private HashMap<Integer,Contact> updateIndex;
    private ArrayList<Contact> deleteIndex;
    private boolean mCancel;

    public ContactNetData(IUpdateDataListener listener){
        mContext = Nornevik.getInstance().getApplicationContext();
        mUpdateDataListener = listener;
    }

    /**
     * 更新本地数据
     */
    public void updateLocalData(){
        if(mCancel){
            return;
        }
        if(updateContacts == null || updateContacts.size() == 0){
            return;
        }

        if(mUpdateDataListener != null){
            mUpdateDataListener.start();
        }

        newIndex = new HashMap<Integer, Contact>();
        updateIndex = new HashMap<Integer, Contact>();
        deleteIndex = new ArrayList<Contact>();

        //更新手机通讯录的数据
        ArrayList<Long> newContentId = updateLocalContact();
        if(newContentId != null){
            updateContactStatus(newContentId);
        }

        if(mUpdateDataListener != null){
            mUpdateDataListener.end();
        }
    }
    /**
     * 把服务端返回的数据写入手机通讯录
     *
     */
    private ArrayList<Long> updateLocalContact(){
        if(mCancel){
            return null;
        }

        // Starts at -1 so the first increment gives index 0, matching the position of the
        // contact's id in the list commit returns; progress is therefore reported 0-based.
        int sCurrNum = -1;

        ArrayList<Contact> sUpdateContacts = new ArrayList<Contact>();
        // Iterates over a snapshot of updateContacts rather than the public list itself.
        sUpdateContacts.addAll(updateContacts);
        for(Contact sContact:sUpdateContacts){

            if(mCancel){
                return null;
            }

            sCurrNum ++;

            ContactManager.getInstance().add(sContact);
            newIndex.put(sCurrNum, sContact);

            if(mUpdateDataListener != null){
                mUpdateDataListener.updateContact(sCurrNum,updateContacts.size());
            }
        }
        // Contacts are only queued by add; this single commit writes them and returns one id per
        // contact, read later through the position keys in newIndex.
        return ContactManager.getInstance().commit();
    }

    /**
     * 更新Status Tab中的数据
     *
     * @param newContentId 已新增联系人返回的id
     */
    private void updateContactStatus(ArrayList<Long> newContentId){

        if(mCancel){
            return;
        }

        // The progress steps 0, 15, 30, 45, 60, 75 and 100 out of 100 mark this method's stages
        // for the listener.
        updateContactStatus(0,100);
        //新增的要操作的Status数据
        ArrayList<Contact> addContact = new ArrayList<Contact>();
        //修改的要操作的Status数据
        ArrayList<Contact> updateContact = new ArrayList<Contact>();
        //获取所有版本
        HashMap<Long,Integer> versions = getContactVersion();
        //获取Status数据
        ArrayList<NornevikContent.ContactStatus> sContactStatus = NornevikContent.ContactStatus.loadAllContactStatus(mContext);


        //新增修改的要操作的Status数据
        Iterator<Integer> newIterator = newIndex.keySet().iterator();
        while(newIterator.hasNext()){
            if(mCancel){
                return;
            }
            int index = newIterator.next();
            // Example: the third contact added has key 2 in newIndex and takes its new raw contact
            // id from newContentId.get(2).
            long id = newContentId.get(index);
            if(id != -1){
            	//联系人在通讯录中可能操作失败，所以获取的版本的id是-1，
                if(versions.get(id) != null){

                    Contact sContact = newIndex.get(index);
                    sContact.setContactId(id);
                    sContact.setVersion(versions.get(id));
                    addContact.add(sContact);
                }
            }

        }

        updateContactStatus(15,100);

        //更新修改的要操作的Status数据
        Iterator<Integer> updateIterator = updateIndex.keySet().iterator();
        while(updateIterator.hasNext()){
            if(mCancel){
                return;
            }
            int index = updateIterator.next();
            Contact sContact = updateIndex.get(index);
            if(versions.get(sContact.getContactId()) != null){
                sContact.setVersion(versions.get(sContact.getContactId()));
                updateContact.add(sContact);
            }
        }

        updateContactStatus(30,100);

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        //新增Status Tab数据
        for(Contact contact : addContact){
            if(mCancel){
                return;
            }
            //通过是否存在相同的serverId来分辨通讯录中的新增联系人在本地是否存在
            //新增该条记录意味着服务端有该条数据
            boolean isAdd = true;
            // Each new contact is compared with every status row, so the cost grows with the
            // product of both counts.
            for(NornevikContent.ContactStatus sShareDiff : sContactStatus){
                if(sShareDiff.mServerId == contact.getServerId()){
                    //已经存在这条数据，执行修改操作
                    Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, sShareDiff.mId);
                    ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri).
                            withValue("contactid", contact.getContactId()).
                            withValue("contactversion", contact.getVersion());
                    ops.add(sBuilder.build());
                    isAdd = false;
                    break;
                }
            }
            if(isAdd){
                //这个数据是服务端传过来的，不存在这条数据，那么是在本地对应的copy添加到Status Tab中
                ContentProviderOperation.Builder sBuilder = ContentProviderOperation.
                        newInsert(NornevikContent.ContactStatus.CONTENT_URI).
                        withValue("contactid", contact.getContactId()).
                        withValue("contactversion", contact.getVersion()).
                        withValue("serverid", contact.getServerId());
                ops.add(sBuilder.build());
            }
        }

        updateContactStatus(45,100);

        //修改Status Tab数据
        for(Contact contact : updateContact){
            if(mCancel){
                return;
            }
            // Rows are addressed by the status row id held in the contact's diff id.
            Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, contact.getDiffId());
            ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri).
                    withValue("contactversion", contact.getVersion());
            ops.add(sBuilder.build());
        }

        updateContactStatus(60,100);

        //删除Status Tab数据
        for(Contact contact : deleteIndex){
            if(mCancel){
                return;
            }
            Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, contact.getDiffId());
            ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newDelete(sUri);
            ops.add(sBuilder.build());
        }

        updateContactStatus(75,100);

        // All status changes go to the provider in one applyBatch call. A failure is only logged,
        // and the method still goes on to report 100 of 100.
        try {
            if(ops.size() > 0 && !mCancel){
                mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "updateDiffTab", e);
        } catch (OperationApplicationException e) {
            Log.error(TAG, "updateDiffTab", e);
        }

        //释放资源
        addContact.clear();
        updateContact.clear();
        versions.clear();
        ops.clear();

        updateContactStatus(100,100);
    }

    /**
     * 更新联系人同步状态信息
     * @param current 当前进度
     * @param total 共进度
     */
    private void updateContactStatus(int current,int total){
        if(mUpdateDataListener != null){
            mUpdateDataListener.updateContactStatue(current, total);
        }
    }


    /**
     * 上传完后，服务端处理完后更新Status Tab
     *
     * @param uploadContact  这次向服务端提交的上传更新计划
     */
    public void updateContactStatusAfterCommit(ArrayList<Contact> uploadContact){

        if(mCancel){
            return;
        }
        // commitContacts must already hold the server's reply; without it nothing is recorded.
        if(commitContacts == null || commitContacts.size() == 0){
            return;
        }

        //把转换成服务端操作的数据
        computeServerChange(commitContacts);

        // computeServerChange has just filled each reply entry's diff id and contact id from the
        // status row sharing its server id.
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        //获取这次更新联系人的版本集合
        HashMap<Long,Integer> versions = getContactVersion();

        int i = 0;
        //遍历通讯录操作加入到批量更新数组中
        for(Contact contact : uploadContact){

            if(mCancel){
                return;
            }
            // A shorter reply ends the walk; uploaded contacts past its end get no status change.
            if(i >= commitContacts.size()){
                break;
            }

            if(contact.getOpType() == 0){
                //获得是在客户端那里修改联系人操作的记录
                Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, commitContacts.get(i).getDiffId());
                // The version is looked up by the uploaded contact's id; if that raw contact is
                // gone or deleted, the value written is null.
                ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newUpdate(sUri).
                        withValue("contactid", contact.getContactId()).
                        withValue("serverid", commitContacts.get(i).getServerId()).
                        withValue("contactversion", versions.get(contact.getContactId()));
                ops.add(sBuilder.build());
            }else if(contact.getOpType() == 1){
                //删除操作
                Uri sUri = ContentUris.withAppendedId(NornevikContent.ContactStatus.CONTENT_URI, commitContacts.get(i).getDiffId());
                ContentProviderOperation.Builder sBuilder = ContentProviderOperation.newDelete(sUri);
                ops.add(sBuilder.build());
            }else{
                //添加操作
                ContentProviderOperation.Builder sBuilder = ContentProviderOperation.
                        newInsert(NornevikContent.ContactStatus.CONTENT_URI).
                        withValue("contactid", contact.getContactId()).
                        withValue("serverid", commitContacts.get(i).getServerId()).
                        withValue("contactversion", versions.get(contact.getContactId()));
                ops.add(sBuilder.build());
            }
            i++;
        }

        //更新Status Tab中的表数据
        try {
            if(ops.size() > 0 && !mCancel){
                mContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
            }
        } catch (RemoteException e) {
            Log.error(TAG, "updateContactStatusAfterCommit", e);
        } catch (OperationApplicationException e) {
            Log.error(TAG, "updateContactStatusAfterCommit", e);
        }

        //释放资源
        versions.clear();
        ops.clear();
    }



    /**
     * 获取通讯录里所有最新的版本集合
     *
     * @return 通讯录里所有最新的版本集合
     */
    private HashMap<Long,Integer> getContactVersion(){
        // Returns null when cancelled, and an empty map when the query gives no cursor.
        if(mCancel){
            return null;
        }
        HashMap<Long,Integer> versions = new HashMap<Long, Integer>();
        String selection = ContactsContract.RawContacts.DELETED + "= ?";
        String[] selectionArgs = new String[]{
                String.valueOf(0)
        };

        // Reads only raw contacts not flagged deleted and maps each RawContacts _ID to its
        // VERSION, which the contacts provider raises whenever the raw contact changes.
        Cursor sCursor = mContext.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, null, selection, selectionArgs, null);

        if(sCursor != null){
            // A read error is logged and the entries read so far are returned; the finally block
            // closes the cursor in every case.
            try {
                if(sCursor.getCount() > 0){
                    while(sCursor.moveToNext()){
                        if(mCancel){
                            return null;
                        }
                        long contactId = sCursor.getLong(sCursor.getColumnIndex(ContactsContract.RawContacts._ID));
                        int version = sCursor.getInt(sCursor.getColumnIndex(ContactsContract.RawContacts.VERSION));

                        versions.put(contactId, version);
                    }
                }
            } catch (Exception e) {
                Log.error(TAG, "getContactVersion",e);
            }finally{
                sCursor.close();
            }

        }


        return versions;
    }

    /**
     *将服务端的数据转换成服务端操作的数据
     * @param contacts 上传之前的更新计划
     */
    private void computeServerChange(ArrayList<Contact> contacts){
        if(mCancel){
            return;
        }
        if(contacts == null || contacts.size() == 0){
            return;
        }

        ArrayList<NornevikContent.ContactStatus> sContactStatus = NornevikContent.ContactStatus.loadAllContactStatus(mContext);
        // Each contact takes the local contact id and row id of the status row with the same
        // server id. A contact with no such row is marked new with op type 2.
        for(Contact sContact : contacts){
            if(mCancel){
                return;
            }
            boolean isAdd = true;
            for(NornevikContent.ContactStatus sShareDiff : sContactStatus){
                if(sContact.getServerId() == sShareDiff.mServerId){
                    //获得这条diff，表示在数据库能查到这条记录
                    sContact.setContactId(sShareDiff.mContactId);
                    sContact.setDiffId(sShareDiff.mId);
                    isAdd = false;
                    break;
                }
            }
            if(isAdd){
                sContact.setOpType(2);
            }
        }
        sContactStatus.clear();
    }
    /**
     * Also passes the flag to the ContactManager instance from getInstance, the same one that
     * ContactLocalDiffData.cancel sets.
     */
    public void cancel(boolean isCancel){
        mCancel = isCancel;
        ContactManager.getInstance().cancel(isCancel);
    }


    /**
     * Clears updateContacts and commitContacts in place, so lists the caller assigned to them are
     * emptied too; the fields themselves stay non-null.
     */
    public void clearData() {

        if(deleteIndex != null){
            deleteIndex.clear();
        }

        if(updateContacts != null){
            updateContacts.clear();
        }
        if(commitContacts != null){
            commitContacts.clear();
        }

        if(newIndex != null){
            newIndex.clear();
        }

        if(updateIndex != null){
            updateIndex.clear();
        }

    }

}
