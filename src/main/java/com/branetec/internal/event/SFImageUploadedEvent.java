package com.branetec.internal.event;

/**
 * Event carrying no data, so its class alone is the whole signal.
 */
public class SFImageUploadedEvent implements SFIEvent {

    private static final long serialVersionUID = 2759122586194921397L;
}
