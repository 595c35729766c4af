/*
 * Holds the on/off switches for automatic backup of SMS, call records and contacts, plus the last
 * backed-up SMS and call-record ids, in one lazily created shared instance. Callers get the
 * instance through getInstances, change it with the setters, reset its values with logout, and
 * drop it with dispose. The error-code methods required by NornevikType keep no state.
 */
package com.nornevik.android.library.legacy.entity;

public class AutoBackupContactSettingInfo implements NornevikType {
    
    /**
     * Shared instance; null until the first getInstances call and again after dispose.
     */
    private static AutoBackupContactSettingInfo mInstances;
    
    private boolean openAutoBackupSms = false; // 是否开启自动备份短信功能
    
    private boolean openAutoBackupCallRecord = false; //是否开启自动备份通话记录功能
    
    /**
     * Id of the last call record backed up; 0 after construction or logout.
     */
    private long lastBackupCallRecordId = 0;
    
    private long lastBackupSmsId = 0;
    
    private boolean openAutoBackupContact = false;

    public static AutoBackupContactSettingInfo getInstances(){
        
        // Creates the instance on first use; later calls return the same object until dispose
        // clears it.
        if(mInstances == null) {
                
                mInstances = new AutoBackupContactSettingInfo();
                
        }
            return mInstances;
    }
    
    /**
     * Only clears the static reference, so the next getInstances builds a new object with every
     * field at its default, while callers still holding the old object keep its values.
     */
    public void dispose() {
        
        mInstances = null;
    }

    
    @Override
    public void setErrno(int value) {
        
    }

    
    @Override
    public int getErrno() {
        
        return 0;
    }
    
    /**
     * Resets every switch and both ids on the current instance without replacing it, unlike
     * dispose.
     */
    public void logout(){
        
        openAutoBackupSms = false;
        openAutoBackupCallRecord = false;
        openAutoBackupContact = false;
        lastBackupCallRecordId = 0;
        lastBackupSmsId = 0 ;
    }
    
    public boolean isOpenAutoBackupSms() {
        return openAutoBackupSms;
    }

    
    
    
    public void setOpenAutoBackupSms(boolean openAutoBackupSms) {
        this.openAutoBackupSms = openAutoBackupSms;
    }

    
    
    
    public boolean isOpenAutoBackupCallRecord() {
        return openAutoBackupCallRecord;
    }

    
    
    
    public void setOpenAutoBackupCallRecord(boolean openAutoBackupCallRecord) {
        this.openAutoBackupCallRecord = openAutoBackupCallRecord;
    }

    
    
    
    public boolean isOpenAutoBackupContact() {
        return openAutoBackupContact;
    }

    
    
    
    public void setOpenAutoBackupContact(boolean openAutoBackupContact) {
        this.openAutoBackupContact = openAutoBackupContact;
    }

    
    
    
    /**
     * Despite the parameter name, the value is stored as the last backed-up call-record id.
     */
    public void setLastBackupCallRecordId(long lastBackupTime) {
        this.lastBackupCallRecordId = lastBackupTime;
    }

    
    
    
    public long getLastBackupCallRecordId() {
        return lastBackupCallRecordId;
    }

    
    
    
    /**
     * The value is stored as the last backed-up SMS id.
     */
    public void setLastBackupSmsId(long lastBackupTime) {
        this.lastBackupSmsId = lastBackupTime;
    }

    
    
    
    public long getLastBackupSmsId() {
        return lastBackupSmsId;
    }

}
