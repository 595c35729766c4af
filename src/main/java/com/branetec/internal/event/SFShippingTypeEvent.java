/*
 * Event wrapping one ShippingType set in the constructor; getShippingType returns that reference
 * as given, and the class has no setter.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.ShippingType;

public class SFShippingTypeEvent implements SFIEvent
{
    private static final long serialVersionUID = -484500094498842981L;

    private ShippingType m_shippingType;

    public SFShippingTypeEvent(ShippingType shippingType)
    {
        m_shippingType = shippingType;
    }

    public ShippingType getShippingType()
    {
        return m_shippingType;
    }
}
