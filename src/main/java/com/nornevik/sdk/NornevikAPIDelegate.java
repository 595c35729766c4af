package com.nornevik.sdk;

/**
 * Receives the outcome of one asynchronous native API call as an error code and a result object.
 */
public interface NornevikAPIDelegate {
	public void onAPICallback(int err_code, Object object);
}
