/*
 * Mutable progress snapshot holding a message, a finished count and a total. SFProgressManager
 * fills finished with the raw count of images in a finished state, while the message it builds
 * shows that count plus one; for example, finished 1 and total 3 come with a message numbering
 * image 2.
 */
package com.branetec.internal.event;

public class SFUploadProgressEvent implements SFIEvent
{
    private static final long serialVersionUID = 7534356415465630113L;
    
    private String m_message;
    private int m_finished;
    private int m_total;

    public SFUploadProgressEvent(String message, int finished, int total)
    {
        m_message = message;
        m_finished = finished;
        m_total = total;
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
}
