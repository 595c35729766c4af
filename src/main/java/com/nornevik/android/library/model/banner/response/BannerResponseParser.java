/*
 * Reads a JSON object holding a status code and a banner array into a BannerResponse. The array
 * goes to a ListParser wrapping a BannerParser, and both are built on this same streaming
 * JsonParser, so every nested read advances one shared token position.
 */
package com.nornevik.android.library.model.banner.response;

import com.android.volley.NetworkResponse;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.android.library.model.banner.BannerModel;
import com.nornevik.android.library.model.banner.BannerParser;
import com.nornevik.android.library.model.common.AbstractParser;
import com.nornevik.android.library.model.common.ListParser;

import java.io.IOException;

import org.json.JSONException;

public class BannerResponseParser extends AbstractParser<BannerResponse> {

	
	private static final String JC_CODE = "code";
	private static final String JC_BANNERS = "banners";

	public BannerResponseParser(NetworkResponse pNetworkResponse) {
		super(pNetworkResponse);
	}
	
	public BannerResponseParser(JsonParser pJsonParser){
		super(pJsonParser);
	}

	
	@Override
	protected BannerResponse parseInner(JsonParser pJsonParser)
			throws IOException, JSONException {
		BannerResponse response = new BannerResponse();
		String name = null;
		// Steps onto the opening START_OBJECT so the loop below starts at the first field name.
		pJsonParser.nextToken();
		while(pJsonParser.nextToken() != JsonToken.END_OBJECT){
			name = pJsonParser.getCurrentName();
			if(name != null){
				// Moves from the field name to its value token before the switch reads it.
				pJsonParser.nextToken();
				switch(name){
				case JC_CODE:
					response.code = pJsonParser.getIntValue();
					break;
				case JC_BANNERS:
					ListParser<BannerModel> parser = new ListParser<BannerModel>(new BannerParser(pJsonParser));
					response.banners = parser.parse(pJsonParser);
					break;
				default:
					break;
				}
			}
		}
		return response;
	}

}
