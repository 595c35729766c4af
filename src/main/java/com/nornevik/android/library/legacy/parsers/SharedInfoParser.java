/*
 * Reads shared-item responses in three layouts chosen by mType. SHARED_INFO, the default, reads
 * the root object, taking ERRNO and, under DATA, the sharedlist and expressList arrays. Each array
 * is read by a GroupParser wrapped around a new SharedInfoParser set to SHARED_LIST or
 * SHARED_EXPRESSLIST. Those two layouts read one array element object each, starting on its
 * START_OBJECT where GroupParser leaves it, so only parseInfo advances once before its key loop.
 * Every layout fills a SharedInfo.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.SharedInfo;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

public class SharedInfoParser extends AbstractParser<SharedInfo>{

    public static final int SHARED_INFO = 0;
    public static final int SHARED_LIST = 1;
    public static final int SHARED_EXPRESSLIST = 2;
    /**
     * Keys under DATA that select nested list parsing; every other DATA key is skipped.
     */
    private static final String JCP_SHAREDLIST = "sharedlist";
    private static final String JCP_EXPRESSLIST = "expressList";

    public SharedInfoParser() {
        mType = SHARED_INFO;
    }

    @Override
    protected SharedInfo parseInner(final JsonParser jsonParser) throws IOException,
            NornevikErrorException, NornevikParseException {
        SharedInfo sInfo = null;
        // An mType outside the three constants matches no case and returns null.
        switch (mType) {
            case SHARED_INFO:
                sInfo = parseInfo(jsonParser);
                break;
            case SHARED_LIST:
                sInfo = parseList(jsonParser);
                break;
            case SHARED_EXPRESSLIST:
                sInfo = parseExpressList(jsonParser);
                break;
        }
        return sInfo;
    }

    private SharedInfo parseInfo(final JsonParser jsonParser) throws JsonParseException,
            IOException, NornevikParseException, NornevikErrorException {
        SharedInfo sSharedInfo = new SharedInfo();
        // Moves from before the first token onto the root START_OBJECT.
        jsonParser.nextToken();
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String skeyname = jsonParser.getCurrentName();
            // A token with no field name ends the loop and returns what was read so far.
            if (skeyname == null)
                break;
            jsonParser.nextToken();
            if (skeyname.equals("ERRNO")) {
                sSharedInfo.setErrno(Integer.parseInt(jsonParser.getText()));
            } else if (skeyname.equals("DATA")) {
                while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
                    String skeyData = jsonParser.getCurrentName();
                    if (skeyData == null)
                        break;
                    JsonToken stempDataToken = jsonParser.nextToken();
                    boolean sIsSkipData = false;
                    if (JsonToken.START_ARRAY == stempDataToken
                            || JsonToken.START_OBJECT == stempDataToken) {
                        sIsSkipData = true;
                    }
                    if (skeyData.equals(JCP_SHAREDLIST)) {
                        // A fresh parser for each list keeps this instance's mType at SHARED_INFO;
                        // the group's items become the SharedInfo's shared list.
                        SharedInfoParser sSharedInfoParser = new SharedInfoParser();
                        sSharedInfoParser.setType(SHARED_LIST);
                        GroupParser sGroupParser = new GroupParser(sSharedInfoParser);
                        sSharedInfo.setSharedInfo(sGroupParser.parse(jsonParser));
                    } else if (skeyData.equals(JCP_EXPRESSLIST)) {
                        // Same as sharedlist, but the entries use the express layout and the group
                        // goes to setSharedFileInfo.
                        SharedInfoParser sSharedInfoParser = new SharedInfoParser();
                        sSharedInfoParser.setType(SHARED_EXPRESSLIST);
                        GroupParser sGroupParser = new GroupParser(sSharedInfoParser);
                        sSharedInfo.setSharedFileInfo(sGroupParser.parse(jsonParser));
                    } else {
                        // Container values under other keys are skipped whole; scalar values were
                        // already consumed by the nextToken above.
                        if (sIsSkipData) {
                            jsonParser.skipChildren();
                        }
                    }
                }
            }
        }
        return sSharedInfo;
    }

    private SharedInfo parseExpressList(final JsonParser jsonParser) throws JsonParseException, IOException {
        SharedInfo sSharedInfo = new SharedInfo();
        // The express layout reuses the sharedlist setters under other key names: name goes to
        // server path, xpid to nsid, deliverer to invite name, time to create time and size to
        // invite count; receiver appears only here.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String skeylist = jsonParser.getCurrentName();
            if (skeylist == null)
                break;
            jsonParser.nextToken();
            if (skeylist.equals("name")) {
                // name and deliverer are decoded with the Base64 utility into Strings using the
                // platform charset.
                sSharedInfo.setServerPath(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)));
            } else if (skeylist.equals("xpid")) {
                sSharedInfo.setnsid(jsonParser.getText());
            } else if (skeylist.equals("deliverer")) {
                sSharedInfo.setInviteName(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)));
            }else if (skeylist.equals("receiver")) {
                sSharedInfo.setReceiver(jsonParser.getText());
            } else if (skeylist.equals("time")) {
                // time and size must be numeric text, otherwise NumberFormatException leaves parse
                // unwrapped.
                sSharedInfo.setcreateTime(Long.parseLong(jsonParser.getText()));
            } else if (skeylist.equals("size")) {
                sSharedInfo.setInviteNum(Integer.parseInt(jsonParser.getText()));
            }
        }
        return sSharedInfo;
    }

    private SharedInfo parseList(final JsonParser jsonParser) throws JsonParseException, IOException {
        SharedInfo sSharedInfo = new SharedInfo();
        // Stops on the element's END_OBJECT, which GroupParser needs so that its next token is
        // either the following element or the array's end.
        while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
            String skeylist = jsonParser.getCurrentName();
            if (skeylist == null)
                break;
            jsonParser.nextToken();
            // Unrecognised keys are ignored; serverpath and invitename are decoded like the
            // express fields.
            if (skeylist.equals("serverpath")) {
                sSharedInfo.setServerPath(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)));
            } else if (skeylist.equals("nsid")) {
                sSharedInfo.setnsid(jsonParser.getText());
            } else if (skeylist.equals("invitename")) {
                sSharedInfo.setInviteName(new String(Base64.decode(jsonParser.getText(), Base64.DEFAULT)));
            } else if (skeylist.equals("createtime")) {
                sSharedInfo.setcreateTime(Long.parseLong(jsonParser.getText()));
            } else if (skeylist.equals("invitenum")) {
                sSharedInfo.setInviteNum(Integer.parseInt(jsonParser.getText()));
            }
        }
        return sSharedInfo;
    }
}
