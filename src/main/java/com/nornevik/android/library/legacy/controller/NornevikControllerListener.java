/*
 * One-method callback: cancel receives a boolean isDownloadInput flag and returns nothing.
 */
package com.nornevik.android.library.legacy.controller;

public interface NornevikControllerListener {
    void cancel(boolean isDownloadInput);
}
