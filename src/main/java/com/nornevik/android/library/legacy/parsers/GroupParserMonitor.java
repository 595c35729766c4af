/*
 * Process-wide registry of GroupParserItem callbacks, created on the first getInstance call, which
 * GroupParser notifies with every parsed group element.
 */
package com.nornevik.android.library.legacy.parsers;

import com.nornevik.android.library.legacy.entity.NornevikType;

import java.util.ArrayList;

public class GroupParserMonitor {

    private static GroupParserMonitor mInstance;

    private ArrayList<GroupParserItem> sListtener = new ArrayList<GroupParserItem>();

    public static GroupParserMonitor getInstance() {
        if (mInstance == null) {
            mInstance = new GroupParserMonitor();
        }
        return mInstance;
    }

    public void registerConnectionMonitor(GroupParserItem listener) {
        // A listener already present by equals is not added again, so it is called once per item.
        if (!sListtener.contains(listener)) {
            sListtener.add(listener);
        }
    }

    public void unregisterConnectionMonitor(GroupParserItem listener) {
        if (sListtener.contains(listener)) {
            sListtener.remove(listener);
        }
    }

    public void notification(NornevikType item) {
        // Listeners are called in registration order.
        int i, length = sListtener.size();
        for (i = 0; i < length; i++) {
            sListtener.get(i).ParserItem(item);
        }
    }
}
