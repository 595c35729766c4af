/*
 * Turns one picture entry, a JSON array of positional values, into an AlbumsPicture. The caller
 * must leave the parser on that array's opening bracket, since reading starts with the first
 * value; on return the parser sits on the closing bracket.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.albums.AlbumsPicture;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class AlbumsPictureParser extends AbstractParser<AlbumsPicture>{

	@Override
	protected AlbumsPicture parseInner(JsonParser jsonParser) throws IOException, NornevikErrorException,
			NornevikParseException, JSONException {
		AlbumsPicture sPic = new AlbumsPicture();
		// Counts positions: in [path, 2048, time, ...] index 0 is the Base64 path and 2048 becomes
		// the size.
		int flag = 0;
		while(jsonParser.nextToken() != JsonToken.END_ARRAY){
			switch(flag++){
    			case 0:
    				// Values after index 8 leave the switch unmatched and are ignored.
    				sPic.setPath(new String(Base64.decode(jsonParser.getText(), 0)));
    				break;
    			case 1:
    				sPic.setPicSize(Long.parseLong(jsonParser.getText()));
    				break;
    			case 2:
    				sPic.setLastTime(Long.parseLong(jsonParser.getText()));
    				break;
    			case 3:
    				sPic.setGcid(jsonParser.getText());
    				break;
    			case 4:
    				sPic.setHostId(Integer.parseInt(jsonParser.getText()));
    				break;
    			case 5:
    				sPic.setDisplayTime(jsonParser.getText());
    				break;
    			case 6:
    				sPic.setExifType(Integer.parseInt(jsonParser.getText()));
    				break;
    			case 7:
    				sPic.setDjangoId(jsonParser.getText());
    				break;
    			case 8:
    				sPic.setPhotoId(jsonParser.getText());
    				break;
			}
		}
		return sPic;
	}

}
