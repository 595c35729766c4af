/*
 * Holds one image upload record: a row id, an album id, a status and a creation time, all set once
 * in the constructor.
 */
package com.branetec.internal.datamodel;

public class SFUserImageUpload {

    /**
     * States an upload record can take, visible only inside this package.
     */
    enum Status {
        INIT,
        STARTED,
        RETRY,
        FAILED,
        SUCCESS,
        ABORTED,
        CANCELLED
    }

    private long m_rowId;

    private String m_albumId;

    private Status m_status;

    private long m_createDate;

    public SFUserImageUpload(long rowId, String albumId, Status status, long createDate) {
        m_rowId = rowId;
        m_albumId = albumId;
        m_status = status;
        m_createDate = createDate;
    }

}
