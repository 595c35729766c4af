/*
 * Parses a JSON object of member account fields into a new MumberAccount. The constructor sets
 * mType to MUMBER_LIST, which parseInner uses to pick parseList; any other mType value makes
 * parseInner return null.
 */
package com.nornevik.lib.parsers.hawana;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.entity.hawana.MumberAccount;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;
import com.nornevik.lib.parsers.AbstractParser;

import java.io.IOException;

import org.json.JSONException;

public class MumberAccountParser extends AbstractParser<MumberAccount>{

	public static final int MUMBER_LIST = 1;
	
	/**
	 * Reads field and value pairs until END_OBJECT or a token without a name; unknown keys are
	 * passed over one token at a time. No token is skipped before the loop, so the first nextToken
	 * result is read as the first field.
	 */
	private MumberAccount parseList(JsonParser aJsonParser) throws JsonParseException, IOException {
		String skeyname = null;
		MumberAccount sOb = new MumberAccount();
		while (aJsonParser.nextToken() != JsonToken.END_OBJECT) {
			skeyname = aJsonParser.getCurrentName();
			if (null == skeyname)
				break;
			aJsonParser.nextToken();
			if (skeyname.equals("havanaId")) {
				sOb.setHavanaId(aJsonParser.getText());
			} else if (skeyname.equals("accessType")) {
				// A non-integer accessType throws NumberFormatException out of this method, since
				// nothing here catches it.
				sOb.setAccessType(Integer.parseInt(aJsonParser.getText()));
			} else if (skeyname.equals("email")) {
				sOb.setEmail(aJsonParser.getText());
			} else if (skeyname.equals("phone")) {
				sOb.setPhone(aJsonParser.getText());
			} else if (skeyname.equals("nickName")) {
				sOb.setNickName(aJsonParser.getText());
			}
		}
		return sOb;
	}

	@Override
	protected MumberAccount parseInner(JsonParser aJsonParser) throws IOException, NornevikErrorException, NornevikParseException, JSONException {
		MumberAccount sOBject = null;
		switch (mType) {
		case MUMBER_LIST:
			sOBject = parseList(aJsonParser);
			break;
		}
		return sOBject;
	}

	/**
	 * Fixes this parser to the MUMBER_LIST case that parseInner reads.
	 */
	public MumberAccountParser() {
		mType = MUMBER_LIST;
	}

}
