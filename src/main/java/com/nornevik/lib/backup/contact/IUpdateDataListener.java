package com.nornevik.lib.backup.contact;

/**
 * ContactManager 讲通讯录更新到本地数据库监听器
 */
public interface IUpdateDataListener {
    /**
     * 开始更新
     */
    void start();
    /**
     * 完成更新
     */
    void end();
    
    /**
     * 更新本地联系人
     * @param current
     * @param total
     */
    void updateContact(int current,int total);
    /**
     * 更新联系人状态
     * @param current
     * @param total
     */
    void updateContactStatue(int current,int total);
}
