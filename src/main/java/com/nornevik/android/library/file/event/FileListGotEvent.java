/*
 * An event carrying only whether listing a folder succeeded. CommonEvent keeps the result, and
 * toString wraps it with a GotFileListEvent prefix.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

/**
 * 
 * 列出文件夹文件事件
 * 
 *
 */
public class FileListGotEvent extends CommonEvent{

    public FileListGotEvent(boolean pResult) {
        super(pResult);
    }
    
    public String toString() {
        return "GotFileListEvent{" + super.toString() + '}';
    }

}
