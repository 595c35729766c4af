/*
 * Reads OAuth token response fields and inherits parsing from the base parser. Its client error
 * check reports OAUTH_FAILURE instead of INTERNAL_ERROR when the body has an "error" key, while
 * the internal check stays as inherited. Each getter looks up one named string in the last parsed
 * response, so parse must come first, and a missing key throws.
 */
package com.branetec.internal.core.parser.impl;

import com.branetec.checkout.SFErrorCodes;
import com.branetec.checkout.SFException;
import com.branetec.internal.exception.SFInvalidResponseException;

public class SFOAuthParser extends SFBaseResponseParser {

    @Override
    public void checkResponseAndMapErrorCodesForClient() throws SFException {
        if (response.has(ERROR)) {
            throw new SFException(SFErrorCodes.OAUTH_FAILURE.getErrorCode(),
                    SFErrorCodes.OAUTH_FAILURE.getMessage());
        }
    }

    public String getNamespaceUserId() throws SFInvalidResponseException {
        return getStringValue("namespace_userid");
    }

    public String getAccessToken() throws SFInvalidResponseException {
        return getStringValue("access_token");
    }

    public String getRefreshToken() throws SFInvalidResponseException {
        return getStringValue("refresh_token");
    }

    public String getRestEndPoint() throws SFInvalidResponseException {
        return getStringValue("rest_end_point");
    }

    public String getUploadEndPoint() throws SFInvalidResponseException {
        return getStringValue("upload_end_point");
    }

}
