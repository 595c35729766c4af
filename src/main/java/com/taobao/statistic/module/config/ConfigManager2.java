/*
 * Fetches remote configuration on a daemon thread, caches it, and hands values to registered
 * config modules. The thread loads the cached configuration, which is stored as Base64 JSON under
 * "UTConfCache", and posts each entry's positive timestamp as "cf". On a success response it
 * merges the server data with that cache, stores the result and dispatches each entry to the
 * businesses that name it. Otherwise businesses and listeners get the raw response text. The
 * businesses, listeners and isShutdown fields are shared across threads and guarded by this
 * instance's monitor through the synchronized methods. Businesses should be added before startAll,
 * and after shutdown nothing is dispatched.
 */
package com.taobao.statistic.module.config;

import com.taobao.statistic.base.BaseModule;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.SdkRuntime;
import com.taobao.statistic.core.store.PreferenceStore;
import com.taobao.statistic.module.data.NetworkClient;
import com.taobao.statistic.response.ResponseChecker;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;
import org.usertrack.android.utils.StringUtils;

public class ConfigManager2 extends BaseModule{
	/**
	 * Modules that get start and stop calls, named-config dispatch and raw responses; shutdown
	 * empties it.
	 */
	private Vector<ConfigBusiness> businesses = new Vector<ConfigBusiness>();
	/**
	 * Only receive raw responses through notifyResponse; never cleared, so they still hear after
	 * shutdown.
	 */
	private Vector<ConfigListener> listeners = new Vector<ConfigListener>();
	/**
	 * Once true, dispatchConfigs does nothing; notifyResponse still reaches listeners.
	 */
	private boolean isShutdown = false;
	
	public ConfigManager2(SdkRuntime aRuntime) {
		super(aRuntime);
	}
	
	public synchronized void addListener(ConfigListener listener){
		if(listener!=null){
			listeners.add(listener);
		}
	}
	
	public synchronized void addBusiness(ConfigBusiness aBusiness){
		if(aBusiness!=null){
			businesses.add(aBusiness);
		}
	}
	
	/**
	 * 启动同步
	 */
	public void startSyncThread(){
		String configurationUrl = null;
		// A failure reading the settings leaves the URL null, so no thread is started.
		try {
           configurationUrl = runtime.getSettings().getConfigurationUrl();     
		} catch (Exception e) {
			e.printStackTrace();
		}
		if(!StringUtils.isEmpty(configurationUrl)){
			// Each call starts a separate thread; the daemon flag lets the process exit while a
			// request is pending.
			SyncThread syncConfigurationThread = new SyncThread(configurationUrl);
			syncConfigurationThread.setName("SyncConfigurationThread");
			syncConfigurationThread.setDaemon(true);
			syncConfigurationThread.start();
		}
	}
	
	/**
	 * Holding the monitor here keeps dispatchConfigs from reaching a business before every
	 * business has been started.
	 */
	public synchronized void startAll(){
		for(ConfigBusiness business:businesses){
			business.start();
		}
		
		startSyncThread();
	}
	
	/**
	 * 关闭
	 */
	public synchronized void shutdown(){
		for(ConfigBusiness business:businesses){
			business.stop();
		}
		businesses.clear();
		isShutdown = true;
	}
	
	/**
	 * 分发
	 */
	private synchronized void dispatchConfigs(JSONObject aConfigurations) {
		if (!isShutdown 
				&& aConfigurations != null
				&& businesses!=null) {
			for(ConfigBusiness configurationBusiness: businesses){
				if(configurationBusiness==null){
					continue;
				}
				
				// Only the names a business lists are looked up; a missing key throws
				// JSONException and that name is skipped.
				List<String> configurationNameList = configurationBusiness.getConfigNames();
				if(configurationNameList==null || configurationNameList.size()<=0){
					continue;
				}
				
				for(String configurationName:configurationNameList){
					Object o;
					try {
						o = aConfigurations.get(configurationName);
					} catch (JSONException e) {
						continue;
					}
					// Stored entries are objects holding t and content, so the business gets the
					// whole entry as a string; empty values are not delivered.
					String value = StringUtils.toStringValue(o);
					if (!StringUtils.isEmpty(value)) {
						configurationBusiness.onConfigChanged(configurationName, value);
					}
				}
				
			}
		}
	}
	
