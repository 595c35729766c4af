/*
 * Event with no fields or parent type; being posted is its whole content.
 */
package com.nornevik.android.library.controller.message.event;

public class RefreshListEvent {
}
