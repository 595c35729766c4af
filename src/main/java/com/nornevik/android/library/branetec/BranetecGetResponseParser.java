/*
 * Streams the info reply with Jackson instead of building a tree. It reads the top-level ERRNO
 * field and, inside DATA, braneTecId and havanaId into a BranetecGetResponse. Missing fields keep
 * their defaults: null ids and errorNo -1.
 */
package com.nornevik.android.library.branetec;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.common.parser.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

/**
 * Reads ERRNO and, inside the DATA object, braneTecId and havanaId.
 */
public class BranetecGetResponseParser extends AbstractParser<BranetecGetResponse> {
    public static final String JC_ERRNO = "ERRNO";
    public static final String JC_DATA = "DATA";
    public static final String JCP_BRANETEC_ID = "braneTecId";
    public static final String JCP_HAVANA_ID = "havanaId";

    public BranetecGetResponseParser(NetworkResponse response) {
        super(response);
    }

    @Override
    protected BranetecGetResponse parseInner(JsonParser parser) throws IOException, JSONException {
        BranetecGetResponse branetecGetResponse = new BranetecGetResponse();
        String name;
        // Advances onto the root START_OBJECT, so the loop below starts at the first field name.
        parser.nextToken();
        loop:
        while (parser.nextToken() != JsonToken.END_OBJECT) {
            name = parser.getCurrentName();
            if (name == null) {
                // A token with no field name ends parsing and returns whatever has been filled so
                // far.
                break loop;
            }
            // Moves from the field name onto its value, which getText then reads.
            parser.nextToken();
            if (name.equals(JC_ERRNO)) {
                // getText accepts a quoted or bare number. Text that is not numeric throws
                // NumberFormatException.
                branetecGetResponse.errorNo = Integer.parseInt(parser.getText());
            } else if (name.equals(JC_DATA)) {
                // Reads DATA until its closing brace. Keys other than the two ids are passed over
                // without being stored.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    name = parser.getCurrentName();
                    if (name == null) {
                        break;
                    }
                    parser.nextToken();
                    switch (name) {
                        case JCP_BRANETEC_ID:
                            branetecGetResponse.mBranetecId = parser.getText();
                            break;
                        case JCP_HAVANA_ID:
                            branetecGetResponse.mHavanaId = parser.getText();
                            break;
                    }
                }
            }
        }
        return branetecGetResponse;
    }

}
