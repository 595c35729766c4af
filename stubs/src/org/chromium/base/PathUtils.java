// Stand-in for Chromium's org.chromium.base.PathUtils: the private data folder the native SDK
// writes into, a folder of the app's data dir named by the suffix.
package org.chromium.base;

import android.content.Context;

public class PathUtils {

    private static String sDataDirectorySuffix;

    public static void setPrivateDataDirectorySuffix(String suffix) {
        sDataDirectorySuffix = suffix;
    }

    public static String getDataDirectory(Context context) {
        // Unlike Chromium's, this skips the unset-suffix check.
        return context.getDir(sDataDirectorySuffix, Context.MODE_PRIVATE).getPath();
    }
}
