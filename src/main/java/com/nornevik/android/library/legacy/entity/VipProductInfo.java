/*
 * Describes one VIP product offer through public fields; the error code is reachable only through
 * the NornevikType accessors.
 */
package com.nornevik.android.library.legacy.entity;

public class VipProductInfo implements NornevikType {
    /**
     * The codes do not follow term length: a year is 2, while three and six months are 3 and 4.
     */
    public static final int BUYTYPE_MONTH = 1;
    public static final int BUYTYPE_MONTH3 = 3;
    public static final int BUYTYPE_MONTH6 = 4;

    public static final int BUYTYPE_YEAR = 2;

    public String mVipProductType;
    public long mFee;
    public String mVipProductDesc;
    public String mintroUrl;
    private int mErrno;
    public String mErrorMsg;
    public int mBuyType;


    @Override
    public void setErrno(int errno) {
        mErrno = errno;

    }

    @Override
    public int getErrno() {
        return mErrno;
    }
}
