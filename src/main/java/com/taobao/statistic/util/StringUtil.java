/*
 * Holds string helpers for an emptiness check, object-to-text conversion, and flattening a map
 * into key=value strings.
 */
package com.taobao.statistic.util;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class StringUtil {
	public static boolean isEmpty(String str){
		return str==null || str.length()<=0;
	}
	
    /**
     * Null gives an empty string; boxed numbers, booleans and characters give their usual text,
     * e.g. Long 42 gives "42" and Double 1.5 gives "1.5"; anything else uses toString.
     */
    public static String toStringValue(Object o) {
        return o != null ?
            o instanceof String ? ((String) o).toString() :
                o instanceof Integer ? "" + ((Integer) o).intValue() :
                    o instanceof Long ? "" + ((Long) o).longValue() :
                        o instanceof Double ? "" + ((Double) o).doubleValue() :
                            o instanceof Float ? "" + ((Float) o).floatValue() :
                                o instanceof Short ? "" + ((Short) o).shortValue() :
                                    o instanceof Byte ? "" + ((Byte) o).byteValue() :
                                        o instanceof Boolean ? ((Boolean) o).toString() :
                                            o instanceof Character ? ((Character) o).toString() :
                                                o.toString() : "";
    }
    
    /**
     * Entries with null values are skipped, and a null key becomes "" and yields "=v". Order
     * follows the map's key iteration: {a=1} gives ["a=1"]. A null map, or one with no usable
     * entries, gives null rather than an empty array.
     */
    public static String[] toArray(Map<String, String> pMaps) {
        String[] strings;
        if (pMaps != null) {
            List<String> lStrings = new LinkedList<String>();
            for (Object o : pMaps.keySet()) {
                String lValue = pMaps.get(o);
                String lKey = toStringValue(o);
                if (lValue != null && lKey != null) {
                    lStrings.add(lKey + "=" + lValue);
                }
            }
            if (lStrings.size() > 0) {
                strings = new String[lStrings.size()];
                for (int i = 0; i < lStrings.size(); i++) {
                    strings[i] = lStrings.get(i);
                }
            } else {
                strings = null;
            }
        } else {
            strings = null;
        }
        return strings;
    }
}
