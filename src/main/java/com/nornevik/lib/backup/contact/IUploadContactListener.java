/*
 * Upload progress hooks default to no-ops, so subclasses need only implement parseContact.
 */
package com.nornevik.lib.backup.contact;

/**
 * 打包联系人
 */
public abstract class IUploadContactListener implements IParseContactListener {
    public void start(){}
    public void toJson(int current,int total){}
    public void upload(int current,int total){}
    public void end(){}
}
