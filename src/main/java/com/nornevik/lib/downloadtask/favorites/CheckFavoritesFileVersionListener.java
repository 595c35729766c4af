/*
 * Callback pair that CheckFavoritesFileVersion calls at the start and end of each check.
 */
package com.nornevik.lib.downloadtask.favorites;

public interface CheckFavoritesFileVersionListener {
	void startCheckFavoritesFileVersion();

	void endCheckFavoritesFileVersion();
}
