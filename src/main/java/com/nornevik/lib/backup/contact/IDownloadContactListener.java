package com.nornevik.lib.backup.contact;

/**
 * 通讯录导入监听器
 */
public abstract class IDownloadContactListener implements IParseContactListener {
    /**
     * 开始下载
     */
    public void start() {
    }
    /**
     * 完成下载
     */
    public void end() {
    }
}
