/*
 * Turns a JSON login response into a HawanaReturnedTokenInfo. parseInner chooses a routine by
 * mType, which is never assigned here and so keeps its default of 0, matching
 * LOGIN_TO_HAWANA_RS_PARSER and selecting paeserLoginRs. That method walks the object's fields
 * with the Jackson streaming parser and copies each known key into the object obtained from
 * HawanaReturnedTokenInfo.getInstance(). It returns that object even when parsing stops partway.
 */
package com.nornevik.lib.parsers.hawana;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.cloud.log.Log;
import com.nornevik.lib.entity.hawana.HawanaReturnedTokenInfo;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class HawanaReturnedTokenInfoParser extends AbstractParser<HawanaReturnedTokenInfo> {
    public final static String TAG = "HawanaReturnedTokenInfoParser";

    public static final int LOGIN_TO_HAWANA_RS_PARSER = 0;

    /**
     * Selects the parse routine in parseInner; with no assignment in this class it stays 0, the
     * login case.
     */
    private int mType;

    @Override
    protected HawanaReturnedTokenInfo parseInner(JsonParser aJsonParser) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        HawanaReturnedTokenInfo sOBject = null;
        // Any other mType value matches no case, and null is returned.
        switch(mType){
        case LOGIN_TO_HAWANA_RS_PARSER:
            sOBject = paeserLoginRs(aJsonParser);
            break;
        }
        return sOBject;
    }

    private HawanaReturnedTokenInfo paeserLoginRs(JsonParser aJsonParser) {
        // The object comes from getInstance() rather than a new instance, and refresh() is called
        // on it before any field is written.
        HawanaReturnedTokenInfo rs = HawanaReturnedTokenInfo.getInstance();
        rs.refresh();
        String skeyname;

        try {
            // Steps past the first token so that the loop starts reading at the first field.
            aJsonParser.nextToken();
            while (aJsonParser.nextToken() != JsonToken.END_OBJECT) {
                skeyname = aJsonParser.getCurrentName();
                // A token with no field name ends the loop even before END_OBJECT is reached.
                if(null== skeyname) break;
                // Moves from the field name to its value, whose text getText then returns.
                aJsonParser.nextToken();
                if(skeyname.equals("access_token")){
                    rs.setAccess_token(aJsonParser.getText());
                    // Stores the local clock time at which this token was read, next to the token
                    // itself.
                    rs.setLast_get_access_token_time(System.currentTimeMillis());
                }else
                if(skeyname.equals("expire_in")){
                    // A non-numeric value throws NumberFormatException, which the catch below
                    // turns into a log entry; fields read before it stay set.
                    rs.setExpire_in(Long.parseLong(aJsonParser.getText()));
                }else
                if(skeyname.equals("member_id")){
                    rs.setMember_id(Long.parseLong(aJsonParser.getText()));
                }else
                if(skeyname.equals("re_expire_in")){
                    rs.setRe_expire_in(Long.parseLong(aJsonParser.getText()));
                }else
                if(skeyname.equals("refresh_token")){
                    rs.setRefresh_token(aJsonParser.getText());
                }else
                if(skeyname.equals("username")){
                    rs.setUsername(aJsonParser.getText());
                }else
                if(skeyname.equals("cc_id")){
                    rs.setCc_id(aJsonParser.getText());
                }else
                if(skeyname.equals("check_code_url")){
                    rs.setCheck_code_url(aJsonParser.getText());
                }else
                if(skeyname.equals("error")){
                    // the "error" field is ignored
                }else
                if(skeyname.equals("error_code")){
                    rs.setErrno(Integer.valueOf(aJsonParser.getText()));
                }else
                if(skeyname.equals("error_description")){
                    rs.setError_description(aJsonParser.getText());
                }

            }
        } catch (Exception e) {
            // Errors are logged, not rethrown, so the caller always receives the object, possibly
            // only partly filled.
            Log.error(TAG, "paeserLoginRs", e);
        }
        Log.debug(TAG, rs.toString());
        return rs;
    }
}
