package com.nornevik.android.library.legacy.download.lansync;

/**
 * Callbacks that SearchFileManager fires when searching starts or stops, or when a tracked file is
 * added or removed.
 */
public abstract interface SearchListener {
    
    public abstract void startSearchFile();

    public abstract void stopSearchFile();
    
    public abstract void addSearchFile();

    public abstract void removeSearchFile();
}
