/*
 * Declares operations on a leveled log file: initialize, open, write tagged messages, read the
 * contents back, close, and delete.
 */
package com.nornevik.cloud.log;

import java.io.IOException;

public interface ILog {

    public void setLogLevel(int level);

    public void initLogFile();

    public LogContent getLogContent() throws IOException;

    public void writeLogMessage(String tag, String udata) throws IOException;

    public void openLogFile();

    public void closeLogFile();

    public void deleteLogFile();
}
