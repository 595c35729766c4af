/*
 * Empty marker posted on the bus whenever the stored print pictures change.
 */
package com.nornevik.android.library.print;

public class PrintPictureDataChangeEvent {
}
