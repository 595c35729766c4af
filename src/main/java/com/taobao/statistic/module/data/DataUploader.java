/*
 * Uploads locally recorded statistics packages to a server from the app process, one package at a
 * time. doUpload first takes a per-app-key lock from a process-wide static table and clears a
 * stale background-service lock store. It then loops: it records the package's handlers in the
 * upload store, posts the bytes, releases the package on a success response and fetches the next
 * one. Another instance with the same key is kept out for 80 seconds unless the lock is released.
 * destroy saves the sequence counter and drops the lock when no upload is running; otherwise
 * doUpload drops it when it finishes.
 */
package com.taobao.statistic.module.data;

import android.content.Context;

import com.taobao.statistic.base.BaseModule;
import com.taobao.statistic.core.HardConfig;
import com.taobao.statistic.core.LogUtil;
import com.taobao.statistic.core.SdkRuntime;
import com.taobao.statistic.core.UrlWrapper;
import com.taobao.statistic.core.storage.PreferenceStore;
import com.taobao.statistic.module.record.RecordManager;
import com.taobao.statistic.protocol.response.ResponseParser;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.usertrack.android.utils.NetworkUtils;
import org.usertrack.android.utils.StringUtils;

/**
 * @ClassName: DataUploader.java <br>
 * @Description: 数据上传<br>
 */
public class DataUploader extends BaseModule{
	/**
	 * Byte budget per doUpload call, 50 * 1024 = 51200. It is checked before each package, so the
	 * last package can push the total past it: 40000 + 20000 = 60000 bytes are sent before the
	 * loop stops.
	 */
	private static int maxUploadBytes = 50 * 1024;//单次上传的最大字节数
	/**
	 * Shared by every instance in the process and keyed by lockKey, so instances built for the
	 * same app key exclude each other; acquireUploadLock creates it on first use.
	 */
	private static Hashtable<String,UploadLock> uploadLocks = null;
	/**
	 * Counter mixed into hashCode values; it runs from 1 to 9999 and then wraps back to 1.
	 */
	private static int hashSeq = 1;
	private static Object hashLock = new Object();
	private static Object uploadLocksLock = new Object();
	
	/**
	 * Returned by getLock; guards the service-lock cleanup and the handler commit together with
	 * the cancelled flag.
	 */
	private Object lock = new Object();
	private HardConfig hardConfig = null;
	private Context mContext = null;
	/**
	 * True from a successful lock acquisition until the end of the upload loop; while it is set,
	 * destroy leaves the lock in place.
	 */
	private boolean uploading = false;
	private boolean destroyed = false;
	private Object destroyLock = new Object();
	private boolean cancelled = false;
	private int hashValue = 0;
	/**
	 * Used as the lock owner identity; it is built from the overridden hashCode, which is
	 * therefore computed during construction.
	 */
	private String uploadId = "" + this.hashCode();
	private String lockKey = null;
	/**
	 * Loaded from the common store under "USeq" in the constructor and written back in destroy.
	 */
	private int uploadSeq = 0;
	private UrlWrapper urlWrapper = null;
	
	public DataUploader(SdkRuntime aRuntime){
		super(aRuntime);
		this.mContext = aRuntime.getContext();
		this.hardConfig = aRuntime.getHardConfig();
		// All instances for one app key share this key and therefore one upload lock.
		this.lockKey = "Lock_" + aRuntime.getSettings().getAppKey();
		this.urlWrapper = aRuntime.getUrlWrapper();
		PreferenceStore store = hardConfig.getCommonStore();
		if(store != null){
			uploadSeq = store.getInt("USeq");
		}
	}
	
	/**
	 * @Title: create
	 * @Description: 创建一个数据上传模块<br>
	 * @param aRuntime
	 * @return<br>
	 */
	public static DataUploader create(SdkRuntime aRuntime){
		// Returns null instead of throwing when the runtime, its context, its hard config or its
		// app key is missing; getSettings itself is assumed to be non-null.
		return (aRuntime != null
				&& aRuntime.getContext() != null
				&& aRuntime.getHardConfig() != null
				&& aRuntime.getSettings().getAppKey() != null
				)?new DataUploader(aRuntime):null;
	}
	
	/**
	 * @Title: getLock
	 * @Description: 获得上传同步锁<br>
	 * @return<br>
	 */
	public Object getLock(){
		return this.lock;
	}
	
