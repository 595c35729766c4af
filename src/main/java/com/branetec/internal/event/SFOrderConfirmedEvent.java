/*
 * Event with no payload; its type alone is the signal.
 */
package com.branetec.internal.event;

public class SFOrderConfirmedEvent implements SFIEvent
{
    private static final long serialVersionUID = 3972111918258922963L;

    public SFOrderConfirmedEvent()
    {

    }
}
