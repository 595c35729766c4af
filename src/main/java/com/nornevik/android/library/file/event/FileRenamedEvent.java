/*
 * A rename-result event whose success flag is true only when the code is CODE_SUCCESS (0).
 * Timeouts and failures are told apart by code.
 */
package com.nornevik.android.library.file.event;

import com.nornevik.android.library.common.event.CommonEvent;

public class FileRenamedEvent extends CommonEvent {
    public static final int CODE_SUCCESS = 0;
    public static final int CODE_FAIL = -1;
    public static final int CODE_TIMEDOUT = 1;
    public int code;

    public FileRenamedEvent(int pCode) {
        super(pCode == CODE_SUCCESS);
        code = pCode;
    }

    /**
     * Prints only CommonEvent's part, not code, so a failure and a timeout look alike in logs.
     */
    public String toString() {
        return "RenamedFileEvent{" +
                super.toString() +
                '}';
    }

}
