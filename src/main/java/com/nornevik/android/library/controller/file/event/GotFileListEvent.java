/*
 * Signals that a file list request has finished and carries only the success flag. FileController
 * also produces one for new subscribers from its last outcome.
 */
package com.nornevik.android.library.controller.file.event;

import com.nornevik.android.library.controller.common.CommonEvent;

/**
 * 获取到文件列表后被抛出的事件.
 * 控制类：{@link com.nornevik.android.library.controller.file.FileController}
 */
public class GotFileListEvent extends CommonEvent{

    public GotFileListEvent(boolean pSuccess) {
        super(pSuccess);
    }

    @Override
    public String toString() {
        return "GotFileListEvent{" +
                super.toString() +
                '}';
    }
}
