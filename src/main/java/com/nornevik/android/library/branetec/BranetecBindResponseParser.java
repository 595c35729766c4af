package com.nornevik.android.library.branetec;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reads only ERRNO from the top-level object; other fields are skipped token by token.
 */
public class BranetecBindResponseParser extends AbstractParser<BranetecBindResponse> {
    public static final String JC_ERRNO = "ERRNO";
    public static final String JC_DATA = "DATA";
    public BranetecBindResponseParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected BranetecBindResponse parseInner(JsonParser parser) throws IOException, JSONException {
        BranetecBindResponse branetecBindResponse = new BranetecBindResponse();
        String name;
        // Moves onto the opening START_OBJECT so the loop walks its fields.
        parser.nextToken();
        loop:
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            name = parser.getCurrentName();
            if (name == null) {
                // A null name means a token that is not a field, so parsing stops there.
                break loop;
            }
            parser.nextToken();
            if (name.equals(JC_ERRNO)) {
                // ERRNO must be numeric text; anything else throws NumberFormatException.
                branetecBindResponse.errorNo = Integer.parseInt(parser.getText());
            }
        }
        return branetecBindResponse;
    }

}
