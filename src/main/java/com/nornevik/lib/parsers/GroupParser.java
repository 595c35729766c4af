/*
 * Parses a JSON array into a Group by handing each element to a child parser. Each parsed item is
 * passed to GroupParserMonitor listeners as soon as it is read. As a controller listener it can be
 * cancelled, which stops the loop before the next element and returns the items parsed so far.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.nornevik.lib.controller.NornevikControllerListener;
import com.nornevik.lib.entity.Group;
import com.nornevik.lib.entity.NornevikType;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;

import java.io.IOException;

public class GroupParser extends AbstractParser<Group> implements NornevikControllerListener{

	private Parser<? extends NornevikType> mChildNodeParser;
	private boolean mcancel;

	public GroupParser(Parser<? extends NornevikType> childNodeParser) {
		mChildNodeParser = childNodeParser;
		
	}

	@Override
	protected Group<NornevikType> parseInner(JsonParser jp) throws IOException,
			JsonParseException, NornevikErrorException, NornevikParseException {
		Group<NornevikType> group = new Group<NornevikType>();

		// Each nextToken moves onto an element's start token, and the child parser consumes
		// through that element's end. Cancel is tested after the token has been advanced, so a
		// cancelled parse leaves the stream inside the array.
		while (jp.nextToken() != JsonToken.END_ARRAY && !mcancel) {
			NornevikType sNornevikType = mChildNodeParser.parse(jp);
			group.add(sNornevikType);
			GroupParserMonitor.getInstance().notification(sNornevikType);
		}

		return group;
	}

	@Override
	public void cancel(boolean cancel) {
		// The argument is ignored: any call sets the flag, and nothing resets it, so this instance
		// stays cancelled.
		mcancel = true;
	}
}
