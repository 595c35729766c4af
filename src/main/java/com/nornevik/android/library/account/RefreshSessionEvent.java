/*
 * Event type with no fields; posting an instance is the whole signal.
 */
package com.nornevik.android.library.account;

public class RefreshSessionEvent {
}
