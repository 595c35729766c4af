/*
 * A search-result event holding the success flag and the list of found FileModel entries. toString
 * prints the list.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;
import com.nornevik.android.library.file.model.FileModel;

import java.util.List;

/**
 * 
 * 搜索文件事件
 * 
 *
 */
public class FileSearchGotEvent extends CommonEvent{

    /**
     * The reference passed in is stored as it is, so it may be null or shared with the caller.
     */
    public List<FileModel> files;
    
    public FileSearchGotEvent(boolean pResult, List<FileModel> pFiles) {
        super(pResult);
        files = pFiles;
    }
    
    public String toString() {
        return "SearchedFileEvent{" +
                "files=" + files +
                '}';
    }

}
