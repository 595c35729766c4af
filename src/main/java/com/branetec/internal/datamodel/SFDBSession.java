/*
 * Immutable snapshot of one stored session row: its database row id, session id, state and data
 * string, all set once in the constructor and exposed through getters.
 */
package com.branetec.internal.datamodel;

public class SFDBSession {

    private final long m_rowId;
    private final String m_sessionId;
    private final SFCSession.State m_state;
    private final String m_data;

    public SFDBSession(long rowId, String sessionId, SFCSession.State state, String data) {
        m_rowId = rowId;
        m_sessionId = sessionId;
        m_state = state;
        m_data = data;
    }

    public long getRowId() {
        return m_rowId;
    }

    public String getSessionId() {
        return m_sessionId;
    }

    public SFCSession.State getState() {
        return m_state;
    }

    public String getData() {
        return m_data;
    }

    @Override
    public String toString() {
        // Gives text such as "rowId=5;sessionId=abc;state=…;data=…." with a period at the end.
        String output = "rowId=" + m_rowId + ";";
        output += "sessionId=" + m_sessionId + ";";
        output += "state=" + m_state + ";";
        output += "data=" + m_data + ".";

        return output;
    }
}
