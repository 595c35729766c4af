/*
 * Signals that a rename request has finished. It carries only the base success flag, and its
 * string form wraps the base text.
 */
package com.nornevik.android.library.controller.file.event;

import com.nornevik.android.library.controller.common.CommonEvent;

/**
 * 重命名动作完成后被抛出的事件.
 * 控制类：{@link com.nornevik.android.library.controller.file.FileController}
 */
public class RenamedFileEvent extends CommonEvent{

    public RenamedFileEvent(boolean pSuccess) {
        super(pSuccess);
    }

    @Override
    public String toString() {
        return "RenamedFileEvent{" +
                super.toString() +
                '}';
    }
}
