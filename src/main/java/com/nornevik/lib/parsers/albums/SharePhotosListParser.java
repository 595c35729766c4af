/*
 * Reads a shared-album response whose DATA object gives a forbidden state, album id, share key and
 * cover picture, and fills one SharePhotosList together with the ERRNO code. Simple keys map
 * straight to setters, while coverInfo is a positional array turned into a CoverInfo. Any DATA key
 * not handled is skipped, with arrays and objects skipped whole, so the key loop stays aligned.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.albums.CoverInfo;
import com.nornevik.lib.entity.albums.SharePhotosList;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.util.Base64;

import java.io.IOException;

import org.json.JSONException;

public class SharePhotosListParser extends AbstractParser<SharePhotosList>{

	@Override
	protected SharePhotosList parseInner(JsonParser jsonParser) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
		SharePhotosList sSharePhotoList = new SharePhotosList();
		// Consumes the root opening brace so that the first loop step lands on the first top-level
		// field name.
		jsonParser.nextToken(); // START_OBJECT
		while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = jsonParser.getCurrentName();
            if (skeyname == null) {
                break;
            }
            // 先进到下一个 Token，这样 skeyname 对应的 value 就是 parser 的 currentToken
			jsonParser.nextToken();
			if (skeyname.equals("ERRNO")) {
				sSharePhotoList.setErrno(Integer.parseInt(jsonParser.getText())); 
			}else if(skeyname.equals("DATA")){
				while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
					String skeyData = jsonParser.getCurrentName();
		            if (skeyData == null) {
		                break;
		            }
		            boolean sIsSkipData = false;
		            // Moves onto the value, and this token's type decides below whether an unknown
		            // value must be skipped as a container.
		            JsonToken stempDataToken = jsonParser.nextToken();
		            if (JsonToken.START_ARRAY == stempDataToken || JsonToken.START_OBJECT == stempDataToken) {
		                sIsSkipData = true;
		            }
		            
		            // forbiddenType and forbiddenTime are parsed from token text, so a non-numeric
		            // value throws NumberFormatException.
		            if(skeyData.equals("forbiddenType")){
		            	sSharePhotoList.setForbiddenType(Integer.parseInt(jsonParser.getText()));
		            }else if(skeyData.equals("forbiddenTime")){
		            	sSharePhotoList.setForbiddenTime(Long.parseLong(jsonParser.getText()));
		            }else if(skeyData.equals("albumId")){
		            	// albumId and shareKey are kept as raw text with no decoding.
		            	sSharePhotoList.setAlbumId(jsonParser.getText());
		            }else if(skeyData.equals("shareKey")){
		            	sSharePhotoList.setShareKey(jsonParser.getText());
		            }else if(skeyData.equals("coverInfo")){
		            	// coverInfo is assumed to be an array such as [path, 1024, time, gcid,
		            	// host, id]; the counter maps 1024 at index 1 to the size.
		            	int flag = 0;
		            	CoverInfo sCoverInfo = new CoverInfo();
		            	while(jsonParser.nextToken() != JsonToken.END_ARRAY){
		            		switch(flag++){
		            			case 0:
		            				// Only the path is Base64 encoded; it is decoded into a String
		            				// with the platform default charset.
		            				sCoverInfo.setPath(new String(Base64.decode(jsonParser.getText(), 0)));
		                    	    break;
		            			case 1:
		            				sCoverInfo.setSize(Long.parseLong(jsonParser.getText()));
		            				break;
		            			case 2:
		            				sCoverInfo.setTime(Long.parseLong(jsonParser.getText()));
		            				break;
		            			case 3:
		            				sCoverInfo.setGcid(jsonParser.getText());
		            				break;
		            			case 4:
		            				// Values after index 5 leave the switch unmatched and are
		            				// ignored.
		            				sCoverInfo.setHostid(Integer.parseInt(jsonParser.getText()));
		            				break;
		            			case 5:
		            				sCoverInfo.setDjangoid(jsonParser.getText());
		            				break;
		            		}
		            	}
		            	// The cover is stored even when the array was short, so fields not present
		            	// keep CoverInfo's initial values.
		            	sSharePhotoList.setCoverInfo(sCoverInfo);
		            }else{
		                // skipChildren leaves the parser on the matching closing token, ready for
		                // the next key.
		                if (sIsSkipData) {
		                	jsonParser.skipChildren();
		                }
		            }
				}
			}
		}
		return sSharePhotoList;
	}

}
