/*
 * A response counts as successful only when it parses as a JSON object whose "success" field is
 * exactly "success"; malformed JSON gives false.
 */
package com.taobao.statistic.response;

import org.json.JSONException;
import org.json.JSONObject;
import org.usertrack.android.utils.StringUtils;

public class ResponseChecker {
	public static boolean isSuccess(String response){
		boolean result = false;
		try {
            JSONObject jResult = new JSONObject(response);
            
            if(jResult.has("success")){
            	String success = jResult.getString("success");
            	if(!StringUtils.isEmpty(success) && success.equals("success")){
            		result = true;
            	}
            }
            
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
}
