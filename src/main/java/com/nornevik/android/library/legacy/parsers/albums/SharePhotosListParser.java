/*
 * Parses a shared-album response into a SharePhotosList. From the top level it takes ERRNO, and
 * from the DATA object it takes the forbidden type and time, album id, share key and a cover
 * picture. The cover arrives as a positional array and is read into a CoverInfo in the order path,
 * size, time, gcid, host id and django id. Unknown DATA values that are arrays or objects are
 * skipped whole to keep the parser aligned.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.CoverInfo;
import com.nornevik.android.library.legacy.entity.albums.SharePhotosList;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class SharePhotosListParser extends AbstractParser<SharePhotosList> {

    @Override
    protected SharePhotosList parseInner(JsonParser jp) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        SharePhotosList sharePhotoList = new SharePhotosList();
        // Consumes the root's opening token. The loop then walks top-level field names until the
        // root's closing brace or a null name.
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            String name = jp.getCurrentName();
            if (name == null) {
                break;
            }
            boolean isSkipData = false;
            JsonToken tempDataToken;
            // Moves from the field name onto its value, which every branch below reads as the
            // current token.
            jp.nextToken();
            if (name.equals("ERRNO")) {
                sharePhotoList.setErrno(Integer.parseInt(jp.getText()));

            } else if (name.equals("DATA")) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String dataName = jp.getCurrentName();
                    if (dataName == null) {
                        break;
                    }
                    // Keeps the value token so an unhandled array or object can be skipped; a
                    // scalar needs no skip since it is already consumed.
                    tempDataToken = jp.nextToken();
                    if (JsonToken.START_ARRAY == tempDataToken || JsonToken.START_OBJECT == tempDataToken) {
                        isSkipData = true;
                    } else {
                        isSkipData = false;
                    }
                    if (dataName.equals("forbiddenType")) {
                        // forbiddenType goes through parseInt and forbiddenTime through parseLong,
                        // so both accept numeric or quoted digit text and throw
                        // NumberFormatException otherwise.
                        sharePhotoList.setForbiddenType(Integer.parseInt(jp.getText()));

                    } else if (dataName.equals("forbiddenTime")) {
                        sharePhotoList.setForbiddenTime(Long.parseLong(jp.getText()));

                    } else if (dataName.equals("albumId")) {
                        sharePhotoList.setAlbumId(jp.getText());

                    } else if (dataName.equals("shareKey")) {
                        sharePhotoList.setShareKey(jp.getText());

                    } else if (dataName.equals("coverInfo")) {
                        // coverInfo is expected to be an array, with flag counting positions. For
                        // a six-value array, positions 0 to 5 fill path, size, time, gcid, host id
                        // and django id, and any seventh value is ignored.
                        int flag = 0;
                        CoverInfo coverInfo = new CoverInfo();
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            switch (flag++) {
                                case 0:
                                    // The cover path is Base64 text decoded to a string with the
                                    // platform default charset.
                                    coverInfo.setPath(new String(Base64.decode(jp.getText(), Base64.DEFAULT)));
                                    break;
                                case 1:
                                    coverInfo.setSize(Long.parseLong(jp.getText()));
                                    break;
                                case 2:
                                    coverInfo.setTime(Long.parseLong(jp.getText()));
                                    break;
                                case 3:
                                    coverInfo.setGcid(jp.getText());
                                    break;
                                case 4:
                                    coverInfo.setHostid(Integer.parseInt(jp.getText()));
                                    break;
                                case 5:
                                    coverInfo.setDjangoid(jp.getText());
                                    break;
                            }
                        }
                        sharePhotoList.setCoverInfo(coverInfo);

                    } else if (isSkipData) {
                        jp.skipChildren();
                    }
                }
            }
        }
        return sharePhotoList;
    }

}
