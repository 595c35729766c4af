package com.branetec.internal.event;

import com.branetec.android.generated.bean.ForgotPassword;

/**
 * Carries a forgot-password response bean as event data for listeners subscribed to this exact
 * class.
 */
public class SFForgotPasswordEvent implements SFIEvent {
    private static final long serialVersionUID = 1321415522799738297L;
    
    private ForgotPassword m_forgotPassword;
    
    public SFForgotPasswordEvent(ForgotPassword forgotPassword) {
        m_forgotPassword = forgotPassword;
    }
    
    public ForgotPassword getForgotPassword() {
        return m_forgotPassword;
    }
    
}
