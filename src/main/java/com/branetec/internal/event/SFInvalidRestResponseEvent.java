package com.branetec.internal.event;

import com.branetec.internal.exception.SFInvalidRestResponseException;

/**
 * Copies the error, error id and description strings out of a REST response exception when
 * constructed, so the event holds those values and not the exception.
 */
public class SFInvalidRestResponseEvent implements SFIEvent {

    private static final long serialVersionUID = 4123116562629033772L;
    private String m_error;
    private String m_errorId;
    private String m_errorDescription;

    /**
     * A null exception throws a NullPointerException here, since its getters are called directly.
     */
    public SFInvalidRestResponseEvent(SFInvalidRestResponseException restErr) {
        m_error = restErr.getError();
        m_errorId = restErr.getErrorId();
        m_errorDescription = restErr.getErrorDescription();
    }

    public String getError() {
        return m_error;
    }

    public String getErrorDescription() {
        return m_errorDescription;
    }

    public String getErrorId() {
        return m_errorId;
    }
}
