/*
 * A Property whose label stays unset unless set directly; it adds no label table or type mapping
 * of its own.
 */
package com.nornevik.android.library.legacy.entity.contact;

/**
 * A SIP (internet call) address; sent as a bare value with no label.
 */
public class SipAddress extends Property {

    public SipAddress() {
        super();
    }

    public SipAddress(String value) {
        super(value);
    }
}
