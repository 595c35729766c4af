/*
 * A plain event with a map from String keys to Long space values. It stores the passed map itself,
 * not a copy.
 */
package com.nornevik.android.library.file.event;

import java.util.Map;

public class UpdateUserSpaceEvent {

    public Map<String, Long> data;

    public UpdateUserSpaceEvent(Map<String, Long> pData) {
        data = pData;
    }

}
