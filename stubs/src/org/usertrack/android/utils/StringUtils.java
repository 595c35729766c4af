/*
 * Stand-in for the usertrack SDK's org.usertrack.android.utils.StringUtils, which no registry
 * serves: the statistics fragments call its isEmpty, which the tree's own
 * com.taobao.statistic.util.StringUtil already has.
 */
package org.usertrack.android.utils;

public class StringUtils extends com.taobao.statistic.util.StringUtil {
}
