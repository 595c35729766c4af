/*
 * Empty type with no fields or methods, so receivers can learn only that it was sent.
 */
package com.nornevik.android.library.print.event;

public class PrintPictureDataChangeEvent {
}
