/*
 * Checked exception that pairs a caller-chosen error code with a message and an optional cause;
 * getErrorCode returns the code and getMessage returns the stored message as given, including
 * null.
 */
package com.branetec.internal.exception;

public class SFSDKException extends Exception
{
	private static final long serialVersionUID = 5776489514620142000L;
	private String m_errorCode;
	private String m_errorMessage;
	
	public SFSDKException(String errorCode, String errorMessage)
	{
		super(errorMessage);
		m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public SFSDKException(String errorCode, String errorMessage, Throwable t)
	{
		super(errorMessage, t);
		m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public String getErrorCode()
	{
		return m_errorCode;
	}
	
	@Override
	public String getMessage()
	{
		return m_errorMessage;
	}
	
}
