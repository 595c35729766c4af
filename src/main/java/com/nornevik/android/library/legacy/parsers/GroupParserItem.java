/*
 * Callback receiving each item that GroupParserMonitor announces during group parsing.
 */
package com.nornevik.android.library.legacy.parsers;

import com.nornevik.android.library.legacy.entity.NornevikType;

public interface GroupParserItem {
	public void ParserItem(NornevikType item);
}
