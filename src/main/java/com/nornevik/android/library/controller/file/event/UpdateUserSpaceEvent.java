/*
 * Signal that the user's space changed. The map payload FileController sends is always empty.
 */
package com.nornevik.android.library.controller.file.event;

import java.util.HashMap;

public class UpdateUserSpaceEvent {

    public HashMap<String, Object> data;

    public UpdateUserSpaceEvent(HashMap<String, Object> pData) {
        data = pData;
    }
}
