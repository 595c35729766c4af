/*
 * Base for the Jackson streaming parsers. A subclass implements parseInner to read one value from
 * a JsonParser that its caller has positioned, and parse runs it while translating library
 * exceptions. mType is a mode that subclasses switch on to choose a layout, so setType must be
 * called before parse. createJsonArray opens a streaming parser over an input stream.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.nornevik.lib.entity.NornevikType;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public abstract class AbstractParser<T extends NornevikType> implements
        Parser<T> {
	/**
	 * Defaults to 0, which is the first mode in both FileInfoParser and SharedInfoParser.
	 */
	protected int mType;
	
	/**
	 * Wraps Jackson, IO and org.json failures in NornevikParseException so callers deal with a
	 * single parse error type.
	 */
	@Override
	public final T parse(JsonParser jp) throws NornevikParseException,
			NornevikErrorException {
		try {
			return parseInner(jp);
		} catch (JsonParseException e) {
			throw new NornevikParseException(e.getMessage());
		} catch (IOException e) {
			throw new NornevikParseException(e.getMessage());
		} catch (JSONException e) {
			throw new NornevikParseException(e.getMessage());
		} finally {
		}
	}

	public void setType(int type) {
		mType = type;
	}
	
	public int getType() {
		return mType;
	}

	/**
	 * Builds a new factory on every call. The returned parser sits before the first token, and the
	 * stream is left for the caller to close.
	 */
	public final static JsonParser createJsonArray(InputStream in)
			throws JsonParseException, IOException {
		JsonFactory sJsonFactory;
		try {
			sJsonFactory = new JsonFactory();
			return sJsonFactory.createJsonParser(in);
		} finally {
		}
	}

	protected abstract T parseInner(JsonParser jp) throws IOException,
			NornevikErrorException, NornevikParseException, JSONException;
}
