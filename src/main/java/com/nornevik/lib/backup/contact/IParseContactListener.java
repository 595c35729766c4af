package com.nornevik.lib.backup.contact;

/**
 * 根据传递的联系人id将联系人存入ContactGroup
 */
public interface IParseContactListener {
    /**
     * 将contactID指向的联系人存入group中
     * @param contactID
     * @param group(1：cloud 2: local group 3:temp)
     */
    void parseContact(long contactID,int group);
}
