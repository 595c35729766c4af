/*
 * Event carrying an int result code set at construction, which setResultCode can later replace, so
 * listeners see whichever code was set last.
 */
package com.branetec.internal.event;

public class SFPlaceOrderCompleteEvent implements SFIEvent
{
    private static final long serialVersionUID = -206119218626090064L;

    private int m_resultCode;

    public SFPlaceOrderCompleteEvent(int code)
    {
        m_resultCode = code;
    }

    public void setResultCode(int code)
    {
        m_resultCode = code;
    }

    public int getResultCode()
    {
        return m_resultCode;
    }
}
