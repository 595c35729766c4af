/*
 * Holds an outside share link's URL, key, status and error message in public fields, while the
 * error code stays private behind the NornevikType methods.
 */
package com.nornevik.android.library.legacy.entity;

public class SharedOutsideLink implements NornevikType{

    public String mSharedUrl;

    public String mSharedKey;
    
    public String mSharedStatus;
    public SharedOutsideLink(){
        
        
    }

    public String mErrorMsg;

    private int mErrno;
    
    public void setErrno(int errno) {

        this.mErrno = errno;
    }

    public int getErrno() {

        return this.mErrno;
    }

    

}
