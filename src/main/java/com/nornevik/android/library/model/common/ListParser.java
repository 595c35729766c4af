/*
 * Parses a JSON array into a list by running a child parser once per element.
 */
package com.nornevik.android.library.model.common;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;
import java.util.ArrayList;

public class ListParser<T> {
	private AbstractParser<?> mChildNodeParser;
	public ListParser(AbstractParser<T> pChildNodeParser){
		mChildNodeParser = pChildNodeParser;
	}
	
	@SuppressWarnings("unchecked")
	public ArrayList<T> parse(JsonParser pJsonParser) throws IOException{
		ArrayList<T> objs = new ArrayList<T>();
		// Expects START_ARRAY already consumed; each advance lands on the next element before the
		// child parser reads it.
		while(pJsonParser.nextToken() != JsonToken.END_ARRAY){
			T obj = (T)mChildNodeParser.parse();
			objs.add(obj);
		}
		return objs;
	}
}
