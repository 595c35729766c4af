/*
 * Receives each item that GroupParser parses, delivered through GroupParserMonitor.
 */
package com.nornevik.lib.parsers;

import com.nornevik.lib.entity.NornevikType;

public interface GroupParserItem {

	public void ParserItem(NornevikType item);
	
}
