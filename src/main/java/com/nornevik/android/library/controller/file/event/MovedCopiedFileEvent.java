/*
 * Reports a finished move or copy. Alongside the success flag it carries the operation's type code
 * and target path, so subscribers can tell which operation ended and where.
 */
package com.nornevik.android.library.controller.file.event;

import com.nornevik.android.library.controller.common.CommonEvent;

/**
 * 移动或复制动作完成后被发出的事件.
 * 控制类：{@link com.nornevik.android.library.controller.file.FileController}
 */
public class MovedCopiedFileEvent extends CommonEvent{

    /** 操作类型：1为移动，2为复制 */
    public int type;
    /** 移动或复制的目标路径 */
    public String targetPath;

    public MovedCopiedFileEvent(boolean pSuccess, int pType, String pTarget) {
        super(pSuccess);
        type = pType;
        targetPath = pTarget;
    }

    @Override
    public String toString() {
        // The base text follows targetPath with no separator, giving output like
        // targetPath='/a'CommonEvent{success=true}}.
        return "MovedCopiedFileEvent{" +
                "type=" + type +
                ", targetPath='" + targetPath + '\'' +
                super.toString() +
                '}';
    }
}
