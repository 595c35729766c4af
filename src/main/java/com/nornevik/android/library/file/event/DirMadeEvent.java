/*
 * An event carrying only whether making a directory succeeded. CommonEvent keeps the result, and
 * toString wraps it with a MadeDirEvent prefix.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

/**
 * 
 * 创建文件夹事件
 * 
 *
 */
public class DirMadeEvent extends CommonEvent{

    public DirMadeEvent(boolean pResult) {
        super(pResult);
    }
    
    public String toString() {
        return "MadeDirEvent{" + super.toString() + '}';
    }

}
