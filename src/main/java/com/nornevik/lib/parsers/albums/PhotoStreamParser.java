/*
 * Reads a photo-stream response with an ERRNO code and a DATA object and fills one PhotoStream
 * with pictures, the last time and a picture total. Pictures in infoList go through a GroupParser
 * wrapping AlbumsPictureParser. The exif field is not stored on the result; it updates the shared
 * user info held by the AppInitializer instance, so parsing changes app state beyond the returned
 * object.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.AppInitializer;
import com.nornevik.lib.entity.albums.AlbumsPicture;
import com.nornevik.lib.entity.albums.PhotoStream;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.parsers.GroupParser;

import java.io.IOException;

import org.json.JSONException;

public class PhotoStreamParser extends AbstractParser<PhotoStream>{

	@Override
	protected PhotoStream parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException,
			JSONException {
		PhotoStream sPhotoStream = new PhotoStream();
		// The root opening brace is consumed first; every later key check relies on the parser
		// then landing on field names.
		parser.nextToken(); // START_OBJECT
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = parser.getCurrentName();
            if (skeyname == null) {
                break;
            }
            // 先进到下一个 Token，这样 skeyname 对应的 value 就是 parser 的 currentToken
			parser.nextToken();
			if (skeyname.equals("ERRNO")) {
				sPhotoStream.setErrno(Integer.parseInt(parser.getText())); 
			}else if(skeyname.equals("DATA")){
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String skeyData = parser.getCurrentName();
		            if (skeyData == null) {
		                break;
		            }
		            boolean sIsSkipData = false;
		            JsonToken stempDataToken = parser.nextToken();
		            if (JsonToken.START_ARRAY == stempDataToken || JsonToken.START_OBJECT == stempDataToken) {
		                sIsSkipData = true;
		            }
		            if(skeyData.equals("infoList")){
		            	GroupParser<AlbumsPicture> sGroupParser = new GroupParser<AlbumsPicture>(new AlbumsPictureParser());
		            	// The parser is handed over on infoList's opening bracket, and the DATA
		            	// loop continues from wherever that call leaves it.
		            	sPhotoStream.setPicList(sGroupParser.parse(parser));
		            }else if(skeyData.equals("lastTime")){
		            	sPhotoStream.setLastTime(Long.parseLong(parser.getText()));
		            }else if(skeyData.equals("totalSize")){
		            	// totalSize is read as a long into the picture count.
		            	sPhotoStream.setPicCount(Long.parseLong(parser.getText()));
		            }else if(skeyData.equals("exif")){
		            	// Exactly the text "1" sets the album-readying flag true; any other value
		            	// sets it false, so a missing exif key leaves the earlier setting
		            	// untouched.
		            	AppInitializer.getInstance().getUserInfoPreference().getUserInfo().setAlbumReadying(parser.getText().equals("1"));
		            }else{
		                // Unmatched container values are skipped whole; unmatched scalars need no
		                // action.
		                if (sIsSkipData) {
		                    parser.skipChildren();
		                }
		            }
				}
			}
			
		}
		return sPhotoStream;
	}

}