	/**
	 * 通知外部数据
	 * @param data
	 */
	private synchronized void notifyResponse(String data){
		// Businesses are notified before listeners; after shutdown the business list is empty.
		for(ConfigBusiness business:businesses){
			business.onResponse(data);
		}
		for(ConfigListener business:listeners){
			business.onResponse(data);
		}
	}

	
	/**
	 * Reads the cache on every call; returns null for a null name, a missing key or a value that
	 * is not an object.
	 */
	public synchronized JSONObject getBusinessConfig(String pBusinessName){
		JSONObject lGrayRelaseConfig = null;
        if(pBusinessName!=null){
            JSONObject lServerConfig = loadServerConfig();
            if(lServerConfig!=null){
                try {
                    lGrayRelaseConfig = lServerConfig.getJSONObject(pBusinessName);
                } catch (JSONException e) {
                }
            }
        }
		return lGrayRelaseConfig;
	}
	
	/**
	 * Rewrites the cache without the entry; no business is notified of the removal.
	 */
	public synchronized void removeBusinessConfig(String pBusinessName){
		if(pBusinessName!=null){
			JSONObject lServerConfig = loadServerConfig();
			if(lServerConfig!=null){
				try {
					lServerConfig.remove(pBusinessName);
					storeConfig(lServerConfig);
				} catch (Exception e) {
					e.printStackTrace();
				}	
			}			
		}
	}
	