	/**
	 * @Title: cancel
	 * @Description: 取消正在进行中的上传<br>
	 */
	public void cancel(){
		// Only sets a flag: doUpload checks it after committing handlers on each pass, and the
		// locked store helpers skip their work once it is set.
		this.cancelled = true;
	}
	
	/**
	 * @Title: getPendingHandlers
	 * @Description: 获得所有加锁资源的指针
	 * @param aHardConfig
	 * @return<br>
	 */
	@SuppressWarnings("unchecked")
	public static ArrayList<String> getPendingHandlers(HardConfig aHardConfig){
		// Collects the non-empty keys of the upload store after reloading it from storage; these
		// are the handlers that commitHandlers marked as being sent. Returns an empty list when
		// the config or the store is absent.
		ArrayList<String> results = new ArrayList<String>();
		if(aHardConfig != null){
			PreferenceStore store = aHardConfig.getUploadStore();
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
	 * @Title: destroy
	 * @Description: 释放数据上传管理器<br>
	 */
	public void destroy(){
		// Shares destroyLock with the destroyed checks in doUpload, so the lock is released here
		// when no upload runs, and otherwise by doUpload after its loop.
		synchronized(this.destroyLock){
			this.destroyed = true;
			// A null context also ends a running upload loop, whose condition requires a context.
			this.mContext = null;
			
			PreferenceStore store = this.hardConfig.getCommonStore();
			if(store != null){
				store.putInt("USeq", uploadSeq);
				store.commit();
			}
			
			if(!this.uploading && uploadLocks != null){
				UploadLock uploadLock = uploadLocks.get(this.lockKey);
				// Only the owner removes the entry, so destroying one instance does not free a
				// lock that another instance holds.
				if(uploadLock != null && uploadLock.getOwner().equals(this.uploadId)){
					uploadLocks.remove(this.lockKey);
					LogUtil.log(2, "Upload", "Release Upload Lock(destroy):" + this.lockKey);
				}
			}
		}
	}
	
	/**
	 * @Title: acquireUploadLock
	 * @Description: 获得上传锁<br>
	 * @return<br>
	 */
	private boolean acquireUploadLock(){
		// Grants the lock when it is absent, owned by this instance, or held by another owner for
		// more than 80000 ms; each grant replaces the entry with a fresh timestamp. Example:
		// another owner took it at time 0; a call at 50000 ms fails, while a call at 90000 ms
		// takes it over.
		boolean result = true;
		synchronized(uploadLocksLock){
			// The first caller in the process creates the table and claims the lock; the block
			// below then only refreshes that entry.
			if(uploadLocks == null){
				uploadLocks = new Hashtable<String,UploadLock>();
				UploadLock uploadLock = new UploadLock(this.uploadId,System.currentTimeMillis());
				uploadLocks.put(this.lockKey, uploadLock);
			}
		}
		
		if(uploadLocks != null){
			UploadLock uploadLock = null;
			// Check and put happen under the table's monitor, so two instances cannot both win.
			synchronized(uploadLocks){
				uploadLock = uploadLocks.get(this.lockKey);
				if(uploadLock != null){
					if(!uploadLock.getOwner().equals(this.uploadId)){
						if(System.currentTimeMillis() - uploadLock.getTime() > 80000){//大于80秒
							LogUtil.log(2, "Upload","Release UploadLock by strategy.");
							uploadLocks.remove(this.lockKey);
						}else{
							result = false;
						}
					}
				}
				if(result){
					uploadLocks.put(this.lockKey, 
							new UploadLock(this.uploadId,System.currentTimeMillis()));
				}
			}//end of synchronized
		}
		return result;
	}
	
	
	/**
	 * @Title: releaseUploadLock
	 * @Description: 释放上传锁<br>
	 */
	private void releaseUploadLock(){
		// Removes the entry without checking ownership; doUpload calls it only at the end of its
		// own upload.
		if(uploadLocks != null){
			uploadLocks.remove(this.lockKey);
			LogUtil.log(2, "Upload", "Release Upload Lock:" + this.lockKey);
		}
	}
	
	/**
	 * @Title: clearStaleServiceLock
	 * @Description: 校验上传锁，清除没有意义的锁记录<br>
	 */
	private void clearStaleServiceLock(){
		// Unlocked pre-check, repeated inside the lock so that a cancel arriving in between is
		// honored.
		if(!cancelled) {
			synchronized(lock){
				if(!cancelled && this.hardConfig != null){
					PreferenceStore store = this.hardConfig.getCommonStore();
					if(store != null){
						// "ISYRunning" holds a millisecond timestamp; Yolanda's upload thread
						// writes 0 under this key when it finishes, and a value that cannot be
						// read counts as 0.
						long isYRunning;
						try{
							isYRunning = store.getLong("ISYRunning");
						}catch(Exception e){
							isYRunning = 0l;
						}
						long now = System.currentTimeMillis();
						// The service lock store is cleared when no run is recorded or the
						// recorded run is more than 300000 ms (5 minutes) old. Example: recorded
						// 1000000, now 1400000, gap 400000, so the store is cleared. A timestamp
						// in the future is left alone.
						if(isYRunning == 0 || (now > isYRunning && now - isYRunning > 300000l)/*5min*/){
							PreferenceStore serviceLockStore = this.hardConfig.getServiceLockStore();
							if(serviceLockStore != null){
								serviceLockStore.clear();
								serviceLockStore.commit();
								LogUtil.log(2, "Upload", "Clear Service Hold Lock");
							}
							store.putLong("ISYRunning", 0l);
							store.commit();
						}
					}
				}
			}
		}
	}
	
	/**
	 * @Title: commitHandlers
	 * @Description: 提交加锁的存放指针<br>
	 * @param store 预存
	 * @param resourcesPackage<br>
	 */
	private void commitHandlers(PreferenceStore store,RecordManager.RecordPackage resourcesPackage){
		// Replaces the upload store's contents with the handlers of the package about to be sent,
		// each mapped to "APP", so that getPendingHandlers reports what this process has in
		// flight. Once cancelled, it does nothing.
		if(store != null && resourcesPackage != null && !cancelled){
			synchronized (lock) {
				if (!cancelled) {
					// clear
					store.clear();
					// commit handlers
					ArrayList<String> resourcesHandler = resourcesPackage.getHandlers();
					if (resourcesHandler != null) {
						for (String handler : resourcesHandler) {
							if (!StringUtils.isEmpty(handler)) {
								store.putString(handler, "APP");
								LogUtil.log(2, "UploadLock", "Commit:" + handler);
							}
						}
					}
					store.commit();
				}
			}//end of synchronized
		}
	}
	
	/**
	 * @Title doUpload
	 * @Description 执行将数据上传至服务器的动作<br>
	 */
	public void doUpload() {
		// A destroyed instance does nothing; the check runs under destroyLock so it is ordered
		// with destroy.
		synchronized(this.destroyLock){
			if(this.destroyed){
				return;
			}
		}
		
		if(this.urlWrapper == null){
			LogUtil.warn(2, "Upload", "UrlWrapper is null.");
			return;
		}
		
		// Returns at once when another instance holds a lock younger than 80 seconds for the same
		// key.
		boolean canUpload = this.acquireUploadLock();
		if(!canUpload){
			LogUtil.log(2, "Upload","Skip:Because uploadLock exist.");
			return;
		}
		this.uploading = true;
		
		boolean isReUpload = false;
		int currentUploadedBytes = 0;
		int status = -1;
		
		RecordManager recordManager = null;
		if(this.runtime != null){
			recordManager = this.runtime.getRecordManager();
		}
		if(recordManager != null){
			
			//校验上传锁，清除没有意义的锁记录
			clearStaleServiceLock();
			
			PreferenceStore store = null;
			if(this.hardConfig != null){
				store = this.hardConfig.getUploadStore();
			}
			
			// The app side passes false as the first argument and the background thread passes
			// true; both pass the handlers listed in the service lock store.
			RecordManager.RecordPackage recordPackage = recordManager.getPackage(false,Yolanda.getPendingHandlers(this.hardConfig));
			
			// Runs while the instance is alive (destroy nulls the context), the network is up,
			// packages remain and fewer than 51200 bytes have been sent.
			while(this.mContext != null && NetworkUtils.isConnected(this.mContext) 
					&& recordPackage != null && maxUploadBytes > currentUploadedBytes){
				
				// Marked again on every pass, including a retry of the same package.
				this.commitHandlers(store, recordPackage);
				
				if(this.cancelled){
					LogUtil.log(2,"Upload","Skip:Because the startUploadService module was running.");
					this.uploading = false;
					// uploading is cleared first so that destroy releases the lock this instance
					// still holds.
					this.destroy();
					return;
				}
				
				byte[] data = recordPackage.getData();
				if(data != null && data.length > 0){
					boolean isFail = false;
					LogUtil.log(1,"Upload", "UploadSize:" + data.length);
					
					String url = null;
					try{
						url = this.urlWrapper.getUrl();
					}catch(Exception e){
						e.printStackTrace();
					}
					
					// With no URL nothing is posted and the package is not released, yet its size
					// is still counted below and the loop moves on to the next package.
					if(!StringUtils.isEmpty(url)){
						LogUtil.log(1, "Upload", "url:" + url);
						
						Map<String,Object> lMap = new HashMap<String,Object>();
						lMap.put("resources", data);
						// 发送
						byte[] bResult = NetworkClient.post(2, url, lMap);
						if(bResult != null){
							String strResult;
							try {
								strResult = new String(bResult,0,bResult.length,"UTF-8");
								LogUtil.log(1, "Upload",strResult);
								// Only a success response releases the package; an unsuccessful
								// response or a null body counts as a failure.
								if(ResponseParser.isSuccess(strResult)){
									recordManager.release(recordPackage);
									LogUtil.log(1, "Upload", "ReleaseRecordPackage");
									status = 1;
								}else{
									isFail = true;
								}
							} catch (UnsupportedEncodingException e1) {
								e1.printStackTrace();
							}
						}else{
							LogUtil.log(2, "Upload", "Response content is null.");
							isFail = true;
						}
						
						// A failure moves status from -1 or 1 to 0, and a second consecutive
						// failure moves it from 0 to 2.
						if (isFail) {
							if (status == 0) {
								status = 2;
							} else {
								status = 0;
							}
						}
						
						// The first failure retries the same package once. isReUpload is never
						// reset, so after that any failure in this call ends the loop. Example:
						// fail then fail stops after two posts; fail, success, fail also stops.
						if(isFail){
							if(isReUpload){
								LogUtil.log(1, "Upload", "Poor network connection, automatically exit the Upload");
								break;
							}
							isReUpload = true;
							// 失败后重试同一数据包
							continue;
						}
					}//end of url check
					
					// Reached after a success or when no URL was obtained; an empty package skips
					// this and adds nothing.
					currentUploadedBytes += data.length;
				}
				
				// Handlers are unmarked once the package is done and before the next one is
				// fetched.
				if (store != null) {
					store.clear();
					store.commit();
				}
				
				recordPackage = recordManager.getPackage(false,Yolanda.getPendingHandlers(this.hardConfig));
			}//end of while loop
			
			// Cleared again for exits through break or through the loop condition, which skip the
			// clear inside the loop.
			if (store != null) {
				store.clear();
				store.commit();
			}
			
			this.uploading = false;
			// If destroy ran during the upload, it left the lock in place, so the lock is released
			// here. Otherwise the lock stays held with its last timestamp, and this instance's
			// next doUpload refreshes it.
			synchronized(this.destroyLock){
				if(this.destroyed){
					this.releaseUploadLock();
				}
			}
			
			if(this.destroyed){
				LogUtil.log(2,"Upload", "RunDown:" + this.lockKey);
			}else{
				LogUtil.log(2, "Upload","Complete:" + this.lockKey);
			}
		}
	}
	
	/**
	 * Computed lazily with double-checked locking as hashSeq * 337 plus the current time mod
	 * 10000000; hashSeq then advances. Example: hashSeq 2 with a time remainder of 4000000 gives
	 * 674 + 4000000 = 4000674. The value never changes after the first call, which happens when
	 * uploadId is initialized.
	 */
	@Override
	public int hashCode(){
		if(this.hashValue == 0){
			synchronized(DataUploader.hashLock){
				if(this.hashValue == 0){
					this.hashValue = hashSeq * 337 + (int)(System.currentTimeMillis() % 10000000);
					hashSeq ++;
					if(hashSeq == 10000){
						hashSeq = 1;
					}
				}
			}
		}
		return this.hashValue;
	}
	
}
