/*
 * Copies a string map into a new Properties and skips entries whose value is null; a null map
 * gives null. Keys pass through StringUtil.toStringValue, which turns a null key into an empty
 * string.
 */
package com.taobao.statistic.util;

import java.util.Map;
import java.util.Properties;

public class PropertiesConverter {
    public static Properties toProperties(Map<String, String> pMaps) {
        Properties properties;
        if (pMaps != null) {
            properties = new Properties();
            for (Object o : pMaps.keySet()) {
                String lValue = pMaps.get(o);
                String lKey = StringUtil.toStringValue(o);
                if (lValue != null && lKey != null) {
                    properties.setProperty(lKey, lValue);
                }
            }
        } else {
            properties = null;
        }
        return properties;
    }
}
