/*
 * Checked exception that carries a string error code beside its message. getMessage returns the
 * message given to the constructor, and the three-argument form keeps the underlying cause for
 * getCause.
 */
package com.branetec.checkout;

/**
 * used to throw non-internal exceptions
 *
 */
public class SFException extends Exception {

	private String m_errorCode;
	private String m_errorMessage;

	/**
	 * serialVersionUID
	 */
	private static final long serialVersionUID = -1002287911328785141L;

	public SFException(String errorCode, String errorMessage) {
		super(errorMessage);
		this.m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public SFException(String errorCode, String errorMessage, Throwable cause) {
		super(errorMessage, cause);
		this.m_errorCode = errorCode;
		m_errorMessage = errorMessage;
	}

	public String getErrorCode() {
		return m_errorCode;
	}
	
	@Override
	public String getMessage() {
		return m_errorMessage;
	}
}
