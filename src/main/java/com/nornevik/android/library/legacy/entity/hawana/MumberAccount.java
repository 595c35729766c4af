/*
 * Adds an error code, for the NornevikType contract, and a numeric access type to the inherited
 * member fields. Both are plain stored ints that stay 0 until set.
 */
package com.nornevik.android.library.legacy.entity.hawana;

import com.nornevik.android.library.legacy.entity.NornevikType;

/**
 * One member account of the user as the server lists it: the AliMember fields (Hawana id, contact
 * data) with the access type as a number.
 */
public class MumberAccount extends AliMember implements NornevikType {

    private int errno;

    private int accessType;

    @Override
    public void setErrno(int value) {
        errno = value;
    }

    @Override
    public int getErrno() {
        return errno;
    }

    public int getAccessType() {
        return accessType;
    }

    public void setAccessType(int accessType) {
        this.accessType = accessType;
    }
}
