/*
 * A delete-result event that keeps an integer code. The success flag handed to CommonEvent is true
 * only for CODE_SUCCESS (0), so both CODE_FAIL and CODE_TIMEDOUT count as failure. toString prints
 * only the code.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class FileDeletedEvent extends CommonEvent {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_TIMEDOUT = 1;
    public int code;

    public FileDeletedEvent(int pCode) {
        super(pCode == CODE_SUCCESS);
        code = pCode;
    }

    public String toString() {
        return "DeledFileEvent{" +
                "code=" + code +
                '}';
    }

}
