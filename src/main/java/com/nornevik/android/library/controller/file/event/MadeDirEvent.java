/*
 * Signals that a directory creation request has finished. It adds nothing to the base success flag
 * except a string form wrapping the base text.
 */
package com.nornevik.android.library.controller.file.event;

import com.nornevik.android.library.controller.common.CommonEvent;

/**
 * 新建文件夹后被抛出的事件.
 * 控制类：{@link com.nornevik.android.library.controller.file.FileController}
 */
public class MadeDirEvent extends CommonEvent {
    public MadeDirEvent(boolean pSuccess) {
        super(pSuccess);
    }

    @Override
    public String toString() {
        return "MadeDirEvent{" +
                super.toString() +
                '}';
    }
}
