/*
 * Runs contact backup, recovery and two-way sync as a chain of steps: computing local changes,
 * downloading from the server, rewriting local contacts, uploading, and committing upload status.
 * stateBackup starts one operation at a time, guarded by running, and each step checks mCancel
 * before and after its work, then either calls the next step or falls into cancelBackup. Download
 * and commit results arrive asynchronously through SyncContactListener, registered with the
 * controller, which resumes the chain. The inner listener classes turn per-stage counts from the
 * helpers into 0 to 100 percentages sent to every registered IBackupContactListener, tagged with
 * the current opType.
 */
package com.nornevik.wp.backup.contact;

import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.contact.IBackupContactListener;
import com.nornevik.android.library.legacy.contact.IComputeChangeListener;
import com.nornevik.android.library.legacy.contact.IDownloadContactListener;
import com.nornevik.android.library.legacy.contact.IUpdateDataListener;
import com.nornevik.android.library.legacy.contact.IUploadContactListener;
import com.nornevik.android.library.legacy.controller.NornevikController;
import com.nornevik.android.library.legacy.controller.NornevikListener;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.MessagingException;
import com.nornevik.cloud.log.Log;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;

import java.util.ArrayList;
import com.nornevik.wp.upload.contact.ContactManager;

public class ContactSync {
    private static final String TAG = "ContactSync";
    /**
     * Operation codes accepted by stateBackup and reported back to listeners as opType;
     * TYPE_CANCEL is not an operation but a request to abort the one in progress.
     */
    public static final int TYPE_COMPUTE_CHANGE = 0x00;
    public static final int TYPE_SYNC_CONTACT = 0x01;
    public static final int TYPE_RECOVER_CONTACT = 0x02;
    public static final int TYPE_BACKUP_CONTACT = 0x03;
    public static final int TYPE_CANCEL = 0x04;
    
    /**
     * Lazily created singleton; onDestory sets it back to null, so the next getInstance builds a
     * new instance that registers with the controller again.
     */
    private static ContactSync mContactSync;
    
    /**
     * True from the start of an operation until finish or cancelBackup; while it is set, further
     * start requests are dropped, though cancel requests still go through.
     */
    private boolean running = false;
    
    /**
     * Chooses the branches in computeLocalChange, clearLocalData, updateLocalData and the download
     * callback, and tags every progress report; it keeps its last value after an operation ends,
     * so a late cancel reports that type.
     */
    private int opType = TYPE_COMPUTE_CHANGE;
    
    /**
     * Server version taken from the most recent successful download.
     */
    private int serverVersion=0;
    
    /**
     * Raised by a cancel request and checked at each step boundary; cancelBackup lowers it again,
     * and so does the next start.
     */
    private boolean mCancel = false;
    
    private ArrayList<IBackupContactListener> listeners;
    
    /**
     * Built at field initialisation so it already exists when the constructor registers it with
     * the controller.
     */
    private SyncContactListener mSyncContactListener = new SyncContactListener();

    private UserInfoPreference mUserInfoPre;
    
    private ComputeChangeListener mComputeChangeListener;
    private UploadContactListener mUploadContactListener;
    private DownloadContactListener mDownloadContactListener;
    private UpdateDataListener mUpdateDataListener;
   
    
    private ContactNetData mNetData;
    private ContactLocalDiffData mLocalDiffData;
    
    
    private ContactSync(){
        NornevikController.getInstance().addListener(mSyncContactListener);
        mUserInfoPre = NornevikAppRuntime.getInstance().getUserInfoPreference();
        mComputeChangeListener = new ComputeChangeListener();
        mUploadContactListener = new UploadContactListener();
        mDownloadContactListener = new DownloadContactListener();
        mUpdateDataListener = new UpdateDataListener();
        
        // Progress of the local rewrite comes back through mUpdateDataListener, and progress of
        // the diff through mComputeChangeListener.
        mNetData = new ContactNetData(mUpdateDataListener);
        mLocalDiffData = new ContactLocalDiffData();
        mLocalDiffData.addListener(mComputeChangeListener);
        
        listeners = new ArrayList<IBackupContactListener>();
    }
    
    
    public static ContactSync getInstance(){
        if(mContactSync == null){
            mContactSync = new ContactSync();
        }
        return mContactSync;
    }
    
    public void addListener(IBackupContactListener listener){
        listeners.add(listener);
    }

