/*
 * Reads one account record from a streaming Jackson parser into a new MumberAccount. It copies
 * havanaId, accessType, email, phone and nickName and passes over other keys. The constructor
 * selects the list mode, and parseInner dispatches on that mode to the list routine, returning
 * null for any other mode.
 */
package com.nornevik.android.library.legacy.parsers.hawana;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.hawana.MumberAccount;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class MumberAccountParser extends AbstractParser<MumberAccount> {
    public static final int MUMBER_LIST = 1;

    public MumberAccountParser() {
        mType = MUMBER_LIST;
    }

    private MumberAccount parseList(JsonParser jp) throws JsonParseException, IOException {
        MumberAccount sMumber = new MumberAccount();

        String skeylist = null;
        // Expects the parser to sit just inside the object: each pass reads a field name, and a
        // null name ends the loop early.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            skeylist = jp.getCurrentName();
            if (skeylist == null) {
                break;
            }
            // Moves from the key onto its value before the value is read.
            jp.nextToken();
            if (skeylist.equals("havanaId")) {
                sMumber.setHavanaId(jp.getText());
            } else if (skeylist.equals("accessType")) {
                // accessType must be whole-number text; otherwise NumberFormatException propagates
                // to the caller, unlike in the token parser, which catches it.
                sMumber.setAccessType(Integer.parseInt(jp.getText()));
            } else if (skeylist.equals("email")) {
                sMumber.setEmail(jp.getText());
            } else if (skeylist.equals("phone")) {
                sMumber.setPhone(jp.getText());
            } else if (skeylist.equals("nickName")) {
                sMumber.setNickName(jp.getText());
            }
        }
        return sMumber;
    }

    @Override
    protected MumberAccount parseInner(JsonParser jp) throws IOException, NornevikErrorException,
            NornevikParseException, JSONException {
        MumberAccount sTmp = null;
        switch (mType) {
            case MUMBER_LIST:
                sTmp = parseList(jp);
                break;
        }
        return sTmp;
    }
}
