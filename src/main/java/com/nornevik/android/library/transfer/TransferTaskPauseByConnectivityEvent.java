/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.nornevik.android.library.transfer;

public class TransferTaskPauseByConnectivityEvent {

}
