/*
 * Empty event type with no fields; its class alone identifies the event.
 */
package com.nornevik.android.library.transfer.download.event;

public class DownloadTaskErrorEvent {
}
