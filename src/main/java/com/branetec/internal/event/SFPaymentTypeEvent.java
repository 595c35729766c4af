/*
 * Event wrapping one PaymentType passed to the constructor; getPayment returns it as given, and
 * there is no setter.
 */
package com.branetec.internal.event;

import com.branetec.android.generated.bean.PaymentType;

public class SFPaymentTypeEvent implements SFIEvent
{
    private static final long serialVersionUID = -4212279656881804067L;

    private PaymentType m_paymentType;

    public SFPaymentTypeEvent(PaymentType payment)
    {
        m_paymentType = payment;
    }

    public PaymentType getPayment()
    {
        return m_paymentType;
    }
}
