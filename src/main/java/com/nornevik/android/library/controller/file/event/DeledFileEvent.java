/*
 * Signals that a delete request has finished. It carries only the base success flag, and its
 * string form wraps the base text.
 */
package com.nornevik.android.library.controller.file.event;

import com.nornevik.android.library.controller.common.CommonEvent;

/**
 * 删除文件完成后被抛出的事件.
 * 控制类：{@link com.nornevik.android.library.controller.file.FileController}
 */
public class DeledFileEvent extends CommonEvent {

    public DeledFileEvent(boolean success) {
        super(success);
    }

    @Override
    public String toString() {
        return "DeledFileEvent{" +
                super.toString() +
                '}';
    }
}
