/*
 * Holds tags that KbLog switches on at class load; none are listed.
 */
package com.nornevik.android.library.log;

public class KbTag {
    public static final String[] DO_LOG_TAGS = new String[]{};
}
