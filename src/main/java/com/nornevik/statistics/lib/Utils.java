/*
 * Helpers for the analytics post: turn records into a JSON array string, Base64-encode UTF-8 text,
 * compute an uppercase hex MD5 and check for an active connection. Statistics.postTrackData checks
 * connectivity first, then calls the JSON, encoding and signing helpers in that order.
 */
package com.nornevik.statistics.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

	/**
	 * 将统计的数据解析成json
	 * @param statisticsList
	 * @return
	 */
	public static String statisticsToJson(ArrayList<StatisContent> statisticsList){
		JSONArray jsonarray = new JSONArray();
		// A record whose put throws JSONException is skipped, so the array can hold fewer entries
		// than the list.
		for(StatisContent statisContent:statisticsList){
			try {
				JSONObject jsonObj = new JSONObject();
				jsonObj.put("app_key", statisContent.getApp_key());
				jsonObj.put("event", statisContent.getEvent());
				jsonObj.put("user_id", statisContent.getUserId());
				jsonObj.put("device_id", statisContent.getDevice_id());
				// The same device id is sent under both device_id and imei.
				jsonObj.put("imei", statisContent.getDevice_id());
				jsonObj.put("time", statisContent.getHappened_at());
				jsonObj.put("manufacturer", statisContent.getManufacturer());
				jsonObj.put("screen_height", statisContent.getScreen_height());
				jsonObj.put("screen_width", statisContent.getScreen_width());
				jsonObj.put("app_version", statisContent.getApp_version());
				jsonObj.put("os_version", statisContent.getOs_version());
				jsonObj.put("model", statisContent.getHardware_version());
				jsonObj.put("carrier", statisContent.getNet_company());
				jsonObj.put("signal", statisContent.getSignal());
				jsonObj.put("channel_id", statisContent.getChannel_id());
				jsonObj.put("platform_id", statisContent.getPlatform_id());
				JSONObject proObj = new JSONObject();
				Iterator<Map.Entry<String, String>> it = statisContent.getProperties().entrySet().iterator();
				while(it.hasNext()){
					Map.Entry<String, String> obj = (Map.Entry<String, String>)it.next();
					proObj.put(obj.getKey(), obj.getValue());
				}
				// Properties are always a nested object; an empty map gives {}.
				jsonObj.put("properties", proObj);
				jsonarray.put(jsonObj);
			} catch (JSONException e) {
			}	
		}
		
		
		String jsonresult = jsonarray.toString();
		Log.d("DataCraft", "提交json为:" + jsonresult);
		return jsonresult;
	}

	/**
	 * base64编码
	 * @param data
	 * @return
	 */
	public static String encodeBase64Data(String data){
		byte[] result = null;
		try {
			result = data.getBytes("UTF-8");
			// Base64.DEFAULT breaks lines and ends with a newline, and those characters become
			// part of the signed and posted data.
			result = Base64.encode(result, Base64.DEFAULT);
		} catch (Exception e) {
			Log.d("DataCraft", "data base64 encode is faild ");
		}
		return new String(result);
	}

	/**
	 * MD5加密
	 * @param s
	 * @return
	 */
	public static String MD5(String s){
		// getBytes uses the platform default charset.
		byte[] btInput = s.getBytes();
		char hexDigits[] = {   
			        '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',   
			        'A', 'B', 'C', 'D', 'E', 'F'};   
	    String hexDigest = null;
		try {
			// 获得MD5摘要算法的 MessageDigest 对象   
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要   
			mdInst.update(btInput);
			// 获得密文   
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式   
			int j = md.length;
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];  
				// Each byte becomes two uppercase hex digits, high nibble first. The unsigned
				// shift widens the byte with its sign bits, and the 0xf mask drops them: byte -81
				// (0xAF) gives 'A' then 'F'. A 16-byte digest gives 32 characters.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];   
				str[k++] = hexDigits[byte0 & 0xf];    
			}
			hexDigest = new String(str);
		} catch (Exception e) {
			Log.d("DataCraft", "sign MD5 is faild");
		}      
		 // Stays null if the digest step throws.
		 return hexDigest;
	}

	/**
	 * 判断是否连接网络
	 * @param context
	 * @return
	 */
	public static boolean isConnectNet(Context context){
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// With no active network the result is false; otherwise it is the connected state of the
		// active network.
		if(netInfo!=null){
			return netInfo.isConnected();
		}
		return false;
	}
	
}
