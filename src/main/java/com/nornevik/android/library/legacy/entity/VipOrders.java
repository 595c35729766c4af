/*
 * Carries one VIP payment order as public string fields. It adds an error code exposed through the
 * NornevikType accessors and a flag for payment success on the client side.
 */
package com.nornevik.android.library.legacy.entity;

public class VipOrders implements NornevikType {
    public String mPartner;
    public String mSeller;
    public String mSubject;
    public String mBody;
    public String mSignType;
    public String mSign;
    public String mTotalFee;
    public String mNotifyUrl;
    public String mOutTradeNo;
    public int mError;
    public String mErrorMsg;
    public boolean mClientPaySuccess;


    @Override
    public void setErrno(int errno) {

        mError = errno;

    }

    @Override
    public int getErrno() {
        return mError;
    }
}
