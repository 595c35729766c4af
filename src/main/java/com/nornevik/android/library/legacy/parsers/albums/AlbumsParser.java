/*
 * Builds an Albums result from the album-list response. The outer Albums carries ERRNO, the DATA
 * lastTime, a notice flag and a list of further Albums objects, one per entry of infoList. Each
 * infoList entry is a JSON array read by position rather than by name, so the order of its values
 * decides which setter receives them. Several text slots are Base64-decoded into strings with the
 * platform default charset. Unknown DATA fields holding arrays or objects are skipped whole so the
 * parser stays at the right depth.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.Albums;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class AlbumsParser extends AbstractParser<Albums> {

    @Override
    protected Albums parseInner(JsonParser jp) throws IOException,
            NornevikErrorException, NornevikParseException, JSONException {
        Albums album = new Albums();
        String name;
        JsonToken tempDataToken;

        // Consumes the root's opening token so that the loop below starts on the first field name;
        // a null name, as when the token is outside an object, ends the loop.
        jp.nextToken();
        while (jp.nextToken() != JsonToken.END_OBJECT) {
            name = jp.getCurrentName();
            if (name == null) {
                break;
            }
            boolean isSkipData = false;
            // 第一级
            jp.nextToken();
            if (name.equals("ERRNO")) {
                // parseInt on the text accepts either a JSON number or a quoted digit string, so 0
                // and "0" both give 0; any other text throws NumberFormatException.
                album.setErrno(Integer.parseInt(jp.getText()));
            } else if (name.equals("DATA")) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    String dataName = jp.getCurrentName(); // 第二级
                    if (dataName == null) {
                        break;
                    }
                    // Records whether the value opens a container, since only such values need
                    // skipChildren when the field is not one of the names handled below.
                    tempDataToken = jp.nextToken();
                    if (JsonToken.START_ARRAY == tempDataToken
                            || JsonToken.START_OBJECT == tempDataToken) {
                        isSkipData = true;
                    } else {
                        isSkipData = false;
                    }
                    if (dataName.equals("lastTime")) {

                        album.setAlbumsListLastTime(Long.parseLong(jp.getText()));

                    } else if (dataName.equals("notice")) {
                        // Only the exact text 1 turns the notice on; 0, true or any other value
                        // leaves it false.
                        if (jp.getText().equals("1")) {
                            album.setNotice(true);
                        } else {
                            album.setNotice(false);
                        }

                    } else if (dataName.equals("infoList")) {// 相册列表
                        ArrayList<Albums> albumsList = new ArrayList<Albums>();
                        // The current token is the infoList array's opening bracket, so each
                        // nextToken here yields either an album's own opening bracket or the
                        // closing bracket that ends the list.
                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                            int flag = 0;
                            Albums tempAlbums = new Albums();
                            // each album is a positional array of fields
                            while (jp.nextToken() != JsonToken.END_ARRAY) {
                                // flag counts positions within one album array. For [12, name, 3,
                                // ...], position 0 gives id 12 and position 2 gives picture count
                                // 3. Positions past 11 fall through the switch and are ignored,
                                // and a shorter array leaves the later fields unset.
                                switch (flag++) {
                                    case 0:
                                        tempAlbums.setAlbumsId(Long.parseLong(jp.getText()));
                                        break;
                                    case 1:
                                        tempAlbums.setAlbumsName(new String(Base64.decode(jp
                                                .getText())));
                                        break;
                                    case 2:
                                        tempAlbums.setAlbumsPicCount(Integer.parseInt(jp
                                                .getText()));
                                        break;
                                    case 3:
                                        tempAlbums.setLastTime(Long.parseLong(jp.getText()));
                                        break;
                                    case 4:
                                        tempAlbums
                                                .setPath(new String(Base64.decode(jp.getText())));
                                        break;
                                    case 5:
                                        tempAlbums.setGcid(jp.getText());
                                        break;
                                    case 6:
                                        tempAlbums.setHostId(Integer.parseInt(jp.getText()));
                                        break;
                                    case 7:
                                        tempAlbums.setShare(Integer.parseInt(jp.getText()));
                                        break;
                                    case 8:
                                        tempAlbums.setShareKey(jp.getText());
                                        break;
                                    case 9:
                                        tempAlbums.setShareTime(Long.parseLong(jp.getText()));
                                        break;
                                    case 10:
                                        tempAlbums.setDjangoId(jp.getText());
                                        break;
                                    // Position 11 is itself an array of a user id and a Base64
                                    // note. The inner loop reads it up to its own closing bracket,
                                    // so the outer position loop continues at the right token.
                                    case 11: {
                                        int flagshare = 0;
                                        while (jp.nextToken() != JsonToken.END_ARRAY) {
                                            switch (flagshare++) {
                                                case 0:
                                                    tempAlbums.setUserid(jp.getText());
                                                    break;
                                                case 1:
                                                    tempAlbums.setTv_note(new String(Base64
                                                            .decode(jp.getText())));
                                                    break;
                                            }
                                        }

                                    }
                                        break;
                                }
                            }
                            // Each album is added once its closing bracket is reached, so an album
                            // from a short array is still kept with only its leading fields set.
                            albumsList.add(tempAlbums);
                        }
                        album.setPicList(albumsList);

                    } else if (isSkipData) {
                        jp.skipChildren();
                    }
                }
            }
        }
        return album;
    }

}