    public void removeListener(IBackupContactListener listener){
        listeners.remove(listener);
    }
    
    /**
     * The listener added to NornevikController in the constructor is removed here.
     */
    public void onDestory() {
        NornevikController.getInstance().removeListener(mSyncContactListener);
        mLocalDiffData.clearData();
        mNetData.clearData();
        // Only the singleton reference is dropped; the listener list goes with the old instance.
        mContactSync = null;
    }
    
    /**
     * A cancel request notifies listeners with progress 0 straight away, and the cleanup with
     * progress 100 comes later, when the running step reaches an mCancel check and calls
     * cancelBackup. A cancel sent while idle leaves mCancel raised until the next start resets it.
     */
    public void stateBackup(int type){
        if(type == TYPE_CANCEL){
            mCancel = true;
            mNetData.cancel(true);
            mLocalDiffData.cancel(true);
            ContactManager.getInstance().cancel(true);
            for(IBackupContactListener listener : listeners){
                listener.cancel(opType,0);
            }
            return;
        }
        if(!running){
            running = true;
            mCancel = false;
            mNetData.cancel(false);
            mLocalDiffData.cancel(false);
            ContactManager.getInstance().cancel(false);
            for(IBackupContactListener listener : listeners){
                listener.start(type);
            }
        }else{
            return;
        }
      
        // Set only after the start notifications, which receive type directly.
        opType = type;
        // Sync begins with the local diff, recover with a download, backup goes straight to
        // upload, and compute or any unrecognised value runs only the diff.
        switch (type) {
        case TYPE_SYNC_CONTACT:
            syncContact();
            break;
        case TYPE_RECOVER_CONTACT:
            recoverContact();
            break;
        case TYPE_BACKUP_CONTACT:
            backupContact();
            break;
        case TYPE_COMPUTE_CHANGE:
        default:
            computeLocalChange();
            break;
        }
    }
    
    private void syncContact(){
        computeLocalChange();
    }
    
    private void recoverContact(){
        downloadContact();
    }
    
    private void backupContact(){
        uploadContact(true);
    }
    
    /**
     * Wipes local contacts and diff data when type is TYPE_SYNC_CONTACT; the second mCancel check
     * catches a cancel that arrived during the wipe. The caller's type picks the wipe, while
     * opType picks the next step: recover writes the downloaded contacts, anything else uploads.
     */
    private void clearLocalData(int type){
        if(mCancel){
            cancelBackup();
        }else{
            if(type == TYPE_SYNC_CONTACT){
                ContactManager.getInstance().clearLocalContact();
                mLocalDiffData.clearData();
            }
           
            if(mCancel){
                cancelBackup();
            }else{
                if(opType == TYPE_RECOVER_CONTACT){
                    updateLocalData();
                }else{
                    uploadContact(true);
                }
            }
        }
    }
    
    /**
     * The next step is chosen right after computerDiff returns, so the diff runs inline in this
     * call. A compute-only run ends here by clearing running without calling finish, so listeners
     * get no finish callback for it.
     */
    private void computeLocalChange(){
        if(!mCancel){
            for(IBackupContactListener listener : listeners){
                listener.computeLocalChange(opType,0,0);
            }
            mLocalDiffData.computerDiff();
         
            if(mCancel){
                cancelBackup();
            }else{
                if(opType == TYPE_COMPUTE_CHANGE){
                    mLocalDiffData.clearData();
                    running = false;
                } 
                if(opType == TYPE_SYNC_CONTACT){
                    downloadContact();
                    return;
                } 
                if(opType == TYPE_BACKUP_CONTACT){
                    uploadContact(true);
                    return;
                } 
            }
        }else{
            cancelBackup();
        }
    }
    
