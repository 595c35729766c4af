/*
 * Holds the outcome of an asynchronous operation as a status plus an optional error, and recording
 * an error also forces the status to FAILURE.
 */
package com.branetec.internal.datamodel;

public class SFAsyncResult {
	protected Status m_status;
	protected Throwable m_error;

	public enum Status {
		IN_PROGRESS, SUCCESS, FAILURE;
	}

	public void setStatus(final Status status) {
		m_status = status;
	}

	public Status getStatus() {
		return m_status;
	}

	public Throwable getError() {
		return m_error;
	}

	public void setError(final Throwable t) {
		m_status = Status.FAILURE;
		m_error = t;
	}
}
