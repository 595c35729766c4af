/*
 * Event wrapping a ShippingOptions object passed to the constructor; getShippingOptions returns it
 * unchanged, and nothing in the class can replace it.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.ShippingOptions;

public class SFShippingOptionsEvent implements SFIEvent
{
    private static final long serialVersionUID = -6438961430376001832L;

    private ShippingOptions m_shippingOptions;

    public SFShippingOptionsEvent(ShippingOptions shippingOption)
    {
        m_shippingOptions = shippingOption;
    }

    public ShippingOptions getShippingOptions()
    {
        return m_shippingOptions;
    }
}