    /**
     * Progress 0 and 100 bracket the local rewrite; recovery ends here with finish(true), while
     * sync goes on to upload with isBackupInit false.
     */
    private void updateLocalData(){
        if(!mCancel){
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType, 0);
            }
            mNetData.updateLocalData();
           
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType, 100);
            }
         
            if(mCancel){
                cancelBackup();
            }else{
                if(opType == TYPE_RECOVER_CONTACT){
                    finish(true);
                }else{
                    uploadContact(false);
                }
            }
        }else{
            cancelBackup();
        }
    }
    
 
    
    /**
     * The controller answers later through SyncContactListener.updateContactCallBack, which
     * continues the chain.
     */
    private void downloadContact(){
        if(mCancel){
            cancelBackup();
        }else{
            NornevikController.getInstance().updateContact(0,mDownloadContactListener);
        }
    }
    
    /**
     * Loading all contacts reports its progress through the compute listener; a null or empty
     * result skips the network and goes straight to commitBack, otherwise the controller answers
     * through commitContactCallBack.
     */
    private void uploadContact(boolean isBackupInit){
        if(mCancel){
            cancelBackup();
        }else{
            ArrayList<Contact> uploadContacts = ContactManager.getInstance().loadAllContacts(mComputeChangeListener);
            if(uploadContacts == null || uploadContacts.size() == 0){
                commitBack();
            }else{
                NornevikController.getInstance().commitContact(uploadContacts,0,isBackupInit, mUploadContactListener);
            }
        }
    }
    
    
    /**
     * Uses the diff's upload list to mark those contacts' status in the net data, then ends the
     * operation with finish(true).
     */
    private void commitBack(){
        if(!mCancel){
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataCommit(opType, 0);
            }
           
            mNetData.updateContactStatusAfterCommit(mLocalDiffData.getUploadContacts());
           
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataCommit(opType, 100);
            }
         
            if(mCancel){
                cancelBackup();
            }else{
                finish(true);
            }
        }else{
            cancelBackup();
        }
    }
    
    /**
     * Releases the data of all three holders, reports success or failure, and clears running; if a
     * cancel was raised meanwhile, listeners get the cancel sequence instead of finish.
     */
    private void finish(boolean success){
        if(!mCancel){
            mLocalDiffData.clearData();
            mNetData.clearData();
            ContactManager.getInstance().clearData();
            for(IBackupContactListener listener : listeners){
                listener.finish(opType,success);
            }
            running = false;
            Log.info(TAG, "finish......");
        }else{
            cancelBackup();
        }
    }
    
    /**
     * Final step of any cancelled run: frees the held data, reports progress 100, and lowers both
     * flags so the next start is not aborted at once.
     */
    private void cancelBackup(){
        mLocalDiffData.clearData();
        mNetData.clearData();
        ContactManager.getInstance().clearData();
      
        for(IBackupContactListener listener : listeners){
            listener.cancel(opType,100);
        }
        mCancel = false;
        running = false;
        Log.info(TAG, "cancelBackup success......");
    } 
    
    /**
     * Maps download parsing onto 0 to 80 and the end onto 100; for example, count 30 of total 120
     * gives 80*30/120 = 20.
     */
    class DownloadContactListener extends IDownloadContactListener{

        int progress = 0;
        int sCount = 0;
        
        @Override
        public void start() {
            for (IBackupContactListener listener : listeners) {
                listener.downloadContact(opType, progress,0);
            }
            
        }

        @Override
        public void parseContact(long count, int total) {
            // Multiplied as long because count is long, then cut back to int.
            progress = (int) (80L*count/formatCount(total));
            sCount = total;
            for (IBackupContactListener listener : listeners) {
                listener.downloadContact(opType, progress, sCount);
            }
            
        }

        @Override
        public void end() {
            progress = 100;
            for (IBackupContactListener listener : listeners) {
                listener.downloadContact(opType, progress, sCount);
            }
        }
        
    }
    
  
    
    /**
     * Rewriting contacts fills 0 to 50 and updating their status fills 50 to 99; for example, 10
     * of 40 gives 10*50/40 = 12 by integer division, and 40 of 40 in the status stage gives 49+50
     * = 99.
     */
    class UpdateDataListener implements IUpdateDataListener{

        int progress = 0;
        
        @Override
        public void start() {
            progress = 0;
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType,progress);
            }
        }

        @Override
        public void updateContact(int sCount,int count) {
            progress = sCount * 50 / formatCount(count);
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType,progress);
            }
        }

        @Override
        public void updateContactStatue(int sCount, int count) {
            progress = sCount * 49 / formatCount(count) + 50;
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType,progress);
            }
        }

        @Override
        public void end() {
            progress = 100;
            for(IBackupContactListener listener : listeners){
                listener.updateLocalDataUpdate(opType,progress);
            }
        } 
    }
    
    
    /**
     * Loading fills 0 to 80 and computing fills 80 to 99; for example, loading 3 of 12 gives
     * 3*80/12 = 20. Only end passes the change count.
     */
    class ComputeChangeListener implements IComputeChangeListener{

        int progress;
        @Override
        public void start() {
            for(IBackupContactListener listener : listeners){
                listener.computeLocalChange(opType,0,0);
            }
        }

        @Override
        public void loadContact(int curr, int count) {
            progress = curr * 80 / formatCount(count);
            for(IBackupContactListener listener : listeners){
                listener.computeLocalChange(opType,progress,0);
            }
        }

        @Override
        public void computeChange(int curr ,int count) {
            progress = curr * 19 / formatCount(count) + 80;
            for(IBackupContactListener listener : listeners){
                listener.computeLocalChange(opType,progress,0);
            }
        }

        @Override
        public void end() {
            for(IBackupContactListener listener : listeners){
                listener.computeLocalChange(opType,100, mLocalDiffData.getChangeCount());
            }
        }
        
    }
    
    
    /**
     * Building JSON fills 0 to 20, the transfer 20 to 60 and parsing the reply 60 to 99; for
     * example, parsing 50 of 100 gives 60 + 39*50/100 = 79.
     */
    class UploadContactListener extends IUploadContactListener{

        int progress ;
        @Override
        public void start() {
            progress = 0;
            for(IBackupContactListener listener : listeners){
                listener.uploadContact(opType, progress, 0);
            }
        }
     
        @Override
        public void toJson(int curr, int total) {
            progress = curr * 20 / formatCount(total);
            for(IBackupContactListener listener : listeners){
                listener.uploadContact(opType, progress, 0);
            }
        }
     
        @Override
        public void upload(int curr, int total) {
            progress = curr * 40 / formatCount(total) + 20;
            for(IBackupContactListener listener : listeners){
                listener.uploadContact(opType, progress, 0);
            }
        }
    
        @Override
        public void parseContact(long current , int total){
            progress =  (int) (60L + (39L*current/formatCount(total)));
            
            for(IBackupContactListener listener : listeners){
                listener.uploadContact(opType, progress, 0);
            }
        }
        
        @Override
        public void end() {
            progress = 100;
            for(IBackupContactListener listener : listeners){
                listener.uploadContact(opType, progress,0);
            }
        }
     
    }
    /**
     * Receives controller results: progress 0 only reports a start, any other value means done,
     * and a non-null result ends the operation with finish(false).
     */
    class SyncContactListener extends NornevikListener{

        @Override
        public void updateContactCallBack(MessagingException result , int progress , ContactGroup sContactGroup) {
            if(result == null){
                if(progress == 0){
                    for(IBackupContactListener listener : listeners){
                        listener.downloadContact(opType, 0,0);
                    }
                    
                }else{ 
                    Log.debug(TAG, "updateContactCallBack-->" +sContactGroup.size());
                    for(IBackupContactListener listener : listeners){
                        listener.downloadContact(opType, 100,sContactGroup.getContactCount());
                    }
                    // The downloaded group is stored in mNetData so the later updateLocalData can
                    // write it.
                    serverVersion = sContactGroup.getServerVersion();
                    mNetData.updateContacts = sContactGroup;
                    // Recovery wipes local contacts first by passing TYPE_SYNC_CONTACT, while sync
                    // writes the downloaded data on top of what is there.
                    if(opType == TYPE_RECOVER_CONTACT){
                        clearLocalData(TYPE_SYNC_CONTACT);
                    }else{
                        updateLocalData();
                    }
                }
            }else{
               
                for(IBackupContactListener listener : listeners){
                    listener.downloadContact(opType, 100,0);
                }
                
                finish(false);
            }
           
        }

        @Override
        public void commitContactCallBack(MessagingException result , int progress , ContactGroup group) {
            if(result == null){
                if(progress == 0){
                    for(IBackupContactListener listener : listeners){
                        listener.uploadContact(opType, progress,0);
                    }
                    
                }else{ 
                    for(IBackupContactListener listener : listeners){
                        listener.uploadContact(opType, 100,group.getContactCount());
                    }
                    
                    // The upload is done, so the chain continues with updating the status of local
                    // contacts.
                    commitBack();
                }
            }else{
                for(IBackupContactListener listener : listeners){
                    listener.uploadContact(opType, 100,0);
                }
                finish(false);
            }
           
        }
        
    }
    
    /**
     * Turns a zero total into 1 so the progress formulas never divide by zero; any other value,
     * negative included, passes through.
     */
    private int formatCount(int total){
        if(total == 0){
            return 1;
        }
        else
            return total;
    }
}
