package com.nornevik.android.library.message.event;

/**
 * The Event is for local refresh when something in db changed.
 */
public class RefreshListEvent {

}
