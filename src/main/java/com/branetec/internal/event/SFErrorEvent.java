package com.branetec.internal.event;

/**
 * Wraps a throwable so it can be delivered to listeners as an event.
 */
public class SFErrorEvent implements SFIEvent {
    private static final long serialVersionUID = 3280236794838506836L;
    
    private Throwable m_throwable;

    public SFErrorEvent(Throwable throwable) {
        m_throwable = throwable;
    }

    public Throwable getError() {
        return m_throwable;
    }

}
