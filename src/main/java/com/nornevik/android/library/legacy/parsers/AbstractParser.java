/*
 * Base for the streaming JSON parsers: subclasses read one entity in parseInner, and parse wraps
 * that call so callers see only the two Nornevik exceptions. The layout variant lives in mType,
 * which is set through setType before parse is called and read by subclasses to pick a branch.
 */
package com.nornevik.android.library.legacy.parsers;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.nornevik.android.library.legacy.entity.NornevikType;
import com.nornevik.android.library.legacy.exception.NornevikErrorException;
import com.nornevik.android.library.legacy.exception.NornevikParseException;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;

public abstract class AbstractParser<T extends NornevikType> implements Parser<T> {

	/**
	 * Layout selector; it stays 0 unless a subclass constructor or setType changes it.
	 */
	protected int mType;

	/**
	 * Called only through parse; implementations advance the shared JsonParser themselves, and
	 * GroupParser relies on them stopping on the closing token of the entity they read.
	 */
	protected abstract T parseInner(final JsonParser jsonParser) 
			throws IOException, NornevikErrorException, NornevikParseException, JSONException;

	/**
	 * Turns Jackson, I/O and JSON failures into NornevikParseException, keeping only the message;
	 * NornevikErrorException and NornevikParseException from parseInner pass through unchanged.
	 */
	@Override
	public final T parse(final JsonParser jsonParser) throws NornevikParseException,
			NornevikErrorException {
		T res = null;
		try {
			res = parseInner(jsonParser);
			return res;
		} catch (JsonParseException e) {
			throw new NornevikParseException(e.getMessage());
		} catch (IOException e) {
			throw new NornevikParseException(e.getMessage());
		} catch (JSONException e) {
			throw new NornevikParseException(e.getMessage());
		}
	}

	@Override
	public void setType(int type) {
		mType = type;
	}

	@Override
	public int getType() {
		return mType;
	}

	/**
	 * Builds a new factory on each call; the returned parser sits before the first token, so
	 * parsers that read a root object advance once before their key loop.
	 */
	public static final JsonParser createJsonArray(final InputStream inputStream)
			throws JsonParseException, IOException {
		try {
			final JsonFactory jsonFactory = new JsonFactory();
			return jsonFactory.createJsonParser(inputStream);
		} catch (Throwable e) {
			throw e;
		}
	}

}
