package com.nornevik.android.library.legacy.entity;

/**
 * Price check result; only mErrno is hidden behind the NornevikType accessors.
 */
public class VipProductCheckPayInfo implements NornevikType {
    public String mTotalFee;
    public String mPayInfoDesc;
    public String mOpenType;
    public int moriginalVipType;
    public long mExpireDate;
    private int mErrno;
    public String mErrorMsg;

    @Override
    public void setErrno(int errno) {
        mErrno = errno;
    }

    @Override
    public int getErrno() {
        return mErrno;
    }
}
