package com.branetec.util;

import android.util.Log;

public class SFLogger {

	private static final String LOG_PREFIX = "BranetecSDK";

	/**
	 * Instance of this logger class for a given class will be created & stored
	 * as static variable in the class which is using this class. The way this
	 * class will use Android logger class is using static shorthand methods like
	 * Log.d(....). and does not maintain any instance of android logger class.
	 */

	/**
	 * Class name which is using this logger. This will be used a prefix to
	 * mention different class in android logger utility.
	 */
	private final String m_className;

	/**
	 * Primary constructor of logger class.
	 */
	private SFLogger(String p_className) {

		m_className = p_className;
	}

	/**
	 * Method to be called from other class to get new instance of this logger.
	 * 
	 * @param p_className
	 *            Name of Class which is using this logger.
	 * @return Instance of SFLogger for specified class.
	 */
	public static SFLogger getInstance(String p_className) {

		return new SFLogger(p_className);
	}

	/**
	 * Method to get Class Name of specified SFLogger for which it was
	 * instantiated
	 * 
	 * @return Class Name
	 */
	private String getClassName() {

		return m_className;
	}

	/**
	 * Always false, so debug, verbose, info and the one argument warn never write anything; only
	 * the warn with a Throwable and both error methods reach the Android log.
	 */
	private boolean isDebugBuildConfig() {
		return false;
	}

	/**
	 * Shorthand for class message for debug.For performance reason this log
	 * output is not shown in production build
	 * 
	 * @param p_msg
	 *            Log string message
	 */
	public void debug(String p_msg) {

		if (isDebugBuildConfig()) {
			// Only this overload adds the thread id to the tag.
			Log.d(LOG_PREFIX + "(TID:" + Thread.currentThread().getId() + ")" + " -" + getClassName(), p_msg);
		}
	}

	/**
	 * Shorthand for class message for debug.For performance reason this log
	 * output is not shown in production build
	 * 
	 * @param p_msg
	 *            Log string message
	 * @param p_exception
	 *            Throwable object
	 */
	public void debug(String p_msg, Throwable p_exception) {

		if (isDebugBuildConfig()) {
			Log.d(LOG_PREFIX + "-" + getClassName(), p_msg, p_exception);
		}

	}

	/**
	 * Shorthand for verbose message for debug.This is lowest priority of log
	 * message and for performance these log message will not print in
	 * production code.
	 * 
	 * @param p_msg
	 *            Log string message
	 */
	public void verbose(String p_msg) {

		if (isDebugBuildConfig()) {
			Log.v(LOG_PREFIX + "-" + getClassName(), p_msg);
		}

	}

	/**
	 * Shorthand for informational message for debug.
	 * 
	 * @param p_msg
	 *            Log message
	 */
	public void info(String p_msg) {

		if (isDebugBuildConfig()) {
			Log.i(LOG_PREFIX + "-" + getClassName(), p_msg);
		}

	}

	/**
	 * Shorthand for warning message for debug.For performance reason this log
	 * output is not shown in production build
	 * 
	 * @param p_msg
	 *            Log string message
	 */
	public void warn(String p_msg) {

		if (isDebugBuildConfig()) {
			Log.w(LOG_PREFIX + "-" + getClassName(), p_msg);
		}

	}

	/**
	 * Shorthand for warning message.
	 * 
	 * @param p_msg
	 *            Log string message
	 * @param p_exception
	 *            Throwable object
	 */
	public void warn(String p_msg, Throwable p_exception) {

		Log.w(LOG_PREFIX + "-" + getClassName(), p_msg, p_exception);

	}

	/**
	 * Shorthand for error message.
	 * 
	 * @param p_msg
	 *            Log string message
	 */
	public void error(String p_msg) {

		Log.e(LOG_PREFIX + "-" + getClassName(), p_msg);
	}

	/**
	 * Shorthand for error message.
	 * 
	 * @param p_msg
	 *            Log string message
	 * @param p_exception
	 *            Throwable object
	 */
	public void error(String p_msg, Throwable p_exception) {

		Log.e(LOG_PREFIX + "-" + getClassName(), p_msg, p_exception);
	}

	final public static String getStackTrace() {
		final StringBuilder sb = new StringBuilder();
		final StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		// Index 0 is skipped because it is the getStackTrace frame of Thread itself; this method's
		// own frame is still included.
		for (int i = 1; i < stack.length; i++) {
			final StackTraceElement s = stack[i];
			sb.append("\tat " + s.getClassName() + "." + s.getMethodName() + "(" + s.getFileName()
					+ ":" + s.getLineNumber() + ")\n");
		}
		return sb.toString();
	}

}
