/*
 * Android service that uploads recorded statistics packages in the background for the resource
 * identifier passed in each start intent. handleIntent validates the extras, refuses a second run
 * for the same identifier while a lock younger than three minutes exists, and starts a daemon
 * UploadThread. The thread posts packages for about 60 seconds at most, waiting longer after each
 * failure. It then clears its lock store and the ISYRunning marker and calls onUploadComplete to
 * drop the lock. The static lock table is also the monitor for runningUploads, and the service
 * stops itself once that count is zero.
 */
package com.taobao.statistic.module.data;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.taobao.statistic.core.HardConfig;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.UploadVariables;
import com.taobao.statistic.core.storage.PreferenceStore;
import com.taobao.statistic.module.record.RecordManager;
import com.taobao.statistic.protocol.response.ResponseParser;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.usertrack.android.utils.StringUtils;

/**
 * @ClassName: Yolanda.java
 * @Description: 后台上传数据服务
 */
public class Yolanda extends Service implements UploadCallback{
	/**
	 * Same value as the platform's Service.START_STICKY; onStartCommand returns it so the system
	 * may restart the service after killing it, with a null intent that handleIntent treats as
	 * invalid input.
	 */
	private final int START_STICKY = 0x1;
	private UploadThread uploadThread = null;
	private boolean logEnabled = false;
	private String logTag = "TBSEngine:";
	/**
	 * Process-wide and keyed by "Lock_" plus the resource identifier; the owner is always empty
	 * here, so only the timestamp matters.
	 */
	private static Hashtable<String,UploadLock> uploadLocks = new Hashtable<String, UploadLock>();
	/**
	 * Key of the most recently started thread; a finishing thread writes its own key here just
	 * before onUploadComplete reads it.
	 */
	private String lockKey = null;
	/**
	 * Count of threads started but not finished; it is read and changed only under the uploadLocks
	 * monitor.
	 */
	private int runningUploads = 0;
	
