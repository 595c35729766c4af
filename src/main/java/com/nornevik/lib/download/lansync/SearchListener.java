/*
 * Callbacks for search start and stop and for changes to searched files.
 */
package com.nornevik.lib.download.lansync;

public interface SearchListener {
    public void startSearchFile();

    public void stopSearchFile();

    public void addSearchFile();

    public void removeSearchFile();
}
