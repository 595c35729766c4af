/*
 * Keeps the settings for automatic photo backup in one shared instance: the on/off switch, battery
 * and network limits, the upload folder, flags that close various prompts, limits and flags sent
 * by the server, and reward-space tracking. The private constructor means the only way to get an
 * object is getInstances, which creates it on first use and reuses it until dispose clears the
 * static reference. setRewardSpace and isPromptRewardSpace work as a pair: a changed reward amount
 * raises the prompt flag, which stays raised until setPromptRewardSpace(false) or logout lowers
 * it. The error-code methods keep no state.
 */
package com.nornevik.android.library.legacy.entity;

public class AutoBackupSettingInfo implements NornevikType {
    
    private static final String TAG = AutoBackupSettingInfo.class.getName();
    
    /**
     * Shared instance; null until the first getInstances call and again after dispose.
     */
    private static AutoBackupSettingInfo mInstances;
    
    /**
     * Network-mode codes 0 to 3; this class stores the network limit as a plain int and does not
     * check it against them.
     */
    public static final int NET_MODE_WIFI = 0; // wifi网络

    public static final int NET_MODE_3G = 1; // 3g网络

    public static final int NET_MODE_GPRS = 2; // gprs网络
    
    public static final int NET_MODE_CONNECT_NET = 3; // 连接状态
    
    private boolean openAutoBackup = false; // 是否开启自动备份功能
    
    /**
     * Battery limit chosen on the client, 15 by default; the server's own limit is kept apart in
     * serverElectricLimit.
     */
    private int electricLimit = 15; // 电量限制

    private int netLimit = 0; // 网络限制

    private boolean notifyBackup = false; // 是否在通知栏中显示
    
    private boolean promptRewardSpace = false; // 是否奖励了新的网盘空间，true：弹出对话框 false： 不弹出对话框
    
    private int mVersion ; // 网盘空间的版本号
    
    private String autoUploadDir = "/导入的照片"; // 上传文件夹名
    
    private boolean closeSpacePrompt = false; // 是否弹出手机空间的提示
    
    private boolean closeConnectNetPrompt = false; // 是否关闭接入网络打开自动备份的功能
    
    private boolean closeStartUploadingPrompt = false; // 是否关闭正在上传提示对话框
    
    private long lastConnectNet; // 最后接入网络的时间

    private int promptOpenTime; // 提示打开连接自动上传的时间
    
    private boolean serverCloseAutoBackup = false; // 是否通过服务器关闭客户端的自动备份

    /**
     * Defaults to 100 until the server sends a value.
     */
    private int serverElectricLimit = 100;// 服务器返回的电量限制
    
    private boolean serverClosePrompt = false; // 服务器是否禁止弹出提示
    
    private boolean userSpaceFull; // 手机已经上传的文件占用的空间大小超过用户网盘空间
    
    private boolean isBackupPhotoByHand; // 是否是手动备份照片
    
    /**
     * Last reward amount seen; setRewardSpace compares against it to decide whether to raise
     * promptRewardSpace.
     */
    private long rewardSpace;
    
    private long serverRewardSpace;
    
    private long lastPromptTime; // 最后一次提示的时间
    
    public static AutoBackupSettingInfo getInstances(){
        
        // Lazy creation; later calls return the same object until dispose clears it.
        if(mInstances == null) {
            
            mInstances = new AutoBackupSettingInfo();
            
        }
        return mInstances;
    }
    
    /**
     * Only lowers the reward-space prompt flag; every other setting survives a logout.
     */
    public void logout(){
        
        promptRewardSpace = false;
    }
    
    
    public void setVersion(int mVersion) {
        this.mVersion = mVersion;
    }
    
