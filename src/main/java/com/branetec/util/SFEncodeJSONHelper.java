/*
 * Serializes an org.json JSONObject to compact JSON text, writing keys in the order its key
 * iterator returns them. toString starts the walk, and dumpObject dispatches each value to the
 * object, array or string writer. All output accumulates in one StringBuilder. Any JSONException
 * raised along the way is rethrown as IllegalArgumentException with the original as its cause.
 */
package com.branetec.util;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * writes JSON with keys in their iteration order 
 * 
 */ 
public class SFEncodeJSONHelper { 
	
    /** 
     * dump a JSONObject in the iteration order of its keys 
     * 
     * @param js non-null 
     * @return non-null 
     * @throws IllegalArgumentException 
     */ 
    public static String toString(JSONObject js) { 
	        
	        try 
	        {
	        	
	        	  /** 
	             * capture values 
	             */ 
	            StringBuilder sb = new StringBuilder(); 
	            dumpJSONObject(js, sb); 
	            return sb.toString(); 
	        } 
	        catch (JSONException jse) 
	        { 
	            throw new IllegalArgumentException("Invalid json object",jse); 
	        } 
    	 
	 } 

	    private static void dumpJSONObject(JSONObject js,StringBuilder sb) throws JSONException { 
	        sb.append("{"); 
	        Iterator<String> kit = js.keys(); 
	        // A comma goes before every member except the first, so an empty object comes out as
	        // {}.
	        boolean first = true; 
	        while (kit.hasNext()) { 
	            String k = kit.next(); 
	            if (first) 
	                first = false; 
	            else 
	                sb.append(","); 
	            dumpString(k,sb); 
	            sb.append(":"); 
	            dumpObject(js.get(k),sb); 
	        } 
	        sb.append("}"); 
	    } 

	    private static void dumpObject(Object v,StringBuilder sb) throws JSONException { 
	        // null, Boolean and JSONObject.NULL print unquoted through toString. Numbers go
	        // through numberToString, which throws JSONException for NaN or infinite values.
	        // Anything else is quoted from its toString.
	        if (v instanceof JSONArray) 
	            dumpJSONArray((JSONArray) v,sb); 
	        else if (v instanceof JSONObject) 
	            dumpJSONObject((JSONObject) v,sb); 
	        else if ((v == null) || (v instanceof Boolean) || (v == JSONObject.NULL)) 
	            sb.append(v); 
	        else if (v instanceof Number) 
	            sb.append(JSONObject.numberToString((Number) v)); 
	        else 
	            dumpString(v.toString(),sb); // covers dates, enums, etc 
	    } // dumpObject 

	 

	    private static void dumpJSONArray(JSONArray js,StringBuilder sb) throws JSONException { 
	        sb.append("["); 
	        int len = js.length(); 
	        for (int i = 0; i < len; i++) { 
	            if (i > 0) 
	                sb.append(","); 
	            dumpObject(js.get(i),sb); 
	        } 
	        sb.append("]"); 
	    } 
	    private static void dumpString(String v,StringBuilder sb) { 
	        sb.append("\""); 
	        int length = v.length(); 
	        for (int i = 0; i < length; i++) { 
	            char c = v.charAt(i); 
	            switch (c) { 
	                case '\\': 
	                case '"': 
	                // The slash is escaped as well, so "a/b" becomes "a\/b".
	                case '/': 
	                    sb.append('\\').append(c); 
	                    break; 
	                case '\t': 
	                    sb.append("\\t"); 
	                    break; 
	                case '\n': 
	                    sb.append("\\n"); 
	                    break; 
	                case '\r': 
	                    sb.append("\\r"); 
	                    break; 
	                case '\f': 
	                    sb.append("\\f"); 
	                    break; 
	                case '\b': 
	                    sb.append("\\b"); 
	                    break; 
	                default: 
	                    if (c < ' ' || c >= 0x7f) 
	                        sb.append(String.format("\\u%04x",0xffff & c)); 
	                    else 
	                        sb.append(c); 
	            } 
	        } 
	        sb.append("\""); 
	    } 
	
}
