/*
 * Plain holder filled by BranetecGetGiftsRequest, one per element of DATA.
 */
package com.nornevik.android.library.branetec.gift;

/**
 * One print gift of the user: its promo code and whether it has expired.
 */
public class BranetecGiftMode {
    public String mCode;
    public boolean mIsExpired;
}
