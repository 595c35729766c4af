/*
 * Mutable record of a finished upload batch: a summary message plus counts for finished, total,
 * failed, retried and aborted images, each with a getter and a setter. SFProgressManager fills the
 * finished slot with the succeeded count only, so when built there, finished plus failed plus
 * retry plus aborted equals total.
 */
package com.branetec.internal.event;

public class SFUploadCompleteEvent implements SFIEvent
{
    private static final long serialVersionUID = -2608600975311805146L;
    
    private String m_message;
    private int m_finished;
    private int m_total;
    private int m_failed;
    private int m_retry;
    private int m_aborted;

    /**
     * The argument order is finished, total, failed, retry, aborted; since all are ints, swapping
     * failed and retry at a call site would compile and silently mislabel the counts.
     */
    public SFUploadCompleteEvent(String message, int finished, int total, int failed, int retry, int aborted)
    {
        m_message = message;
        m_finished = finished;
        m_total = total;
        m_failed = failed;
        m_retry = retry;
        m_aborted = aborted;
    }

    public String getMessage()
    {
        return m_message;
    }

    public void setMessage(String m_message)
    {
        this.m_message = m_message;
    }

    public int getFinished()
    {
        return m_finished;
    }

    public void setFinished(int m_finished)
    {
        this.m_finished = m_finished;
    }

    public int getTotal()
    {
        return m_total;
    }

    public void setTotal(int m_total)
    {
        this.m_total = m_total;
    }

    public int getFailed()
    {
        return m_failed;
    }

    public void setFailed(int m_failed)
    {
        this.m_failed = m_failed;
    }

    public int getRetry()
    {
        return m_retry;
    }

    public void setRetry(int m_retry)
    {
        this.m_retry = m_retry;
    }

    public int getAborted()
    {
        return m_aborted;
    }

    public void setAborted(int m_aborted)
    {
        this.m_aborted = m_aborted;
    }
}
