/*
 * Stores, alongside the contacts held through Group<Contact>, a server version, a server-side
 * contact count, an update count and an error code. Each setter stores its value unchanged and
 * each getter returns it; nothing here computes or checks these numbers.
 */
package com.nornevik.android.library.legacy.entity.contact;

import com.nornevik.android.library.legacy.entity.Group;

/**
 * 联系人组
 * 
 */
public class ContactGroup extends Group<Contact> {
    private static final long serialVersionUID = 1L;
    private int serverVersion; // 版本号
    private int contactCount; // 服务端联系人个数
    private int errNo;
    private int updateCount;

    @Override
    public void setErrno(int errno) {
        this.errNo = errno;
    }

    @Override
    public int getErrno() {
        return errNo;
    }

    public void setServerVersion(int version) {
        this.serverVersion = version;
    }

    public int getServerVersion() {
        return serverVersion;
    }

    public void setContactCount(int contactCount) {
        this.contactCount = contactCount;
    }

    public int getContactCount() {
        return contactCount;
    }

    public void setUpdateCount(int updateCount) {
        this.updateCount = updateCount;
    }

    public int getUpdateCount() {
        return updateCount;
    }
}