    public int getVersion() {
        
        return mVersion;
    }

    
    public boolean getUserSpaceFull() {
        return userSpaceFull;
    }

    
    
    
    public void setUserSpaceFull(boolean spacefull) {
        this.userSpaceFull = spacefull;
    }

    
    
    
    public boolean isCloseStartUploadingPrompt() {
        return closeStartUploadingPrompt;
    }

    
    
    
    public void setCloseStartUploadingPrompt(boolean closeStartUploadingPrompt) {
        this.closeStartUploadingPrompt = closeStartUploadingPrompt;
    }

    
    
    
    public long getLastConnectNet() {
        return lastConnectNet;
    }

    
    
    
    public void setLastConnectNet(long lastConnectNet) {
        this.lastConnectNet = lastConnectNet;
    }

    
    
    
    public int getPromptOpenTime() {
        return promptOpenTime;
    }

    
    
    
    public void setPromptOpenTime(int promptOpenTime) {
        this.promptOpenTime = promptOpenTime;
    }

    
    /**
     * Adds one per call with no upper bound, so callers that count prompts must compare the value
     * themselves.
     */
    public void increasePromptOpenTime() {
        promptOpenTime ++;
    }
    
    
    public boolean getServerCloseAutoBackup() {
        return serverCloseAutoBackup;
    }

    
    
    
    public void setServerCloseAutoBackup(boolean serverCloseAutoBackup) {
        this.serverCloseAutoBackup = serverCloseAutoBackup;
    }

    
    
    
    public int getServerElectricLimit() {
        return serverElectricLimit;
    }

    
    
    
    public void setServerElectricLimit(int serverElectricLimit) {
        this.serverElectricLimit = serverElectricLimit;
    }

    
    
    
    public boolean isServerClosePrompt() {
        return serverClosePrompt;
    }

    
    
    
    public void setServerClosePrompt(boolean serverClosePrompt) {
        this.serverClosePrompt = serverClosePrompt;
    }

    public boolean isPromptRewardSpace() {
        return promptRewardSpace;
    }

    public void setPromptRewardSpace(boolean promptRewardSpace) {
        this.promptRewardSpace = promptRewardSpace;
    }
    
    public boolean isBackupPhotoByHand() {
        return isBackupPhotoByHand;
    }
    
    /** 
     * 废弃
     */
    @Deprecated
    public void setServerRewardSpace(long serverRewardSpace) {
        this.serverRewardSpace = serverRewardSpace;
    }
    
    /** 
     * 废弃
     */
    @Deprecated
    public long getServerRewardSpace() {
        
        return serverRewardSpace;
    }

    public long getRewardSpace() {
        
        return rewardSpace;
    }

    /** 
     * 奖励空间发生变化时标记需要提示
     */
    public void setRewardSpace(long rewardSpace) {
        
        // A repeated value leaves both the stored amount and the flag untouched; for example, with
        // rewardSpace at 0, setRewardSpace(1024) stores 1024 and raises the flag, and a second
        // setRewardSpace(1024) changes nothing, even if the flag was lowered in between.
        if(this.rewardSpace != rewardSpace) {

            promptRewardSpace = true;
            this.rewardSpace = rewardSpace;
        }
    }
    
    
    
    
    
    public void setBackupPhotoByHand(boolean isBackupPhotoByHand) {
        this.isBackupPhotoByHand = isBackupPhotoByHand;
    }
    
    public long getLastPromptTime() {
        return lastPromptTime;
    }

    
    
    
    public boolean isCloseSpacePrompt() {
        return closeSpacePrompt;
    }

    
    
    
    public void setCloseSpacePrompt(boolean closeSpacePrompt) {
        this.closeSpacePrompt = closeSpacePrompt;
    }

    
    
    
    public boolean isCloseConnectNetPrompt() {
        return closeConnectNetPrompt;
    }

    
    
    
    public void setCloseConnectNetPrompt(boolean closeConnectNetPrompt) {
        this.closeConnectNetPrompt = closeConnectNetPrompt;
    }

    
    public void setLastPromptTime(long lastPromptTime) {
        this.lastPromptTime = lastPromptTime;
    }

    /**
     * Private so that the instance can only come from getInstances.
     */
    private AutoBackupSettingInfo(){}
    
    public boolean isOpenAutoBackup() {
        return openAutoBackup;
    }

    
    
    
    public void setOpenAutoBackup(boolean openAutoBackup) {
        this.openAutoBackup = openAutoBackup;
    }

    
    
    
    public int getElectricLimit() {
        return electricLimit;
    }

    
    
    
    public void setElectricLimit(int electricLimit) {
        this.electricLimit = electricLimit;
    }

    
    
    
    public int getNetLimit() {
        return netLimit;
    }

    
    
    
    public void setNetLimit(int netLimit) {
        this.netLimit = netLimit;
    }

    
    
    
    public boolean isNotifyBackup() {
        return notifyBackup;
    }

    
    
    
    public void setNotifyBackup(boolean notifyBackup) {
        this.notifyBackup = notifyBackup;
    }

    
    
    
    public String getAutoUploadDir() {
        return autoUploadDir;
    }

    
    
    
    public void setAutoUploadDir(String autoUploadDir) {
        this.autoUploadDir = autoUploadDir;
    }
    
    /**
     * Drops the shared instance; the next getInstances returns a fresh object with defaults such
     * as electricLimit 15 and serverElectricLimit 100.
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
}
