package com.branetec.internal.event;

/**
 * Callback typed to the event class it was subscribed for.
 */
public interface SFIEventListener<T extends SFIEvent> {

    /**
     * Call back when the event is heard
     * 
     * @param e the event
     */
    void onEvent(T e);

}
