/*
 * Contract for the streaming parsers. setType selects a mode that the implementation interprets,
 * and parse reads one T from the current position of a Jackson stream.
 */
package com.nornevik.lib.parsers;

import com.fasterxml.jackson.core.JsonParser;
import com.nornevik.lib.entity.NornevikType;
import com.nornevik.lib.exception.NornevikErrorException;
import com.nornevik.lib.exception.NornevikParseException;

public interface Parser<T extends NornevikType> {

	public void setType(int type);
	public int getType();
	
	public T parse(JsonParser jp) throws NornevikErrorException, NornevikParseException;

}
