package com.nornevik.lib.backup.contact;

/**
 * 通讯录操作监听器 
 */
public interface IComputeChangeListener {
    /**
     * 开始比较
     */
    void start();
    /**
     * 完成比较
     */
    void end();
    
    /**
     * 当前比较进度
     * @param current
     * @param total
     */
    void computeChange(int current,int total);
    
    /**
     * 从本地数据库获取联系人
     * @param current
     * @param total
     */
    void loadContact(int current,int total);
}
