/*
 * Parses a photo stream response into a PhotoStream. It takes ERRNO from the top level and, from
 * DATA, the infoList pictures via GroupParser and AlbumsPictureParser, plus lastTime and
 * totalSize. The exif field is not stored on the result; it is written to the user info held by
 * the app-wide NornevikAppRuntime, so parsing a response changes shared state as a side effect.
 * Unknown DATA fields holding arrays or objects are skipped whole.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.PhotoStream;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.parsers.GroupParser;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

import java.io.IOException;

import org.json.JSONException;

public class PhotoStreamParser extends AbstractParser<PhotoStream> {

    @Override
    protected PhotoStream parseInner(JsonParser jp) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        PhotoStream photoStream = new PhotoStream();
        // Consumes the root's opening token so the loop's first nextToken reaches a field name.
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
                photoStream.setErrno(Integer.parseInt(jp.getText()));

            } else if (name.equals("DATA")) {

                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String dataName = jp.getCurrentName();
                    if (dataName == null) {
                        break;
                    }
                    // The value token is read here so that both the named branches and the skip
                    // decision see the same token.
                    tempDataToken = jp.nextToken();
                    if (JsonToken.START_ARRAY == tempDataToken || JsonToken.START_OBJECT == tempDataToken) {
                        isSkipData = true;
                    } else {
                        isSkipData = false;
                    }
                    if (dataName.equals("infoList")) {
                        GroupParser groupParser = new GroupParser(new AlbumsPictureParser());
                        photoStream.setPicList(groupParser.parse(jp));

                    } else if (dataName.equals("lastTime")) {
                        photoStream.setLastTime(Long.parseLong(jp.getText()));

                    } else if (dataName.equals("totalSize")) {
                        // totalSize is stored as the picture count, parsed as a long.
                        photoStream.setPicCount(Long.parseLong(jp.getText()));

                    } else if (dataName.equals("exif")) {
                        // Exif text 1 marks the album as readying; any other text clears it on the
                        // shared user info.
                        NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().setAlbumReadying(jp.getText().equals("1"));

                    } else if (isSkipData) {
                        jp.skipChildren();
                    }
                }
            }
        }
        return photoStream;
    }

}
