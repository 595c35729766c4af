/*
 * Callback pair fired before and after each favorites version check.
 */
package com.nornevik.android.library.legacy.downloadtask.favorites;

public interface CheckFavoritesFileVersionListener {

    public void startCheckFavoritesFileVersion();

    public void endCheckFavoritesFileVersion();
}
