/*
 * Lists internal error kinds, each pairing a fixed code string with a readable message.
 */
package com.branetec.internal.error;

public enum SFInternalErrorCodes {
    NO_NETWORK_CONNECTION("NO_NETWORK_CONNECTION", "No Network Connection"),
    API_ERROR("API_ERROR", "API Error"),
    UPLOAD_ERROR("UPLOAD_ERROR", "Upload Error"),
    IMAGE_NOT_FOUND("IMAGE_NOT_FOUND", "Image not found"),
    INTERNAL_ERROR("INTERNAL_ERROR", "Internal error");

    private final String m_errorCode;
    private final String m_message;

    private SFInternalErrorCodes(String errorCode, String message) {
        this.m_errorCode = errorCode;
        this.m_message = message;
    }

    public String getErrorCode() {
        return this.m_errorCode;
    }

    public String getMessage() {
        return this.m_message;
    }

    @Override
    public String toString() {
        // For example, API_ERROR prints as "Error code: API_ERROR (API Error)".
        return "Error code: " + this.m_errorCode + " (" + this.m_message + ")";
    }
}
