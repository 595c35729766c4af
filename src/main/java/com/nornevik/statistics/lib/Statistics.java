/*
 * Entry point for posting events. init builds a shared static StatisContent and keeps the context
 * and secret, and the setters fill that one record. postTrackData serializes the record to JSON,
 * Base64-encodes it, signs it with an MD5 over the time, data and secret, and posts it.
 * asyncPostTrackData runs the same post on a cached thread pool. init must run before any setter
 * or post, because they use the static fields it sets.
 */
package com.nornevik.statistics.lib;

import android.content.Context;

import com.nornevik.statistics.lib.http.HttpConnect;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 开发者接口类（单例）
 *
 */
public class Statistics {

	/**
	 * Created lazily by getInstance and reset to null by destroy.
	 */
	private static Statistics instance;
	/**
	 * One record shared by all callers: plain fields persist between posts, while properties are
	 * cleared on each post.
	 */
	private static StatisContent staticContent;
	private static Context mContext;
	private ExecutorService mThreadPool = Executors.newCachedThreadPool();
	/**
	 * Seconds form of the last setHappened_at value. It is used in the signature and the post,
	 * while the record keeps milliseconds.
	 */
	private long timeHappened;  //上传时的时间戳
	private static String mSecret;
	
	public static final int PLAT_TANDROID = 2;
	public static final int PLAT_TV = 7;
	
	private Statistics(){		
	}

	public static Statistics getInstance() {
		if (instance == null) {
			instance = new Statistics();
		}
		return instance;
	}
	
	public static void init(Context context,String appkey,String secret,String channel_id,int platform){
		// Expects a 32-character appkey and a 128-character secret; a mismatch is only logged, and
		// init still goes on to store them.
		if(appkey == null || appkey.length() != 32 || secret == null || secret.length() != 128){
			Log.d("DataCraft", " DataCraft init faild , appkey or secret is invalid");
		}
		mContext = context;
		mSecret = secret;
		staticContent = new StatisContent(context,appkey,channel_id,platform);
	}
	
	public static void initLog(boolean is_log){
		Log.DEBUG = is_log;
	}
	
	public void setEvent(String event){
		staticContent.setEvent(event);
	}
	
	public void setUserId(String userId){
		staticContent.setUserId(userId);
	}
	
	public void setDevice_id(String device_id){
		staticContent.setDevice_id(device_id);
	}

	public void setNet_company(String net_company){
		staticContent.setNet_company(net_company);
	}
	
	public void setHappened_at(long happened_at){
		// For example, 1234567 ms stores 1234 here and "1234567" in the record.
		timeHappened = happened_at/1000;
		staticContent.setHappened_at(String.valueOf(happened_at));
	}
	
	public void setSignal(String signal){
		staticContent.setSignal(signal);
	}
	
	public void setProperties(String property_key,String property_value){
		synchronized (staticContent) {
			staticContent.setProperties(property_key, property_value);
		}
	}
	
	public void postTrackData(){
		if(Utils.isConnectNet(mContext)){
			ArrayList<StatisContent> list = new ArrayList<StatisContent>();
			list.add(staticContent);
			String data;
			// Properties are cleared with each post, so they do not go with the next event.
			synchronized (staticContent) {
				data =	Utils.statisticsToJson(list);
				staticContent.removeProperties();
			}
			data = Utils.encodeBase64Data(data);
			// The signature is the MD5 hex of the seconds string, then the Base64 payload, then
			// the secret; the same seconds string is sent with the post.
			String sign = Utils.MD5(String.valueOf(timeHappened)+data+mSecret);
			String str = HttpConnect.doHttpPost(String.valueOf(timeHappened), data , sign);
			HttpConnect.parseJson(str);
			Log.d("DataCraft", str);
		} else {
			// No network: the event is dropped, and its properties with it.
			synchronized (staticContent) {
				staticContent.removeProperties();
			}
		}
	}
	
	public void asyncPostTrackData() {
		sendRequest(new Runnable() {
			@Override
			public void run() {
				postTrackData();
			}
		});
	}

	private void sendRequest(Runnable runnable) {
		// Once destroy has shut the pool down, submissions are skipped without error.
		if (mThreadPool != null && !mThreadPool.isShutdown())
			mThreadPool.submit(runnable);
	}
	
	public void destroy() {
		if (mThreadPool != null)
			mThreadPool.shutdown();
		// A later getInstance builds a new instance with a fresh pool, while the static record,
		// context and secret from init remain.
		instance = null;
	}

}
