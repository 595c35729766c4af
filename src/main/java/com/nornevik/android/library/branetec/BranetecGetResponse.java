package com.nornevik.android.library.branetec;

/**
 * Result of the branetec info request.
 */
public class BranetecGetResponse {
    /**
     * Null unless the server returns them under DATA.
     */
    public String mBranetecId;
    public String mHavanaId;
    public int errorNo = -1;
}
