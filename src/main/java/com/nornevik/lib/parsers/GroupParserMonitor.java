/*
 * Process-wide registry through which GroupParser announces every parsed element to registered
 * GroupParserItem listeners. Registration ignores a listener that is already present, so each one
 * is called once per item, and delivery happens synchronously on the parsing thread.
 */
package com.nornevik.lib.parsers;

import com.nornevik.lib.entity.NornevikType;

import java.util.ArrayList;

public class GroupParserMonitor {

	private ArrayList<GroupParserItem> sListtener = new ArrayList<GroupParserItem>();
	
	private static GroupParserMonitor mInstance;
	
	public static GroupParserMonitor getInstance() {
		if (mInstance == null)
			mInstance = new GroupParserMonitor();

		return mInstance;
	}
	
	public void registerConnectionMonitor(GroupParserItem listener) {
		if (!sListtener.contains(listener)) {
			sListtener.add(listener);
		}
	}

	public void unregisterConnectionMonitor(GroupParserItem listener) {
		if (sListtener.contains(listener)) {
			sListtener.remove(listener);
		}
	}
	
	/**
	 * Calls listeners in registration order. The size is read once before the loop.
	 */
	public void notification(NornevikType item){
		int length = sListtener.size();
		for(int i = 0;i < length;i++){
			sListtener.get(i).ParserItem(item);
		}
	}
	
}
