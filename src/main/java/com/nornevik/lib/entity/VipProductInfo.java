/*
 * Plain holder of one VIP product: buy type, fee, type, description, intro URL, error code and
 * message.
 */
package com.nornevik.lib.entity;

public class VipProductInfo implements NornevikType {
    private int mErrno;

    /**
     * The buy-type codes do not follow duration order: month 1, year 2, three months 3, six months
     * 4. Compare them by equality, not by size.
     */
    public static final int BUYTYPE_MONTH = 1;
    public static final int BUYTYPE_MONTH3 = 3;
    public static final int BUYTYPE_MONTH6 = 4;
    public static final int BUYTYPE_YEAR = 2;

    public int mBuyType;

    public long mFee;

    public String mVipProductType;

    public String mVipProductDesc;

    public String mintroUrl;

    public String mErrorMsg;

    @Override
    public int getErrno() {
        return mErrno;
    }

    @Override
    public void setErrno(int error) {
        mErrno = error;
    }

}
