/*
 * Reads upload result ids from an API response. Because it extends the API parser, parse leaves
 * the "entry" object in response when one is present, and the getters and the error check both
 * look there. An "error" key maps to UPLOAD_ERROR for the internal check.
 */
package com.branetec.internal.core.parser.impl;

import com.branetec.internal.error.SFInternalErrorCodes;
import com.branetec.internal.exception.SFInvalidResponseException;
import com.branetec.internal.exception.SFSDKException;

public class SFUploadParser extends SFAPIParser {

    @Override
    public void checkResponseAndMapErrorCodes() throws SFSDKException {
        if (response.has(ERROR)) {
            throw new SFSDKException(
                    SFInternalErrorCodes.UPLOAD_ERROR.getErrorCode(),
                    SFInternalErrorCodes.UPLOAD_ERROR.getMessage());
        }
    }

    public String getAlbumId() throws SFInvalidResponseException {
        return getStringValue("albumId");
    }

    public String getPictId() throws SFInvalidResponseException {
        return getStringValue("pictId");
    }

    public String getLayoutId() throws SFInvalidResponseException {
        return getStringValue("layoutId");
    }

}
