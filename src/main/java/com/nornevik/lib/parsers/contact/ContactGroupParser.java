/*
 * Turns a server reply about contact sync into one ContactGroup by walking Jackson's token stream
 * by hand. A top-level ERRNO gives the reply's error code, and a DATA object holds three counts
 * plus two arrays of contact entries. comRetList entries are positional [serverId, errno] arrays.
 * upInfos entries are [serverId, opType, info] arrays, where info is handed to ContactPareser to
 * fill the same Contact. Every entry from either array becomes one Contact, appended to the group
 * in the order read.
 */
package com.nornevik.lib.parsers.contact;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.cloud.log.Log;
import com.nornevik.lib.entity.contact.Contact;
import com.nornevik.lib.entity.contact.ContactGroup;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

/**
 *
 * <p>联系人列表解析，包括提交结果和更新信息</p>
 *
 */
public class ContactGroupParser extends AbstractParser<ContactGroup> {

    @Override
    protected ContactGroup parseInner(JsonParser jp) throws IOException,
            NornevikErrorException, NornevikParseException {
        ContactGroup sContactGroup = new ContactGroup();

        String fieldName;
        // Each pass reads a field name, and the matching branch calls nextToken once to step onto
        // that field's value.
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            fieldName = jp.getText();
            if (fieldName.equals("ERRNO")) {// ERRNO
                jp.nextToken();
                // parseInt works on a number token or a numeric string (for example "0" gives 0);
                // any other text throws NumberFormatException out of the parser.
                sContactGroup.setErrno(Integer.parseInt(jp.getText()));

            } else if (fieldName.equals("DATA")) {
                // Steps from the DATA name onto its START_OBJECT, so the inner loop's first
                // nextToken lands on a field name and the loop stops at DATA's own END_OBJECT.
                jp.nextToken();
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    fieldName = jp.getText();
                    if (fieldName.equals("num")) {
                        jp.nextToken();
                        sContactGroup.setUpdateCount(Integer.parseInt(jp.getText()));
                    }else if(fieldName.equals("total")){
                        jp.nextToken();
                        sContactGroup.setContactCount(Integer.parseInt(jp.getText()));
                    } else if (fieldName.equals("conVer")) {
                        jp.nextToken();
                        sContactGroup.setServerVersion(Integer.parseInt(jp.getText()));
                    } else if (fieldName.equals("comRetList")) {
                        // Called with the parser still on the field name; the helper advances onto
                        // the array itself.
                        parseContactForCommit(jp, sContactGroup);
                    } else if (fieldName.equals("upInfos")) {
                        parseContactForUpdate(jp, sContactGroup);
                    }
                }
            }
        }

        return sContactGroup;
    }

    private void parseContactForCommit(JsonParser jp, ContactGroup sContactGroup) throws JsonParseException, IOException {
        // Moves from the field name to the outer START_ARRAY; each pass of the loop below then
        // consumes one entry's START_ARRAY.
        jp.nextToken();// comRetList

        while (jp.nextToken() != JsonToken.END_ARRAY) {
            Contact sContact = new Contact();
            // i is the element's position inside one entry, so [123, 0] gives serverId 123 and
            // errno 0; any further elements are read and ignored.
            int i = 0;
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                switch (i++) {
                    case 0://serverId
                        sContact.setServerId(Long.parseLong(jp.getText()));
                        break;
                    case 1://errno
                        sContact.setErrno(Integer.parseInt(jp.getText()));
                        break;
                }
            }
            // toJson can throw JSONException; catching it here means a logging failure never stops
            // the contact from being added.
            try {
                Log.debug("parseContactForUpdate",sContact.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sContactGroup.add(sContact);
        }
    }

    private void parseContactForUpdate(JsonParser jp, ContactGroup sContactGroup) throws JsonParseException, IOException, NornevikParseException, NornevikErrorException {
        jp.nextToken();// upInfos
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            Contact sContact = new Contact();
            // Same positional scheme as the commit list, with a third slot holding the detail
            // object.
            int i = 0;
            while (jp.nextToken() != JsonToken.END_ARRAY) {
                switch (i++) {
                    case 0://serverId
                        sContact.setServerId(Long.parseLong(jp.getText()));
                        break;
                    case 1://optype
                        sContact.setOpType(Integer.parseInt(jp.getText()));
                        break;
                    case 2://info
                        // ContactPareser's parseInner writes into the Contact given to its
                        // constructor, so serverId and opType set above stay on the object that is
                        // added below.
                        new ContactPareser(sContact).parse(jp);
                        break;
                    default:
                        break;
                }
            }
            try {
                Log.debug("parseContactForUpdate",sContact.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sContactGroup.add(sContact);
        }
    }
}
