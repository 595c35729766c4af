package com.branetec.checkout;

/**
 * This class contains constant values used by AppTools. It also has error codes defined for use.
 * SFErrorCodes encapsulates a combination of errorCode and result codes in enums.
 */
public class SFConstantCode {

	// ERROR CODE ranges between 11-20
	/** Failure while acquiring oauth token */
	public static final int ACTIVITY_RESULT_CODE_ERROR_OAUTH_FAILURE = 11;

	/** Raised when image input is not within allowed dimensions */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INVALID_IMAGE_DIMENSIONS = 12;

	/** Raised when merchandise input is invalid */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INVALID_MERCHANDISE = 13;

	/** Raised when Same Project/Merchandise/Image combination does not match */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INVALID_PROJECT_BUILDER_FOR_MERCHANDISE = 17;

	/** Raised when project is invalid */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INVALID_PROJECT_ELEMENT = 18;

	/** When the application is temporarily suspended */
	public static final int ACTIVITY_RESULT_CODE_ERROR_APP_TEMPORARILY_SUSPENDED = 14;

	/** When the network is not available */
	public static final int ACTIVITY_RESULT_CODE_ERROR_NETWORK_UNAVAILABLE = 15;

	/**
	 * When any input elements passed from app are not valid.
	 */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INVALID_ACCESS_TOKEN_INPUT = 16;

	/** Internal errors stated to an activity results */
	public static final int ACTIVITY_RESULT_CODE_ERROR_INTERNAL_ERROR = 20;

	// ERROR CODE ranges between 11-20 -END

	/** Raised whenever there is a network error after communication to the server */
	public static final int ACTIVITY_RESULT_CODE_SERVER_NETWORK_ERROR = 19;
	
	/** Maybe Invalid Session */
	public static final int ACTIVITY_RESULT_CODE_INVALID_SESSION = 21;
	
	/** Invalid App Credential */
	public static final int ACTIVITY_RESULT_CODE_INVALID_APP_CREDENTIAL = 22;
	
	/** The promotion type passed in to the createProject method is invalid */
	public static final int ACTIVITY_RESULT_CODE_INVALID_PROMOTION_TYPE = 23;
}
