/*
 * A move-or-copy result event holding the result code, an operation type and the target path. Its
 * success flag follows the same code rule as the delete and rename events.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class FileMovedCopiedEvent extends CommonEvent {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_TIMEDOUT = 1;
    public int type;
    public int code;
    public String targetPath;

    /**
     * For example, a code of 1 (CODE_TIMEDOUT) gives a success flag of false while code stays 1.
     * The type is stored without any checking.
     */
    public FileMovedCopiedEvent(int pCode, int pType, String pTargetPath) {
        super(pCode == CODE_SUCCESS);
        code = pCode;
        type = pType;
        targetPath = pTargetPath;
    }

    public String toString() {
        return "MovedCopiedFileEvent{" +
                "type=" + type +
                ", code=" + code +
                ", targetPath='" + targetPath + '\'' +
                '}';
    }

}
