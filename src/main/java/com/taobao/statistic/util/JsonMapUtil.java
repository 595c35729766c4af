/*
 * Flattens JSON objects into string maps. toMap stores each value as getString returns it,
 * parseMap parses text first, and getStringMap parses a string field that itself holds JSON. Null
 * or unparsable input gives null, not an empty map.
 */
package com.taobao.statistic.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.usertrack.android.utils.StringUtils;

public class JsonMapUtil{
    /**
     * The default is returned for a null object, an empty key, or a getString failure such as a
     * missing key.
     */
    public static String getStringOrDefault(JSONObject jsonObject,String key,String defaultValue){
    	if(jsonObject!=null&&!StringUtils.isEmpty(key)){
    		try{
    			defaultValue = jsonObject.getString(key);
    		}catch(JSONException ex){
    			ex.printStackTrace();
    		}
    	}
    	return defaultValue;
    }
    
    /**
     * Example: key "p" in {"p":"{\"a\":\"x\"}"} gives the map {a=x}; a missing field gives null.
     */
    public static Map<String,String> getStringMap(JSONObject jsonObject,String key){
    	return parseMap(getStringOrDefault(jsonObject, key, null));
    }
    
    public static Map<String,String> toMap(JSONObject sourceObj) {
        Map<String,String> keyAndValueMap = null;
    	if(sourceObj==null){
    		keyAndValueMap = null;
    	}else{
    		 keyAndValueMap = new HashMap<String, String>();
    	        for (Iterator<String> iter = sourceObj.keys(); iter.hasNext();) {
    	            String key = iter.next();            
    	            // putEntry skips an empty key, so a "" key in the JSON is dropped.
    	            MapUtil.putEntry(keyAndValueMap,key, getStringOrDefault(sourceObj, key, ""));
    	        }
    	}


        return keyAndValueMap;
    }
    
    public static Map<String,String> parseMap(String source){
    	Map<String,String> map = null;
    	if(!StringUtils.isEmpty(source)){
    		try {
				JSONObject jsonObject = new JSONObject(source);
				map = toMap(jsonObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
    	}
    	return map;
    }
}