	public Yolanda() {
		
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * 
	 * @Title: finishUpload
	 * @Description: 结束service
	 */
	private void finishUpload(){
		// Uses the same monitor as the counter, so a thread being started in handleIntent cannot
		// be missed.
		synchronized(Yolanda.uploadLocks){
			if(runningUploads > 0){
				return;
			}
			if(logEnabled){
				Log.i("BackgroundUpload", logTag + "StopSelf");
			}
			stopSelf();
		}
	}
	
	/**
	 * 
	 * @Title: getPendingHandlers
	 * @Description: 获得所有待锁定资源存放指针
	 * @param aHardConfig 配置管理器
	 * @return ArrayList<String> 锁定指针列表
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getPendingHandlers(HardConfig aHardConfig){
		// Returns the non-empty keys of the service lock store after reloading it, or an empty
		// list when there is no config or store. DataUploader and the upload thread both pass the
		// result to getPackage; the thread removes handlers from this store once their package is
		// accepted.
		ArrayList<String> results = new ArrayList<String>();
		if(aHardConfig != null){
			PreferenceStore store = aHardConfig.getServiceLockStore();
			if(store != null){
				store.reload();
				HashMap<String,?> handlers = (HashMap<String,?>)store.getAll();
				if(handlers != null){
					Iterator<?> itorator = handlers.entrySet().iterator();
					Map.Entry<String,?> e;
					String key;
					while(itorator.hasNext()){
						e = (Map.Entry<String,?>)itorator.next();
						key = e.getKey();
						if(!StringUtils.isEmpty(key)){
							results.add(key);
						}
					}
				}
			}
		}
		return results;
	}

	/**
	 * Both start callbacks route to handleIntent.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		handleIntent(intent);
	}
	
	@SuppressLint("Override")
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return START_STICKY;
	}
	
	/**
	 * 
	 * @Title: handleIntent
	 * @Description: 校验后台服务调用参数并开始上传<br>
	 * @param intent<br>
	 */
	void handleIntent(Intent intent){
		// Both extras must be present; otherwise control falls through to finishUpload.
		if(intent != null
				&& intent.hasExtra("url") 
				&& intent.hasExtra("resourceIdentifier")){
			boolean lIsDelay =false;
			if(intent.hasExtra("logSwitch")){
				logEnabled = intent.getBooleanExtra("logSwitch", false);
			}
			if(intent.hasExtra("isDev") && intent.getBooleanExtra("isDev", false)){
				LogUtil.setDebugEnabled(true);
			}
			// Only the presence of "delay" matters; its value is not read.
			if(intent.hasExtra("delay")){
				lIsDelay = true;
			}
			
			String url = intent.getStringExtra("url");
			String resourceIdentifier = intent.getStringExtra("resourceIdentifier");
			
			if(!StringUtils.isEmpty(resourceIdentifier)){
				logTag = String.format("TBSEngine(%s):", resourceIdentifier);
			}
			
			if(logEnabled){
				Log.i("BackgroundUpload", logTag + "ResourceIdentifier-->" + resourceIdentifier);
			}
			
			if(!StringUtils.isEmpty(url)){
				boolean canStart = true;
				// A null identifier still yields a key, "Lock_null".
				String key = "Lock_" + resourceIdentifier;
				synchronized(Yolanda.uploadLocks){
					if(Yolanda.uploadLocks.containsKey(key)){
						UploadLock uploadLock = Yolanda.uploadLocks.get(key);
						if(uploadLock != null){
							long now = System.currentTimeMillis();
							// Example: for a lock taken at 0, an intent at 100000 ms is refused,
							// while at 200000 ms the stale entry is removed and a new run starts.
							// onUploadComplete normally removes the lock earlier, when the thread
							// ends.
							if(now - uploadLock.getTime() < 180000l){//3分钟内不重复启动
								canStart = false;
							}else if(now - uploadLock.getTime() >= 180000l){
								Yolanda.uploadLocks.remove(key);//remove lock
							}
						}
					}
					if(canStart){
						if(logEnabled){
							Log.i("BackgroundUpload", logTag + "StartUploadThread");
						}
						
						this.lockKey = key;
						
						UploadLock uploadLock = new UploadLock("", System.currentTimeMillis());
						Yolanda.uploadLocks.put(key, uploadLock);
						
						// The key is also stored on the thread, because later starts overwrite
						// this.lockKey.
						uploadThread = new UploadThread(url,resourceIdentifier,lIsDelay);
						uploadThread.lockKey = key;
						// Incremented under the monitor before start, so finishUpload cannot stop
						// the service before the thread is counted.
						runningUploads++;
						uploadThread.setCompleteListener(this);
						uploadThread.setDaemon(true);
						uploadThread.start();
						return;
					}else{
						if(logEnabled){
							Log.i("BackgroundUpload", logTag + "Within three minutes,you can not start the background service multiple times for the same resource identification upload.");
						}
					}
				}
			}
		}//end of param check
		// Reached when input is invalid or the lock is held; the service then stops unless an upload is still running.
		this.finishUpload();
	}
	
	/**
	 * Removes the lock for the current lockKey, which the finishing thread sets just before
	 * calling; the next start for that identifier is then accepted at once.
	 */
	@Override
	public void onUploadComplete(){
		if(!StringUtils.isEmpty(this.lockKey)){
			if(Yolanda.uploadLocks.containsKey(this.lockKey)){
				Yolanda.uploadLocks.remove(this.lockKey);
				if(logEnabled){
					Log.i("BackgroundUpload", logTag + "Remove Background Upload Lock:" + this.lockKey);
				}
			}
		}
	}
	
	/**
	 * @ClassName: UploadThread.java
	 * @Description: 上传线程
	 */
	private class UploadThread extends Thread{
		private String url = "";
		/**
		 * Wait after a pass that ends without success. It doubles after each wait and is never
		 * reset, so a run waits at most three times, for 1000, 2000 and 4000 ms, and then the loop
		 * ends.
		 */
		private int retryDelay = 1000;
		
		private RecordManager recordManager = null;
		private HardConfig hardConfig = null;
		
		private UploadCallback completeListener = null;
		private String lockKey = null;
		
		/**
		 * @param url 上传url
		 * @param resourceIdentifier 资源标识
		 * @param flag 是否延迟上传
		 */
		public UploadThread(String url,String resourceIdentifier,boolean flag) {
			this.url = url;
			// Storage path .UTSystemConfig followed by the app's package name, passed to
			// HardConfig together with the identifier.
			String persistentDir = ".UTSystemConfig" + File.separator + getPackageName();
			hardConfig = new HardConfig(Yolanda.this,resourceIdentifier,persistentDir);
			UploadVariables lVariables = null;
			// Without the delay flag, RecordManager receives null variables.
			if (flag) {
				lVariables = new UploadVariables();
				lVariables.setDelayed(true);
			}
			recordManager = new RecordManager(hardConfig, lVariables);
		}
		
		public void setCompleteListener(UploadCallback uploadCompleteListener){
			completeListener = uploadCompleteListener;
		}
		
		@Override
		public void run() {
			long start = System.currentTimeMillis();
			int status = -1;
			PreferenceStore store = hardConfig.getServiceLockStore();
			RecordManager.RecordPackage recordPackage = null;
			// Bounded by 60000 ms from the start, but the bound is checked only between passes, so
			// a slow post can extend the run.
			while(System.currentTimeMillis() - start <= 60000l
					&& recordManager != null){
				// A package kept from a failed pass is retried; a new one is fetched only at the
				// start or after a success.
				if(recordPackage == null){
					recordPackage = recordManager.getPackage(true,Yolanda.getPendingHandlers(hardConfig));
				}
				if(recordPackage == null){
					break;
				}
				
				byte[] data = recordPackage.getData();
				// An empty package is kept and goes to the wait below, so it is examined again on
				// the next pass.
				if(data != null && data.length > 0){
					if(logEnabled){
						Log.i("BackgroundUpload", logTag + "UploadSize-->" + data.length);
						ArrayList<String> lockHandlers = recordPackage.getHandlers();
						if(lockHandlers != null){
							for(String handler:recordPackage.getHandlers()){
								LogUtil.log(2, "BackgroundUpload", "Upload:" + handler);
							}
						}
					}

					Map<String,Object> lMap = new HashMap<String,Object>();
					lMap.put("resources", data);
					// A null or empty response body skips to the wait below, the same as a failed
					// response.
					byte[] result = NetworkClient.post(2, url, lMap);
					if(result != null && result.length > 0){
						String strResult = null;
						try {
							strResult = new String(result,0,result.length,"UTF-8");
							if(logEnabled){
								Log.i("BackgroundUpload", logTag + strResult);
							}
						} catch (UnsupportedEncodingException e1) {
							e1.printStackTrace();
						}
						if(ResponseParser.isSuccess(strResult)){
							List<String> handlers = recordPackage.getHandlers();
							recordManager.release(recordPackage);
							if(logEnabled){
								Log.i("BackgroundUpload", logTag + "ReleaseRecordPackage");
							}
							// Handlers of the accepted package are removed from the service lock
							// store at once, so getPendingHandlers no longer lists them.
							if(store != null
									&& handlers != null && handlers.size() > 0){
								store.reload();
								for(String handler:handlers){
									store.remove(handler);
								}
								store.commit();
							}
							// Success skips the wait and fetches the next package at once.
							status = 1;
							recordPackage = null;
							continue;
						}else{
							// status becomes 0 when a failure follows a success or the start.
							if(status == 1 || status == -1){
								status = 0;
							}
						}
					}
				}//end of get data
				try {
					sleep(retryDelay);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if(retryDelay > 2000){
					break;
				}
				retryDelay *= 2;
			}//end of while loop
			
			// Whatever the outcome, leftover handler marks are cleared and the ISYRunning marker
			// is reset to 0.
			if (store != null) {
				store.clear();
				store.commit();
			}
			
			PreferenceStore commonStore = hardConfig.getCommonStore();
			if(commonStore != null){
				commonStore.putLong("ISYRunning", 0l);
				commonStore.commit();
				LogUtil.log(2, "BackgroundUpload", "set ISYRunning=0l");
			}
			
			// The config is released before the callback; the thread's hardConfig cannot be used
			// after this.
			hardConfig.release();
			hardConfig = null;
			// Setting the outer lockKey, calling back and decrementing happen under one monitor,
			// so a handleIntent in between cannot overwrite the key before the callback reads it.
			synchronized(Yolanda.uploadLocks){
				Yolanda.this.lockKey = this.lockKey;
				if(completeListener != null){
					completeListener.onUploadComplete();
				}
				runningUploads--;
			}
			// Called outside the monitor; it stops the service only if no other thread is still
			// running.
			Yolanda.this.finishUpload();
		}
	}
}
