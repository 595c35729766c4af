/*
 * Reads one picture from a JSON array whose values are matched by position: path, size, time,
 * gcid, host id, display time, exif type, django id and photo id. The parser is expected to sit on
 * the array's opening bracket when called, and it returns on reaching the matching closing
 * bracket. AlbumPhotoListParser and PhotoStreamParser hand it to GroupParser for their infoList
 * values.
 */
package com.nornevik.android.library.legacy.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.legacy.entity.albums.AlbumsPicture;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;
import com.nornevik.android.library.legacy.parsers.AbstractParser;
import com.nornevik.android.library.legacy.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class AlbumsPictureParser extends AbstractParser<AlbumsPicture> {

    @Override
    protected AlbumsPicture parseInner(JsonParser jp) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
        AlbumsPicture pic = new AlbumsPicture();
        int flag = 0;
        while (jp.nextToken() != JsonToken.END_ARRAY) {
            // flag++ picks the slot and then advances, so the first value lands in case 0; any
            // value past position 8 is ignored.
            switch (flag++) {
                case 0:
                    // The path arrives Base64-encoded and is turned into text with the platform
                    // default charset.
                    pic.setPath(new String(Base64.decode(jp.getText(), Base64.DEFAULT)));
                    break;
                case 1:
                    pic.setPicSize(Long.parseLong(jp.getText()));
                    break;
                case 2:
                    pic.setLastTime(Long.parseLong(jp.getText()));
                    break;
                case 3:
                    pic.setGcid(jp.getText());
                    break;
                case 4:
                    pic.setHostId(Integer.parseInt(jp.getText()));
                    break;
                case 5:
                    pic.setDisplayTime(jp.getText());
                    break;
                case 6:
                    pic.setExifType(Integer.parseInt(jp.getText()));
                    break;
                case 7:
                    pic.setDjangoId(jp.getText());
                    break;
                case 8:
                    pic.setPhotoId(jp.getText());
                    break;
            }
        }
        return pic;
    }

}
