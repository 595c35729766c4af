/*
 * Event handing over an SFIPrintBuilder given to the constructor; getBuilder returns that same
 * reference without copying it, and the field has no setter.
 */
package com.branetec.internal.event;

import com.branetec.products.SFIPrintBuilder;

public class SFPrintBuilderCreatedEvent implements SFIEvent
{
    private static final long serialVersionUID = -4482107084424018253L;

    private SFIPrintBuilder m_printBuilder;

    public SFPrintBuilderCreatedEvent(SFIPrintBuilder builder)
    {
        m_printBuilder = builder;
    }

    public SFIPrintBuilder getBuilder()
    {
        return m_printBuilder;
    }

}
