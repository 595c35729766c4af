/*
 * Reads the user's album list from a response object with an ERRNO code and a DATA object, and
 * returns it as one Albums instance. DATA's lastTime and notice fields go on that instance, and
 * each infoList entry becomes a further Albums instance gathered into its picture list. Entries
 * are fixed-order arrays, so a value's meaning comes only from its position, counted by a switch
 * index.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.albums.Albums;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * @brief 用户相册列表
 */
public class AlbumsParser extends AbstractParser<Albums>{

	@Override
	protected Albums parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException,
			JSONException {
		Albums sAlbum = new Albums();
		// Consumes the root opening brace; each loop below then moves onto a field name, then onto
		// that field's value.
		parser.nextToken(); // START_OBJECT
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = parser.getCurrentName();
            if (skeyname == null) {
                break;
            }
            // 先进到下一个 Token，这样 skeyname 对应的 value 就是 parser 的 currentToken
			parser.nextToken();
			if (skeyname.equals("ERRNO")) {
				sAlbum.setErrno(Integer.parseInt(parser.getText())); 
			}else if(skeyname.equals("DATA")){
				while (parser.nextToken() != JsonToken.END_OBJECT) {
					String skeyData = parser.getCurrentName();
		            if (skeyData == null) {
		                break;
		            }
		            boolean sIsSkipData = false;
		            JsonToken stempDataToken = parser.nextToken();
		            // Only containers need skipping later: after skipChildren the parser sits on
		            // the matching closing token, which keeps the DATA loop aligned on keys.
		            if (JsonToken.START_ARRAY == stempDataToken || JsonToken.START_OBJECT == stempDataToken) {
		                sIsSkipData = true;
		            }
		            if(skeyData.equals("lastTime")){
		            	sAlbum.setAlbumsListLastTime(Long.parseLong(parser.getText()));
		            }else if(skeyData.equals("notice")){
		            	// The token text is compared, so both a numeric 1 and the string "1" mean
		            	// true; anything else, such as "0" or "true", means false.
		            	sAlbum.setNotice(parser.getText().equals("1"));
		            }else if(skeyData.equals("infoList")){
		            	// infoList is an array of arrays, one per album, for example [12, name, 3,
		            	// time, path, gcid, host, share, key, shareTime, id, [user, note]].
		            	ArrayList<Albums> sAlbumsList = new ArrayList<Albums>();
		            	int flag;
		            	while(parser.nextToken() != JsonToken.END_ARRAY){
		            		// The position counter restarts for every album, so in the example
		            		// above 12 becomes the album id (index 0) and 3 the picture count
		            		// (index 2).
		            		flag = 0;
		            		Albums sTempAlbums = new Albums();
		            		// Each scalar inside one album array advances the counter by one;
		            		// scalars past index 11 fall through the switch without effect.
		            		while(parser.nextToken() != JsonToken.END_ARRAY){
		            			switch(flag++){
			            			case 0:
			            				sTempAlbums.setAlbumsId(Long.parseLong(parser.getText()));
			            				break;
			            			case 1:
			            				// The decoded bytes become a String with the platform
			            				// default charset.
			            				sTempAlbums.setAlbumsName(new String(Base64.decode(parser.getText())));
			            				break;
			            			case 2:
			            				sTempAlbums.setAlbumsPicCount(Integer.parseInt(parser.getText()));
			            				break;
			            			case 3:
			            				sTempAlbums.setLastTime(Long.parseLong(parser.getText()));
			            				break;
			            			case 4:
			            				sTempAlbums.setPath(new String(Base64.decode(parser.getText())));
			            				break;
			            			case 5:
			            				sTempAlbums.setGcid(parser.getText());
			            				break;
			            			case 6:
			            				sTempAlbums.setHostId(Integer.parseInt(parser.getText()));
			            				break;
			            			case 7:
			            				sTempAlbums.setShare(Integer.parseInt(parser.getText()));
			            				break;
			            			case 8:
			            				sTempAlbums.setShareKey(parser.getText());
			            				break;
			            			case 9:
			            				sTempAlbums.setShareTime(Long.parseLong(parser.getText()));
			            				break;
			            			case 10:
			            				sTempAlbums.setDjangoId(parser.getText());
			            				break;
			            			// Index 11 is itself an array read here to its closing
			            			// bracket, so the album loop's next token is the album's own
			            			// closing bracket.
			            			case 11:
			            				int sflag = 0;
			            				while(parser.nextToken() != JsonToken.END_ARRAY){
			            					switch(sflag++){
			            						case 0:
			            							sTempAlbums.setUserid(parser.getText());
			            							break;
			            						case 1:
			            							sTempAlbums.setTv_note(new String(Base64.decode(parser.getText())));
			            							break;
			            					}
			            				}
			            				break;
			            		}
		            		}
		            		// The album is added even when its array was shorter than twelve
		            		// values; missing fields keep whatever Albums starts with.
		            		sAlbumsList.add(sTempAlbums);
		            	}
		            	sAlbum.setPicList(sAlbumsList);
		            }else{
		                // Unknown DATA keys are dropped; only lastTime, notice and infoList are
		                // kept.
		                if (sIsSkipData) {
		                    parser.skipChildren();
		                }
		            }
				}
			}
			
		}
		return sAlbum;
	}

}
