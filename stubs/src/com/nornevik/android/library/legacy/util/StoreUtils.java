// Stand-in for the app's secure key store (StoreUtils.getValue: the app key/secret "ak"/"as" and
// the Hawana key pairs that ConfigManager reads). The keys are not in the tree and are not made
// up: every key answers "", which the local server replacement does not check.
package com.nornevik.android.library.legacy.util;

import android.content.Context;

public class StoreUtils {

    public static String getValue(Context context, String key) {
        return "";
    }
}
