/*
 * Empty event type with no fields, told apart from other events only by its class.
 */
package com.nornevik.android.library.transfer.download.event;

public class DownloadAllTaskFinishEvent {
}
