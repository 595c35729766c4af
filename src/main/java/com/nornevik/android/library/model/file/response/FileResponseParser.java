/*
 * Turns a file-service JSON reply into a FileResponse by walking Jackson tokens by hand.
 * parseInner reads the top-level object, takes ERRNO and descends into DATA. Inside DATA, scalar
 * keys fill fields, acInfo is walked as a nested object for total and used, and fList is handed to
 * a ListParser of FileModel built on the same JsonParser. Unknown container values are passed to
 * skipChildren, so the token stream stays lined up with the field being read.
 */
package com.nornevik.android.library.model.file.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.model.common.ListParser;
import com.nornevik.android.library.model.file.FileModel;
import com.nornevik.android.library.model.file.FileParser;

import java.io.IOException;

import org.json.JSONException;

public class FileResponseParser extends AbstractParser<FileResponse> {

    // common
    public static final String JC_DATA = "DATA";
    public static final String JC_ERRNO = "ERRNO";

    // data
    public static final String JCP_ACOUNT_INFO = "acInfo";
    public static final String JCP_MODIFY_TIME = "modiTime";
    public static final String JCP_STATUS = "status";
    public static final String JCP_GCID = "gcid";
    public static final String JCP_IF_DEL = "ifDel";
    public static final String JCP_FILE_LIST = "fList";
    public static final String JCP_MESSAGE = "msg";

    // acInfo
    public static final String JCP_TOTAL = "total";
    public static final String JCP_USED = "used";

    public FileResponseParser(NetworkResponse pNetworkData) {
        super(pNetworkData);
    }

    /**
     * Expects the parser to sit before the root object. Keys may arrive in any order, and a later
     * key overwrites an earlier write to the same field.
     */
    @Override
    protected FileResponse parseInner(JsonParser pParser) throws IOException, JSONException {
        FileResponse sResponse = new FileResponse();
        // Consumes the root START_OBJECT, so the first loop token is a field name.
        pParser.nextToken(); // jump into
        while (pParser.nextToken() != JsonToken.END_OBJECT) {
            String tCurrentName = pParser.getCurrentName();
            // With no current field name there is nothing to map, so reading stops and whatever
            // was filled so far is returned.
            if (tCurrentName == null) {
                break;
            }
            pParser.nextToken(); // jump to value

            // common
            if (tCurrentName.equals(JC_ERRNO)) {
                // Integer.parseInt on the token text accepts both 0 and "0"; non-numeric text
                // throws NumberFormatException out of the parser.
                sResponse.errorNo = Integer.parseInt(pParser.getText());
                continue;
            }

            // The parser now sits on DATA's START_OBJECT. This loop runs until DATA's own
            // END_OBJECT, which the skipChildren below then leaves untouched.
            if (tCurrentName.equals(JC_DATA)) {
                while (pParser.nextToken() != JsonToken.END_OBJECT) {
                    String tDataValueName = pParser.getCurrentName();
                    if (tDataValueName == null) break;

                    // The value token is read up front, so an unmatched container can still be
                    // skipped at the end of this iteration.
                    JsonToken tempDataToken = pParser.nextToken();
                    boolean isSkipData = (JsonToken.START_ARRAY == tempDataToken
                            || JsonToken.START_OBJECT == tempDataToken);
                    // Walks acInfo's fields up to its END_OBJECT; scalar keys other than total and
                    // used are read past and ignored.
                    if (tDataValueName.equals(JCP_ACOUNT_INFO)) {
                        //Account Info
                        while (pParser.nextToken() != JsonToken.END_OBJECT) {
                            String tAcountInfoName = pParser.getCurrentName();
                            if (tAcountInfoName == null) break;
                            pParser.nextToken(); // jump to value
                            if (tAcountInfoName.equals(JCP_TOTAL)) {
                                sResponse.total = Long.parseLong(pParser.getText());
                                continue;
                            }
                            if (tAcountInfoName.equals(JCP_USED)) {
                                sResponse.used = Long.parseLong(pParser.getText());
                            }
                        }
                        continue;
                    }
                    if (tDataValueName.equals(JCP_MODIFY_TIME)) {
                        sResponse.modiTime = Long.parseLong(pParser.getText());
                        continue;
                    }
                    if (tDataValueName.equals(JCP_STATUS)) {
                        sResponse.status = Integer.parseInt(pParser.getText());
                        continue;
                    }
                    if (tDataValueName.equals(JCP_GCID)) {
                        sResponse.gcid = pParser.getText();
                        continue;
                    }
                    if (tDataValueName.equals(JCP_IF_DEL)) {
                        sResponse.ifDel = Integer.parseInt(pParser.getText());
                        continue;
                    }

                    if (tDataValueName.equals(JCP_FILE_LIST)) {
                        ListParser<FileModel> sListParser =
                                new ListParser<FileModel>(new FileParser(pParser));
                        // The list parser reads from the current START_ARRAY through its end.
                        sResponse.fileInfo = sListParser.parse(pParser);
                        continue;
                    }

                    // Only the presence of msg matters: status becomes 0 whatever the text. So
                    // {"status":3,"msg":"x"} yields 0, while {"msg":"x","status":3} yields 3.
                    if (tDataValueName.equals(JCP_MESSAGE)) {
                        sResponse.status = 0;
                        continue;
                    }

                    // Every matched key above ends with continue, so only unknown keys reach here;
                    // scalars need no skipping.
                    if (isSkipData) {
                        pParser.skipChildren();
                    }
                }
            }
            // Containers under unknown top-level keys are skipped whole; scalars are unaffected.
            pParser.skipChildren();
        }
        // Fields whose keys were absent keep their defaults; for example, fileInfo stays null when
        // there is no fList.
        return sResponse;
    }
}
