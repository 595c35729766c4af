/*
 * Holds one handled exception collected by CrashHandler.onCaughException: its trimmed exception
 * name, flattened trace text, operator history and an occurrence count that starts at 1, is raised
 * on repeats, and is read by reportCrashes.
 */
package com.taobao.statistic.module.crash;

class CrashRecord {
    String exception;
    String message;
    String history;
    int count;

    public CrashRecord(String exception, String message, String history) {
        this.exception = exception;
        this.message = message;
        this.history = history;
        this.count = 1;
    }

    public String getException(){
        return this.exception;
    }

    public String getHistory(){
        return this.history;
    }

    public String getMessage() {
        return message;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
