/*
 * Parses a JSON login response into a HawanaReturnedTokenInfo, one field at a time, with a
 * streaming Jackson parser. parseInner chooses a routine by mType; only the login routine exists,
 * and any other mode yields null. The login routine fills the object from
 * HawanaReturnedTokenInfo.getInstance after calling refresh on it and maps known keys to setters.
 * It logs failures instead of throwing them, so a caller may receive a partly filled result.
 */
package com.nornevik.android.library.legacy.parsers.hawana;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.cloud.log.Log;

import java.io.IOException;

import org.json.JSONException;

public class HawanaReturnedTokenInfoParser extends AbstractParser<HawanaReturnedTokenInfo> {
    public static final String TAG = "HawanaReturnedTokenInfoParser";
    public static final int LOGIN_TO_HAWANA_RS_PARSER = 0;
    /**
     * Selects the parse routine; an int field starts at 0, which equals LOGIN_TO_HAWANA_RS_PARSER,
     * so the login routine runs unless this field is assigned another value.
     */
    private int mType;

    @Override
    protected HawanaReturnedTokenInfo parseInner(JsonParser jp)
            throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        HawanaReturnedTokenInfo sTmp = null;
        switch (mType) {
            case LOGIN_TO_HAWANA_RS_PARSER:
                sTmp = paeserLoginRs(jp);
                break;
        }
        return sTmp;
    }

    private HawanaReturnedTokenInfo paeserLoginRs(JsonParser jp) {
        HawanaReturnedTokenInfo rs = HawanaReturnedTokenInfo.getInstance();
        rs.refresh();
        try {
            // Consumes the object's opening token so that the loop below starts at the first field
            // name.
            jp.nextToken();
            String skeyname = null;
            // Each pass reads a field name; a null name, or reaching the closing brace, ends the
            // loop.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                skeyname = jp.getCurrentName();
                if (skeyname == null) {
                    break;
                }
                // Steps onto the value so that getText returns the value rather than the key.
                jp.nextToken();
                if (skeyname.equals("access_token")) {
                    rs.setAccess_token(jp.getText());
                    // Records the moment the token was read, in milliseconds, next to the token
                    // itself.
                    rs.setLast_get_access_token_time(System.currentTimeMillis());
                } else if (skeyname.equals("expire_in")) {
                    rs.setExpire_in(Long.parseLong(jp.getText()));
                } else if (skeyname.equals("member_id")) {
                    rs.setMember_id(Long.parseLong(jp.getText()));
                } else if (skeyname.equals("re_expire_in")) {
                    rs.setRe_expire_in(Long.parseLong(jp.getText()));
                } else if (skeyname.equals("refresh_token")) {
                    rs.setRefresh_token(jp.getText());
                } else if (skeyname.equals("username")) {
                    rs.setUsername(jp.getText());
                } else if (skeyname.equals("cc_id")) {
                    rs.setCc_id(jp.getText());
                } else if (skeyname.equals("check_code_url")) {
                    rs.setCheck_code_url(jp.getText());
                } else if (skeyname.equals("error")) {
                    // the "error" field is ignored
                } else if (skeyname.equals("error_code")) {
                    rs.setErrno(Integer.valueOf(jp.getText()));
                } else if (skeyname.equals("error_description")) {
                    rs.setError_description(jp.getText());
                }
            }
        } catch (Exception e) {
            // A non-numeric expire_in, member_id, re_expire_in or error_code lands here; fields
            // read before it keep their values and the object is still returned.
            Log.error(TAG, "paeserLoginRs", e);
        }
        Log.debug(TAG, rs.toString());
        return rs;
    }
}
