package com.nornevik.android.library.legacy.statistices;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.statistics.lib.Statistics;

/**
 * Thin wrapper over the Statistics library. Each call sets the device id and timestamp on the
 * shared Statistics instance and then posts asynchronously.
 */
public class Statistices {
	private static final String appkey = "YOUR_APP_KEY";
	private static final String secret = "YOUR_APP_SECRET";
	/**
	 * Lazily created with no locking, so two threads calling getInstance at the same moment could
	 * each build an instance. The object holds no state, so either result behaves the same.
	 */
	private static Statistices mInstance;
	
	public static Statistices getInstance(){
		if(mInstance == null){
			mInstance = new Statistices();
		}
		return mInstance;
	}
	
	public void init(){
		// Must run before nornevikUIActions. Those methods use Statistics.getInstance() without a
		// null check, while destroy() does check for null.
		Statistics.init(NorneVikApp.getInstance().getBaseContext(), appkey, secret, Common.getChannelNoNornevik(), 2);
	}
	
	public void destroy(){
		Statistics stat = Statistics.getInstance();
		if(stat != null){
			stat.destroy();
		}
	}
	
	/**
	 * 只含有事件名称的事件，如点击抽屉事件
	 * @param event 事件名，如点击抽屉
	 */
	public void nornevikUIActions(String event){
		Statistics stat = Statistics.getInstance();
		// Device id, time and event are set again on every call, because the Statistics instance
		// is shared and keeps whatever the previous call left there.
		stat.setDevice_id(Common.getIMEI());
		stat.setHappened_at(System.currentTimeMillis());
		stat.setEvent(event);
		stat.asyncPostTrackData();
	}
	
	/**
	 * 包括事件名称和事件的key-value对
	 * @param event 事件名称
	 * @param property_key 事件属性的key值
	 * @param property_value 事件属性的value值
	 */
	public void nornevikUIActions(String event, String property_key, String property_value){
		Statistics stat = Statistics.getInstance();
		stat.setDevice_id(Common.getIMEI());
		stat.setHappened_at(System.currentTimeMillis());
		stat.setEvent(event);
		stat.setProperties(property_key, property_value);
		stat.asyncPostTrackData();
	}
	
}
