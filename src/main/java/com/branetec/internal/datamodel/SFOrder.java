/*
 * Holds one order's local row id, session id, server identifiers, creation time, local upload
 * status and last known server status. Only the local status can change after construction,
 * through setStatus; the constructor fixes everything else. toString writes every field except the
 * creation date, for logging.
 */
package com.branetec.internal.datamodel;

public class SFOrder {
    private final long m_id;
    private String m_sessionId;
    private String m_orderId;
    private OrderStatus m_status;
    private long m_createdDate;
    private String m_accountOrderOid;
    private RemoteOrderStatus m_remoteStatus;

    /**
     * Progress of the order on this device, kept apart from the server-side state in
     * RemoteOrderStatus.
     */
    public enum OrderStatus {SAVED_REMOTELY, PROCESSING, UPLOADED, CONFIRMED, FAILED};

    /**
     * Server-side order states. SFNotificationManager posts notifications for CONFIRMED and
     * SHIPPED and has its own text for VOIDED.
     */
    public enum RemoteOrderStatus {

        BROWSING,

        CONFIRMED,

        PROCESSING,

        PRINTED,

        SHIPPED,

        VOIDED,

        UNKNOWN,

        PRECONFIRMED
    };

    /**
     * Returns this so calls can be chained.
     */
    public SFOrder setStatus(OrderStatus status){
        this.m_status = status;
        return this;
    }

    public SFOrder(long rowid, String sessionId, String orderId, long timestamp, OrderStatus status,
            String accountOrderOid, RemoteOrderStatus remoteStatus){
        this.m_id = rowid;
        this.m_sessionId = sessionId;
        this.m_orderId = orderId;
        this.m_status = status;
        this.m_createdDate = timestamp;
        this.m_accountOrderOid = accountOrderOid;
        this.m_remoteStatus = remoteStatus;
    }


    public String getOrderId(){
        return this.m_orderId;
    }

    public OrderStatus getStatus(){
        return this.m_status;
    }

    public long getRowId(){
        return this.m_id;
    }

    public long getCreatedDate(){
        return this.m_createdDate;
    }

    public String getSessionId(){
        return this.m_sessionId;
    }

    public String getAcccountOrderOid() {
        return this.m_accountOrderOid;
    }

    public RemoteOrderStatus getRemoteStatus()
    {
        return this.m_remoteStatus;
    }

    @Override
    public String toString(){
        StringBuilder sb = new StringBuilder();
        sb.append("rowId=").append(m_id).append("; ");
        sb.append("sessionId=").append(m_sessionId).append("; ");
        sb.append("orderId=").append(m_orderId).append("; ");
        // m_status is dereferenced here, so it must be non-null when toString runs. The other
        // fields go through StringBuilder.append and print as null when absent.
        sb.append("status=").append(m_status.toString()).append("; ");
        sb.append("accountOrderOid=").append(m_accountOrderOid).append(";");
        sb.append("remoteStatus=").append(m_remoteStatus).append(".");
        return sb.toString();
    }


}
