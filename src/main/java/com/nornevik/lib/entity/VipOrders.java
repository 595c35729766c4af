/*
 * Plain holder of VIP order parameters, an error code and message, and a client payment-success
 * flag.
 */
package com.nornevik.lib.entity;

public class VipOrders implements NornevikType {
	public int mError;

	@Override
	public int getErrno() {
		return mError;
	}

	@Override
	public void setErrno(int error) {
		mError = error;
	}

	public String mErrorMsg;

	public String mPartner;
	public String mSeller;
	public String mOutTradeNo;
	public String mSubject;
	public String mBody;
	public String mTotalFee;
	public String mNotifyUrl;
	public String mSign;
	public String mSignType;

	/**
	 * False until set by the code that handles the client payment.
	 */
	public boolean mClientPaySuccess;
}
