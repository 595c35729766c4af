/*
 * Sends log messages to the Android system log under the tag given at construction, putting the
 * current date in front of each message, and reads back the device log by running logcat. The file
 * lifecycle and log level methods of the interface do nothing here, so callers need no particular
 * call order.
 */
package com.nornevik.cloud.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class AndroidLog implements ILog {

	private String tag;

	public AndroidLog(String tag) {
		this.tag = tag;
	}

	@Override
	public void initLogFile() {
	}

	@Override
	public void writeLogMessage(String level, String msg) {
		Date now = new Date();

		StringBuffer logMsg = new StringBuffer(now.toString());
		logMsg.append(" ");
		logMsg.append(msg);

		String message = logMsg.toString();

		// Level names are matched exactly and are case-sensitive. Any other string, such as
		// "WARN", is logged as verbose.
		if (level.equals("ERROR")) {
			android.util.Log.e(tag, message);
		} else if (level.equals("INFO")) {
			android.util.Log.i(tag, message);
		} else if (level.equals("DEBUG")) {
			android.util.Log.d(tag, message);
		} else {
			android.util.Log.v(tag, message);
		}
	}

	@Override
	public void openLogFile() {
	}

	@Override
	public void closeLogFile() {
	}

	@Override
	public void deleteLogFile() {
	}

	@Override
	public void setLogLevel(int logLevel) {
	}

	@Override
	public LogContent getLogContent() throws IOException {

		StringBuffer log = new StringBuffer();
		String commandLine = "logcat -d";

		// logcat -d dumps the current log buffer and then exits. That is what lets the read loop
		// below reach end of stream and stop.
		Process process = Runtime.getRuntime().exec(commandLine);

		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(
				process.getInputStream()));

		String line;

		while ((line = bufferedReader.readLine()) != null) {
			log.append(line);
			log.append(System.getProperty("line.separator"));
		}

		return new LogContent(1, log.toString());
	}
}
