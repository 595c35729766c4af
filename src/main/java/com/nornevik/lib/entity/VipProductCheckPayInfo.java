/*
 * Plain holder of a VIP payment check result: an error code through the NornevikType accessors
 * plus public descriptive fields.
 */
package com.nornevik.lib.entity;

public class VipProductCheckPayInfo implements NornevikType {

    private int mErrno;

    public String mErrorMsg;

    public String mOpenType;

    public String mPayInfoDesc;

    public String mTotalFee;

    public int moriginalVipType;

    public long mExpireDate;

    @Override
    public int getErrno() {
        return mErrno;
    }

    @Override
    public void setErrno(int error) {
        mErrno = error;
    }
}
