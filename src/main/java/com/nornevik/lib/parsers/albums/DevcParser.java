/*
 * Reads a response whose DATA is an array of device entries and collects one Devc per entry into
 * the devcList of the returned Devc, which also carries ERRNO. Each entry is a positional array of
 * user id, Base64 note, serial, and an array of album pairs, so nesting depth decides which loop
 * is running.
 */
package com.nornevik.lib.parsers.albums;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.albums.Devc;
import com.nornevik.lib.entity.albums.DevcAlbum;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;
import com.nornevik.lib.util.Base64;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class DevcParser extends AbstractParser<Devc>{

	@Override
	protected Devc parseInner(JsonParser parser) throws IOException, NornevikErrorException, NornevikParseException,
			JSONException {
		Devc sDevc = new Devc();
		// The root opening brace is consumed here, before any key is read.
		parser.nextToken(); // START_OBJECT
		while (parser.nextToken() != JsonToken.END_OBJECT) {
			String skeyname = parser.getCurrentName();
            if (skeyname == null) {
                break;
            }
            // 先进到下一个 Token，这样 skeyname 对应的 value 就是 parser 的 currentToken
			parser.nextToken();
			if (skeyname.equals("ERRNO")) {
				sDevc.setErrno(Integer.parseInt(parser.getText())); 
			}else if(skeyname.equals("DATA")){
				// DATA is read as an array, so the first token in the loop below is already an
				// entry's opening bracket.
				ArrayList<Devc> sDevcList = new ArrayList<Devc>();
				int flag;
		    	while(parser.nextToken() != JsonToken.END_ARRAY){
		    		// The position counter restarts per device; for [u, note, serial, [[a1, n1]]]
		    		// index 3 is the album array.
		    		flag = 0;
		    		Devc sTDevc = new Devc();
		    		while(parser.nextToken() != JsonToken.END_ARRAY){
		    			switch(flag++){
		    				case 0:
			    				sTDevc.setUserid(parser.getText());
			    				break;
			    			case 1:
			    				sTDevc.setTv_note(new String(Base64.decode(parser.getText(), 0)));
			    				break;
			    			case 2:
			    				sTDevc.setDevc_serial(parser.getText());
			    				break;
			    			case 3:
			    				// Each album is a two-value array read to its own bracket, so the
			    				// device loop resumes on its next position.
			    				ArrayList<DevcAlbum> sDevcAlbumList = new ArrayList<DevcAlbum>();
			    				while(parser.nextToken() != JsonToken.END_ARRAY){
			    					int sflag = 0;
			    					DevcAlbum sDevcAlbum = new DevcAlbum();
			    					while(parser.nextToken() != JsonToken.END_ARRAY){
				    					switch(sflag++){
				    						case 0:
				    							// Index 0 is the album id taken as raw text; index 1
				    							// is a Base64 name decoded into a default-charset
				    							// String.
				    							sDevcAlbum.setAlbumid(parser.getText());
				    							break;
				    						case 1:
				    							sDevcAlbum.setName(new String(Base64.decode(parser.getText(), 0)));
				    							break;
				    					}
				    				}
			    					// An album is added even if its array had fewer than two
			    					// values.
			    					sDevcAlbumList.add(sDevcAlbum);
			    				}
			    				sTDevc.setAlbumList(sDevcAlbumList);
			    				break;	
		    			}
			    	}
		    		sDevcList.add(sTDevc);
		    	}
		    	sDevc.setDevcList(sDevcList);
			}
		}
		return sDevc;
	}

}
