/*
 * A payload-free event that, unlike the others, does not extend CommonEvent. Its type alone is the
 * signal.
 */
package com.nornevik.android.library.file.event;

public class FileRefreshEvent{

    public FileRefreshEvent() {
        
    }

}