	//真正处理Server返回的配置数据
	private void mergeAndStore(String responseText,JSONObject localData) {
		try {
			JSONObject jResult = new JSONObject(responseText);
			
			if(jResult!=null){
				JSONObject jData = null;
				/*
				 * update new server config
				 */
				if(jResult.has("data")){
					// The value is read as a string first only to test for emptiness; a non-object
					// "data" makes getJSONObject throw, and then nothing is stored or dispatched.
					String vData = jResult.getString("data");
					if(!StringUtils.isEmpty(vData)){
						jData = jResult.getJSONObject("data");
					}
				}
				
				//检查Configuration数据
				if(jData==null){
					jData = new JSONObject();
				}
				
				//update b01n1 configuration.
				if(jResult.has("t")){
					String tValue = jResult.getString("t");
					if(!StringUtils.isEmpty(tValue)){
						JSONObject lJson = new JSONObject();
						lJson.put("content", tValue);
						lJson.put("t", 0);
						jData.put("B01N1", lJson);
					}
				}
				
				//进行合并
				JSONObject mergedData = mergeData(jData, localData);
				
				//存储配置
				storeConfig(mergedData);
				
				//分发配置
				dispatchConfigs(mergedData);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Keeps only server entries that are objects with "content". For content "gc_304" the local t
	 * and content are copied, otherwise the server's. Example: server {A:{t:5,content:"gc_304"},
	 * B:{t:7,content:"x"}, C:"s"} with local {A:{t:3,content:"old"}} gives {A:{t:3,content:"old"},
	 * B:{t:7,content:"x"}}. Any exception yields an empty object, which the caller then stores.
	 */
	private JSONObject mergeData(JSONObject jData, JSONObject localData) {
        JSONObject mergedData;
	    try{
            mergedData = new JSONObject();
            JSONObject localV;
            String bizK;
            for(Iterator<String> kiter=jData.keys();kiter.hasNext();){
                bizK=kiter.next();
                JSONObject serverV =jData.optJSONObject(bizK);
                if(serverV!=null && serverV.has("content"))
                {
                    JSONObject bizm=new JSONObject();
                    if("gc_304".equals(serverV.optString("content"))){
                        localV=localData.optJSONObject(bizK);
                        bizm.put("t", localV.getLong("t"));
                        bizm.put("content",localV.get("content"));
                    }else{
                        bizm.put("t", serverV.getLong("t"));
                        bizm.put("content", serverV.get("content"));
                    }
                    mergedData.put(bizK,bizm);
                }
            }
            LogUtil.log(2, "mergeServerConfig", mergedData.toString());
        }catch(Exception e){
	        mergedData = new JSONObject();
	    }
        return mergedData;
    }
	
	/**
	 * 保存Server下发的配置数据
	 * 
	 * @param mergedData
	 */
	private synchronized void storeConfig(JSONObject mergedData) {
		// Does nothing when there is no preference store; otherwise encodes and commits
		// immediately.
		String storeData = mergedData.toString();
		PreferenceStore preferenceStore = runtime.getStorageContext().getPreferenceStore();
		if (preferenceStore != null) {
			String base64Value = org.usertrack.third.codec.binary.base64.Base64Codec.encodeToString(storeData.getBytes());
			preferenceStore.putString("UTConfCache", base64Value);
			preferenceStore.commit();
			LogUtil.log(2, "storeConfig", storeData);
		}
		
	}
	
	/**
	 * 加载Server下发的配置数据
	 * 
	 * @return JSONObject
	 */
	private synchronized JSONObject loadServerConfig() {
		// Never returns null: a missing store, empty value, empty decoded bytes or invalid JSON
		// all give an empty object.
		JSONObject object = null;
		try {
			String serverConfig = null;
			String xmlServerConfig = null;
			PreferenceStore preferenceStore = runtime.getStorageContext().getPreferenceStore();
			if (preferenceStore != null) {
				xmlServerConfig = preferenceStore.getString("UTConfCache");
			}
			if (!StringUtils.isEmpty(xmlServerConfig)) {
				byte[] xmlServerConfigByte = org.usertrack.third.codec.binary.base64.Base64Codec.decode(xmlServerConfig);
				if (xmlServerConfigByte != null && xmlServerConfigByte.length > 0) {
					serverConfig = new String(xmlServerConfigByte);
					LogUtil.log(2, "loadServerConfig", serverConfig);
				}
			}
			if (null == serverConfig) {
				object = new JSONObject();
			} else {
				object = new JSONObject(serverConfig);
			}
		} catch (Exception e) {
			object = new JSONObject();
		}
		return object;
	}
	/**
	 * Sends only timestamps, and only when they are positive: {A:{t:3,content:"x"},
	 * B01N1:{t:0,content:"y"}} becomes {"A":{"t":3}}. On failure it returns an empty string.
	 */
	private String buildUpConfig(JSONObject localData) {
		try {
            JSONObject upData=new JSONObject();
            String bizK;
            for(Iterator<String> kiter=localData.keys();kiter.hasNext();){
                bizK=kiter.next();
                JSONObject bizV=localData.optJSONObject(bizK);
                if(bizV!=null && bizV.has("t") && bizV.optLong("t")>0){
                    JSONObject bizV2=new JSONObject();
                    bizV2.put("t", bizV.getLong("t"));
                    upData.put(bizK, bizV2);
                }
            }
            LogUtil.log(2, "prepareUpConfig", upData.toString());
            return upData.toString();
        }catch(Exception e){
            return "";
		}
	}

    private class SyncThread extends Thread {
        private String configurationUrl = null;

        public SyncThread(String aConfigurationUrl) {
            configurationUrl = aConfigurationUrl;
        }

        @Override
        public void run(){
             if(!StringUtils.isEmpty(configurationUrl)){
         		//取出本地配置的 及时间戳
        		JSONObject localData = loadServerConfig();
        		
        		//构造上传数据
        		String cf = buildUpConfig(localData);
        		
        		
                Map<String,Object> postbody = new HashMap<String, Object>();
                postbody.put("cf", cf);
                // The cached config loaded above is reused by the merge, so both use the same
                // snapshot.
                byte[] data = NetworkClient.request(3, configurationUrl, postbody);
        		
        		String responseText = "";

                if(data!=null && data.length>0){
                	try {
                		// If decoding fails the thread returns without notifying anyone.
                		responseText = new String(data,0, data.length, "UTF-8");;
                		LogUtil.log(2, "ConfigurationData",responseText);
					} catch (UnsupportedEncodingException e1) {
						e1.printStackTrace();
						return;
					}

                    try {
                        // Only a successful merge path skips notification; a failed check, or an
                        // exception thrown outside mergeAndStore's own JSON handling, falls
                        // through to notifyResponse.
                        if(ResponseChecker.isSuccess(responseText)){
                            mergeAndStore(responseText,localData);
                            return;
                        }
                    } catch (Exception e) {
                        //脏数据情况
                    }
                }
                try {
                    // Without response bytes this passes an empty string.
                    notifyResponse(responseText);
                    return;
                } catch (Exception e) {
                }
             }
             // reached when the URL is empty or notifying with the response failed
             notifyResponse("");
        }
    }
}
