/*
 * Identifies one asynchronous request by a random UUID, the class name of the result type it
 * expects, and a session that may be null. All three values are fixed at construction. Equality
 * and hashing use all three, so two separately constructed calls differ by their random ids even
 * when type and session match. The result type is kept as a class name so that the object stays
 * plainly serializable.
 */
package com.branetec.internal.service;

import com.branetec.auth.SFISession;
import com.branetec.internal.datamodel.SFAsyncResult;

import java.io.Serializable;
import java.util.UUID;

public class SFAsyncCall implements Serializable {

    private static final long serialVersionUID = 4761786231310451065L;

    /**
     * Holds the name from Class.getName(), not the Class object. isForResult and getResultType
     * both work from this string.
     */
    private final String m_resultClass;

    /**
     * Random UUID string assigned once at construction. It keeps calls with the same result type
     * and session distinct.
     */
    private final String m_id;

    // Session the call belongs to; may be null.
    private final SFISession m_session;

    /**
     * The session may be null, but a null result class is rejected with IllegalArgumentException.
     * The id is generated here, so every instance gets a new one.
     */
    public SFAsyncCall(SFISession session, Class<? extends SFAsyncResult> resultClass) {
        if (resultClass == null) {
            throw new IllegalArgumentException("Async Result class cannot be null.");
        }

        m_resultClass = resultClass.getName();
        m_id = UUID.randomUUID().toString();
        m_session = session;
    }

    /**
     * Compares names only, so a subclass of the stored result class does not match. A null
     * argument returns false instead of throwing.
     */
    public boolean isForResult(Class<? extends SFAsyncResult> clazz) {
        if (clazz == null) {
            return false;
        }

        return m_resultClass.equals(clazz.getName());
    }

    public String getResultType() {
        return m_resultClass;
    }

    /**
     * Mixes the same three fields that equals compares, so equal calls always produce equal hash
     * codes.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_id == null) ? 0 : m_id.hashCode());
        result = prime * result + ((m_resultClass == null) ? 0 : m_resultClass.hashCode());
        result = prime * result + ((m_session != null) ? m_session.hashCode() : 0);
        return result;
    }

    /**
     * The getClass() comparison means an instance of a subclass never equals a plain SFAsyncCall.
     * The id and result class checks return early, and the session check decides the rest.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        
        if (this == obj) {
            result = true;
        } else if (obj == null) {
            result = false;
        } else if (getClass() != obj.getClass()) {
            result = false;
        } else {
            SFAsyncCall other = (SFAsyncCall) obj;
            if (m_id == null) {
                if (other.m_id != null) {
                    return false;
                }
            } else if (!m_id.equals(other.m_id)) {
                return false;
            }
            if (m_resultClass == null) {
                if (other.m_resultClass != null) {
                    return false;
                }
            } else if (!m_resultClass.equals(other.m_resultClass)) {
                return false;
            }

            if (m_session == null) {
                if (other.m_session != null) {
                    result = false;
                }
            } else if (!m_session.equals(other.m_session)) {
                result = false;
            }
        }
        
        return result;
    }
}
