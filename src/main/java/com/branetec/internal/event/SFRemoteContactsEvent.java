/*
 * Event wrapping an OpenSocialResponseType set once in the constructor; getOpenSocialResponseType
 * returns it as given, so a null passed in reaches listeners as null.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.OpenSocialResponseType;

public class SFRemoteContactsEvent implements SFIEvent
{
    private static final long serialVersionUID = -8234414705526010693L;

    private OpenSocialResponseType m_openSocialResponseType;

    public SFRemoteContactsEvent(OpenSocialResponseType openSocialResponseType)
    {
        m_openSocialResponseType = openSocialResponseType;
    }

    public OpenSocialResponseType getOpenSocialResponseType()
    {
        return m_openSocialResponseType;
    }
}
