/*
 * Base for event parsers that turn a native result object into typed fields. Subclasses return
 * this from parser, and setErrorCode also returns this, so it can be chained straight into a
 * parser call.
 */
package com.nornevik.cloud.platform_jni.event;

public abstract class BaseEvent {

	protected int errorCode;

	public static final String KEY_DATA = "DATA";

	public static final int ERROR_CODE_DEFAULT = -99999;

	public BaseEvent() {
		this(ERROR_CODE_DEFAULT);
	}

	public BaseEvent(int errorCode) {
		this.errorCode = errorCode;
	}

	public abstract BaseEvent parser(Object obj);
	
	public int getErrorCode() {
		return errorCode;
	}
	
	public BaseEvent setErrorCode(int errorCode){
		this.errorCode = errorCode;
		return this;
	}
	
	static void logD(String msg){
	}
	static void logTime(String msg){
	}
	
}
