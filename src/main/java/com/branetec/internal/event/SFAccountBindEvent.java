/*
 * Carries the outcome of an account bind, an int result code and an account oid string, as an
 * event that can be published and delivered by the event manager.
 */
package com.branetec.internal.event;

public class SFAccountBindEvent implements SFIEvent {

    private static final long serialVersionUID = -1180340811513911684L;
    
    private int m_resultCode;
    private String  m_accountOid;

    public SFAccountBindEvent(int resultCode, String accountOid) {
        m_resultCode = resultCode;
        m_accountOid = accountOid;
     }

    public int getResultCode() {
        return this.m_resultCode;
    }

    public String getAccountOid() {
        return this.m_accountOid;
    }

}
