/*
 * Event carrying a ResetPasswordResponse and, when built with the three-argument constructor, a
 * new SFCSession and the previous one; the getters return the fields as stored.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.ResetPasswordResponse;
import com.branetec.internal.datamodel.SFCSession;

public class SFResetPasswordEvent implements SFIEvent
{
    private static final long serialVersionUID = -4435716234393355468L;
    private ResetPasswordResponse m_resetPasswordResponse;
    private SFCSession m_session;
    private SFCSession m_oldSession;

    public SFResetPasswordEvent(ResetPasswordResponse resetPasswordResponse, SFCSession session, SFCSession oldSession)
    {
        m_resetPasswordResponse = resetPasswordResponse;
        m_session = session;
        m_oldSession = oldSession;
    }
    
    /**
     * This constructor leaves both sessions unset, so getSession and getOldSession return null for
     * events built with it.
     */
    public SFResetPasswordEvent(ResetPasswordResponse resetPasswordResponse)
    {
        m_resetPasswordResponse = resetPasswordResponse;
    }

    public ResetPasswordResponse getResetPasswordResponse()
    {
        return m_resetPasswordResponse;
    }

    public SFCSession getSession()
    {
        return m_session;
    }

    public SFCSession getOldSession()
    {
        return m_oldSession;
    }
}
