/*
 * Reads a JSON array into a Group by handing each element to the child parser, which must consume
 * exactly that element. Each item is added to the group and then announced to the
 * GroupParserMonitor listeners, so they see items while the array is still being read. Cancelling
 * through the controller listener interface stops the loop between elements.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.controller.NornevikControllerListener;
import com.nornevik.android.library.legacy.entity.Group;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;

import java.io.IOException;

public class GroupParser extends AbstractParser<Group> implements NornevikControllerListener  {

    private Parser<? extends NornevikType> mChildNodeParser;
    /**
     * Once set, it stays set, so any later parse returns an empty group.
     */
    private boolean mcancel;

    public GroupParser(Parser<? extends NornevikType> childNodeParser) {
        mChildNodeParser = childNodeParser;
    }

    @Override
    protected Group<NornevikType> parseInner(final JsonParser jsonParser) throws IOException,
            JsonParseException, NornevikErrorException, NornevikParseException {
        final Group<NornevikType> group = new Group<NornevikType>();
        // The caller must leave the parser on the array's START_ARRAY, so each nextToken here
        // lands on an element start; after a cancel, the items parsed so far are returned.
        while (jsonParser.nextToken() != JsonToken.END_ARRAY && !mcancel) {
            NornevikType sNornevikType = mChildNodeParser.parse(jsonParser);
            group.add(sNornevikType);
            GroupParserMonitor.getInstance().notification(sNornevikType);
        }
        return group;
    }


    @Override
    public void cancel(boolean cancel) {
        mcancel = true;
    }
}
