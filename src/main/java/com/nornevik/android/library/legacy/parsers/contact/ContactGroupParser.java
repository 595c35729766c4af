/*
 * Reads a contact sync response from a streaming JSON parser into one ContactGroup. parseInner
 * walks the top-level object. It takes an error number from ERRNO and, inside DATA, three counters
 * and two arrays. The arrays go to parseContactForCommit and parseContactForUpdate, and each adds
 * one Contact per positional entry to the same group. The update path hands the third element of
 * each entry to ContactPareser, which fills that Contact from its encoded fields.
 */
package com.nornevik.android.library.legacy.parsers.contact;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.contact.Contact;
import com.nornevik.android.library.legacy.entity.contact.ContactGroup;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.cloud.log.Log;

import java.io.IOException;

import org.json.JSONException;

public class ContactGroupParser extends AbstractParser<ContactGroup> {
    @Override
    protected ContactGroup parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException {
        ContactGroup sContactGroup = new ContactGroup();
        // Each pass reads the next token as a field name, and the loop ends at the closing brace
        // of the outer object, so the caller must leave the stream on that object's opening brace.
        while (parser.nextToken() != JsonToken.END_OBJECT) {

            String name = parser.getText();

            if (name.equals("ERRNO")) {
                parser.nextToken();
                // getText returns the number's text whether it came as a JSON number or a string;
                // text that is not an integer makes parseInt throw NumberFormatException.
                sContactGroup.setErrno(Integer.parseInt(parser.getText()));
            } else if (name.equals("DATA")) {
                parser.nextToken(); // {
                // Runs until DATA's closing brace; only the five names below cause the stream to
                // be moved on to a value or into an array.
                while (parser.nextToken() != JsonToken.END_OBJECT) {
                    name = parser.getText();
                    if (name.equals("num")) {
                        parser.nextToken();
                        sContactGroup.setUpdateCount(Integer.parseInt(parser.getText()));
                    } else if (name.equals("total")) {
                        parser.nextToken();
                        sContactGroup.setContactCount(Integer.parseInt(parser.getText()));
                    } else if (name.equals("conVer")) {
                        parser.nextToken();
                        sContactGroup.setServerVersion(Integer.parseInt(parser.getText()));
                    } else if (name.equals("comRetList")) {
                        parseContactForCommit(parser, sContactGroup);
                    } else if (name.equals("upInfos")) {
                        parseContactForUpdate(parser, sContactGroup);
                    }
                }

            }
        }
        return sContactGroup;
    }


    private void parseContactForCommit(JsonParser parser, ContactGroup sContactGroup) throws JsonParseException, IOException {
        // Moves from the field name onto the array's opening bracket, so each token the outer loop
        // reads is either an entry's opening bracket or the list's closing one.
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            Contact sContact = new Contact();
            int i = 0;
            // each entry is a positional array: [serverId, errno]
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                // The element's position alone picks the field: [1234, 0] gives server id 1234 and
                // errno 0. Elements past index 1 are read but ignored, and a shorter entry leaves
                // the remaining fields unset.
                switch (i++) {
                    case 0:
                        sContact.setServerId(Long.parseLong(parser.getText()));
                        break;
                    case 1:
                        sContact.setErrno(Integer.parseInt(parser.getText()));
                        break;
                }
            }
            try {
                Log.debug("parseContactForUpdate", sContact.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The contact is added even when its entry was empty, so the group gets one Contact
            // per entry.
            sContactGroup.add(sContact);
        }
    }

    private void parseContactForUpdate(JsonParser parser, ContactGroup sContactGroup)
            throws JsonParseException, IOException, NornevikParseException, NornevikErrorException {
        parser.nextToken();
        while (parser.nextToken() != JsonToken.END_ARRAY) {
            Contact sContact = new Contact();
            int i = 0;
            // each entry is a positional array: [serverId, opType, vCard object]
            while (parser.nextToken() != JsonToken.END_ARRAY) {
                switch (i++) {
                    case 0:
                        sContact.setServerId(Long.parseLong(parser.getText()));
                        break;
                    case 1:
                        // Position 1 is the operation type, parsed from its text like the counters
                        // above.
                        sContact.setOpType(Integer.parseInt(parser.getText()));
                        break;
                    case 2:
                        // A ContactPareser bound to this same Contact reads the object; its loop
                        // stops at the object's closing brace, so the next token here is the
                        // entry's closing bracket.
                        new ContactPareser(sContact).parse(parser);
                        break;
                }
            }
            try {
                Log.debug("parseContactForUpdate", sContact.toJson().toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            sContactGroup.add(sContact);
        }
    }
}
