/*
 * Reads a response object whose ERRNO field holds an error code and whose DATA object holds a
 * paged photo list, and fills one AlbumPhotoList. Jackson's streaming parser is walked token by
 * token, so keys are handled in the order they arrive. The infoList value goes to a GroupParser
 * wrapping an AlbumsPictureParser, with the stream left on that list's opening bracket.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.albums.AlbumPhotoList;
import com.nornevik.lib.entity.albums.AlbumsPicture;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.parsers.GroupParser;

import java.io.IOException;

import org.json.JSONException;

public class AlbumPhotoListParser extends AbstractParser<AlbumPhotoList>{

	@Override
	protected AlbumPhotoList parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
		AlbumPhotoList sPhotoList = new AlbumPhotoList();
		// Consumes the root opening brace, so the parser must not have been advanced into the
		// response before this is called.
		parser.nextToken(); // START_OBJECT
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = parser.getCurrentName();
            if (skeyname == null) {
                break;
            }
            // 先进到下一个 Token，这样 skeyname 对应的 value 就是 parser 的 currentToken
			parser.nextToken();
			// Integer.parseInt works on the token text, so ERRNO may arrive as a number or a
			// numeric string; any other text throws NumberFormatException.
			if (skeyname.equals("ERRNO")) {
				sPhotoList.setErrno(Integer.parseInt(parser.getText())); 
			}else if(skeyname.equals("DATA")){
				// DATA is walked as an object; this loop stops on DATA's closing brace, and the
				// outer loop then reads the next top-level key.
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
		            	sPhotoList.setPicList(sGroupParser.parse(parser));
		            }else if(skeyData.equals("lastTime")){
		            	sPhotoList.setLastTime(Long.parseLong(parser.getText()));
					}else{
		                // An unknown key with an array or object value is skipped whole, so the
		                // next token read is the following key; a scalar value needs no skip
		                // because it is already the current token.
		                if (sIsSkipData) {
		                    parser.skipChildren();
		                }
		            }
				}
			}
		}
		return sPhotoList;
	}

}
