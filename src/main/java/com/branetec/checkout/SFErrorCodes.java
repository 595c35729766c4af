package com.branetec.checkout;

/**
 * All exported error codes are made available by this class.
 * Result codes are defined in SFConstantCode.
 *
 */
public enum SFErrorCodes {
	
	/** Failure while acquiring oauth token */
	OAUTH_FAILURE("OAUTH_FAILURE","Oauth Failure",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_OAUTH_FAILURE),
	
	/** Raised when image input is not within allowed dimensions */
	INVALID_IMAGE_DIMENSIONS("INVALID_IMAGE_DIMENSIONS","Invalid Image Dimensions",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_INVALID_IMAGE_DIMENSIONS),
	
	/** Raised when merchandise input is invalid */
	INVALID_MERCHANDISE("INVALID_MERCHANDISE","Invalid Merchandise",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_INVALID_MERCHANDISE),
	
	/** Raised when Same Project/Merchandise/Builder combination does not match */
	INVALID_PROJECT_BUILDER_FOR_MERCHANDISE("INVALID_PROJECT_BUILDER_FOR_MERCHANDISE","Invalid project builder for merchandise",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_INVALID_PROJECT_BUILDER_FOR_MERCHANDISE), 
	
	/** When the application is temporarily suspended */
	APP_TEMPORARILY_SUSPENDED("APP_TEMPORARILY_SUSPENDED","App is Temporarily suspended",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_APP_TEMPORARILY_SUSPENDED),
	
	/** When the network is not available */
	NETWORK_UNAVAILABLE("NETWORK_UNAVAILABLE","Network is not available",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_NETWORK_UNAVAILABLE), 

	/** Raised whenever there is a network error after communication to the server */
	SERVER_NETWORK_ERROR("SERVER_NETWORK_ERROR","Server network error",SFConstantCode.ACTIVITY_RESULT_CODE_SERVER_NETWORK_ERROR),
	
	/** Internal errors stated to an activity results */
	INTERNAL_ERROR("INTERNAL_ERROR","Internal error",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_INTERNAL_ERROR),
	
	/** The promotion type passed in to the createProject method is invalid */
	INVALID_PROMOTION_TYPE("INVALID_PROMO_TYPE","Invalid promotion type",SFConstantCode.ACTIVITY_RESULT_CODE_INVALID_PROMOTION_TYPE),

	/** Raised when project is invalid */
	INVALID_PROJECT_ELEMENT("INVALID_PROJECT_ELEMENT","Invalid project element",SFConstantCode.ACTIVITY_RESULT_CODE_ERROR_INVALID_PROJECT_ELEMENT),
	
	/** Invalid Session **/
	INVALID_SESSION("INVALID_SESSION","Invalid Session",SFConstantCode.ACTIVITY_RESULT_CODE_INVALID_SESSION),
	
	/** Invalid App Credential **/
	INVALID_APP_CREDENTIAL("INVALID_APP_CREDENTIAL","Invalid App credential",SFConstantCode.ACTIVITY_RESULT_CODE_INVALID_APP_CREDENTIAL);
	
	/** Error Code */
	private final String	m_errorCode;
	/**
	 * Human-readable text; the error code string is the lookup key used by findByErrorCode.
	 */
	private final String m_errorMessage;
	/** Result Code as defined in SFConstantCode */
	private final int		m_resultCode;
	
	private SFErrorCodes(final String errorCode, final String message, final int resultCode) {
		m_errorCode = errorCode;
		m_errorMessage = message;
		m_resultCode = resultCode;
	}
	public String getErrorCode() {
		return m_errorCode;
	}
	public String getMessage() {
		return m_errorMessage;
	}
	public int getResultCode() {
		return m_resultCode;
	}
	
	@Override
	public String toString() {
		return super.toString() + "(Error code=" + m_errorCode + "; errorMessage="+m_errorMessage+"; resultCode=" + m_resultCode + ")";
	}
	
	/**
	 * True only for result codes that belong to one of these constants; any other value, including
	 * 0, is not an error.
	 */
	public static final boolean isErrorResult(final int resultCode) {
		return (findByResultCode(resultCode) != null);
	}
	
	/**
	 * Linear scan in declaration order; the first constant with a matching result code wins.
	 * Returns null when none matches.
	 */
	public static final SFErrorCodes findByResultCode(final int resultCode) {
    
    	SFErrorCodes[] enumValues = SFErrorCodes.class.getEnumConstants();
    	if (enumValues != null) {
    		for (int i = 0; i < enumValues.length; i++) {
    			final SFErrorCodes th = enumValues[i];
    			if (resultCode == th.getResultCode()) {
    				return th;
    			}
    		}
    	}
    	return null;
    } 
	
	/**
	 * Matches on the error code string, which can differ from the constant name:
	 * INVALID_PROMOTION_TYPE is found by "INVALID_PROMO_TYPE". A null argument throws
	 * NullPointerException; no match returns null.
	 */
	public static SFErrorCodes findByErrorCode(final String errorCode) {
    	SFErrorCodes[] enumValues = SFErrorCodes.class.getEnumConstants();
    	if (enumValues != null) {
    		for (int i = 0; i < enumValues.length; i++) {
    			final SFErrorCodes th = enumValues[i];
    			if (errorCode.equals(th.getErrorCode())) {
    				return th;
    			}
    		}
    	}
    	return null;
	}

}
