/*
 * Event holding two flags fixed at construction: whether the session is invalid and whether local
 * data needs clearing.
 */
package com.nornevik.android.library.account;

public class LogoutEvent {

    public boolean isSessionInvalid;
    public boolean needClearLocalData;

    public LogoutEvent(boolean pIsSessionInvalid, boolean pNeedClearLocalData) {
        isSessionInvalid = pIsSessionInvalid;
        needClearLocalData = pNeedClearLocalData;
    }
}
