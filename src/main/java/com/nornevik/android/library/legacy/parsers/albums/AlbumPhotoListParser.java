/*
 * Reads an album's photo list response from a streaming Jackson parser into an AlbumPhotoList. The
 * top-level ERRNO becomes the error code. Inside the DATA object, the infoList value is handed to
 * a GroupParser that wraps AlbumsPictureParser, and lastTime is kept as a long. Other DATA fields
 * are passed over, and any nested array or object among them is skipped whole so the field loop
 * stays aligned.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.AlbumPhotoList;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.parsers.GroupParser;

import java.io.IOException;

import org.json.JSONException;

public class AlbumPhotoListParser extends AbstractParser<AlbumPhotoList> {

    @Override
    protected AlbumPhotoList parseInner(JsonParser jp) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        AlbumPhotoList photoList = new AlbumPhotoList();
        // Consumes the root's opening brace, when the parser starts before the document, so the
        // loop's nextToken lands on the first field name.
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if (name == null) {
                break;
            }
            boolean isSkipData = false;
            JsonToken tempDataToken;
            jp.nextToken();
            if (name.equals("ERRNO")) {
                photoList.setErrno(Integer.parseInt(jp.getText()));

            } else if (name.equals("DATA")) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String dataName = jp.getCurrentName();
                    if (dataName == null) {
                        break;
                    }
                    // Moves onto the value. An unrecognised array or object must be skipped, but a
                    // scalar needs nothing more because it is already the current token.
                    tempDataToken = jp.nextToken();
                    if (JsonToken.START_ARRAY == tempDataToken || JsonToken.START_OBJECT == tempDataToken) {
                        isSkipData = true;
                    } else {
                        isSkipData = false;
                    }
                    if (dataName.equals("infoList")) {
                        GroupParser groupParser = new GroupParser(new AlbumsPictureParser());
                        // The current token is the infoList value when GroupParser receives it,
                        // along with a fresh AlbumsPictureParser for its entries.
                        photoList.setPicList(groupParser.parse(jp));

                    } else if (dataName.equals("lastTime")) {
                        photoList.setLastTime(Long.parseLong(jp.getText()));

                    } else if (isSkipData) {
                        jp.skipChildren();
                    }
                }
            }
        }
        return photoList;
    }

}
