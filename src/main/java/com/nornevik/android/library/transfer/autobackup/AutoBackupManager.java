/*
 * Declares an empty class with no fields, methods or constructors.
 */
package com.nornevik.android.library.transfer.autobackup;

public class AutoBackupManager {

}
