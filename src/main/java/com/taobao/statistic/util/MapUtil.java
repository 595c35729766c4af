/*
 * Puts into the map only when it is non-null and the key non-empty, returning whether it did; null
 * values are stored.
 */
package com.taobao.statistic.util;

import java.util.Map;

import org.usertrack.android.utils.StringUtils;

public class MapUtil {
	public static boolean putEntry(Map<String,String> map,String key,String value){
		boolean result = false;
		if(map!=null&&!StringUtils.isEmpty(key)){
			result = true;
			map.put(key, value);
		}
		return result;
	}
}
