package com.nornevik.lib.backup.contact;

/**
 * ContactManager 进行备份时监听器
 */
public interface IBackupContactListener {
    /**
     * 开始备份
     * @param type 1:首次备份 2：正常备份
     */
    void start(int type);
    /**
     * 完成备份
     * @param type 1:首次备份 2：正常备份
     * @param isFofce 通讯录本地没变化时,是否强制修改通讯录状态
     */
    void finish(int type,boolean isFofce);
    /**
     * 取消备份
     * @param type 1:首次备份 2：正常备份
     * @param group group类型 (1：cloud 2: local group 3:temp)
     */
    void cancel(int type, int group);
    
    /**
     * 非首次备份时计算本地通讯录变化
     * @param type 1:计算通讯录变化
     * @param count 通讯录变化总数
     * @param group group类型 (1：cloud 2: local group 3:temp)
     */
    void computeLocalChange(int type, int count, int group);
    
    /**
     * 从本地数据库获取联系人的回调
     * @param current
     * @param total
     * @param group
     */
    void downloadContact(int current, int total, int group);
    
    /**
     * 上传通讯录
     * @param type 1:首次备份 2：正常备份
     * @param current 当前需要上传联系人
     * @param total 总共需要上传的联系人
     */
    void uploadContact(int type,int current, int total);
    
    /**
     * 更新本地数据的回调
     * @param current
     * @param total
     */
    void updateLocalDataUpdate(int current,int total);
    /**
     * 更新本地数据的回调
     * @param current
     * @param total
     */
    void updateLocalDataCommit(int current,int total);
}
