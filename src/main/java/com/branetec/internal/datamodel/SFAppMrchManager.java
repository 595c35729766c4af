package com.branetec.internal.datamodel;

import android.content.Context;

import com.branetec.android.generated.bean.AppMrchInfoType;
import com.branetec.android.generated.bean.MrchInfoType;
import com.branetec.android.generated.bean.ShippingOptions;
import com.branetec.checkout.SFMerchandise;
import com.branetec.internal.api.SFAppMrchInfoResource;
import com.branetec.internal.api.SFShippingOptionsResource;
import com.branetec.internal.database.SFDatabase;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFShippingOptionsEvent;
import com.branetec.internal.service.SFITask;
import com.branetec.internal.service.SFTaskService;
import com.branetec.util.SFLogger;
import com.branetec.util.BranetecUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for retrieving and updating the latest supported products and
 * associated fulfillment channels and ship option list for an app. 
 */
public class SFAppMrchManager {
	private static final SFLogger sLogger = SFLogger
			.getInstance(SFAppMrchManager.class.getName());

	/**
	 * Cache per app credentials and language, keyed by makeKey; every access locks this map.
	 */
	private static final Map<String, AppMrchCache> s_mrchMapByAppCred = new HashMap<String, SFAppMrchManager.AppMrchCache>();
	/**
	 * Shared by all apps and sessions and keyed only by mrchId, so a later fetch overwrites the
	 * extras for the same id.
	 */
	private static Map<Long, Map<String, String>> mrchInfoExtrasHashMap = new HashMap<Long, Map<String, String>>();
	
	public static void asyncGetShippingOptions(final SFCSession session, final long mrchId) {
		SFTaskService.enqueueTask(session.getContext(),  new SFITask() {
			@Override
			public void runTask(Context c, SFDatabase cdb) {
				
				ShippingOptions shippingOption = SFShippingOptionsResource.get(session, mrchId);
				SFEventManager.publish(c, new SFShippingOptionsEvent(shippingOption));
			}
		},  SFTaskService.Type.TRANSIENT);
	}
	

	/**
	 * Gets SFMerchandise objects for all supported products in the app.
	 *<p>
	 * This method is not asynchronous and does not return objects that match a certain market, like ShipToStore.
	 * @param session The SFCSession object representing the current session.
	 * @return The list of SFMerchandise objects representing all supported products in the app.
	 */
	public static List<SFMerchandise> getSupportedProducts(SFCSession session) {
		// Fetches from the server on first use for this key, so the first call blocks on the
		// network.
		maybeDoMrchApiCall(session);
		AppMrchCache cache = getMrchCache(makeKey(session));
		return cache.getAllMrches();
	}
	
	/**
	 * Returns the localized name for the specified mrchId
	 * @param session The SFCSession object representing the current session
	 * @param mrchId The ID of the product
	 * @param qty The quantity the description is localized for
	 * @return The localized description, or null if the product is not supported
	 */
	public static String getMrchDescription(SFCSession session, Long mrchId, int qty) {
		List<SFMerchandise> mrchList = getSupportedProducts(session);
		SFMerchandise mrch = null;
		for(SFMerchandise m: mrchList) {
			if(m.getMrchId().equals(mrchId)) {
				mrch = m;
				break;
			}
		}
		// The description is read only after the id is found in the supported list, so an
		// unsupported id yields null instead of failing.
		return mrch == null ? null : getMrchDesc(session, mrchId, qty);
	}
	
	/**
	 * updates the appDesc for a product
	 * @param session The SFCSession object representing the current session
	 * @param m The product carrying the new app descriptions
	 */
	public static void updateAppDesc (SFCSession session, SFMerchandise m) {
		maybeDoMrchApiCall(session);
		if(!isValidMerch(session, m)) {
			return;
		}
		// Both the singular and plural descriptions must be present, or the cached product is left
		// as is.
		if(BranetecUtils.isEmpty(m.getAppDescSingular()) || BranetecUtils.isEmpty(m.getAppDescPlural())){
			return;
		}
		synchronized(s_mrchMapByAppCred) {
			AppMrchCache mrchCache = s_mrchMapByAppCred.get(makeKey(session));
			mrchCache.updateAppDesc(m);
		}
	}
	
	/**
	 * Returns the localized name for the specified mrchId
	 * @param session The SFCSession object representing the current session
	 * @param mrchId The ID of the product
	 * @param quantity The quantity the description is localized for
	 * @return The localized description
	 */
	public static String getMrchDesc(SFCSession session, Long mrchId, int quantity) {
		maybeDoMrchApiCall(session);
		AppMrchCache mrchCache = s_mrchMapByAppCred.get(makeKey(session));
		// Throws for an unsupported mrchId, since getMrchById then returns null.
		return mrchCache.getMrchById(mrchId).getLocalizedDesc(quantity);
	}
	
	public static String getMrchCategory(SFCSession session,Long mrchId) {
		maybeDoMrchApiCall(session);
		Map<String, String> mapExtraInfo = mrchInfoExtrasHashMap.get(mrchId);
		if (mapExtraInfo == null || mapExtraInfo.get("MrchCategory") == null) {
			// Returns a readable placeholder, not null, when the category is unknown.
			return "No category for " + mrchId;
		} else {
			return mapExtraInfo.get("MrchCategory");
		}
	}

	/**
	 * Used to determine if the product is supported by the current app.
	 *<p>
	 * This method is not asynchronous.
	 * @param session The SFCSession object representing the current session.
	 * @param m The SFMerchandise object of the product whose support is being checked in the app.
	 * @return Returns true if the product is supported in the app, false otherwise.
	 */
	public static final boolean isValidMerch(SFCSession session, SFMerchandise m) {
		maybeDoMrchApiCall(session);
		AppMrchCache mrchCache = s_mrchMapByAppCred.get(makeKey(session));
		boolean ret = mrchCache.getAllMrches().contains(m);
		sLogger.debug("Validating " + m + " against " + mrchCache.getAllMrches() + " and " + ret);
		return ret;
	}

	/**
	 * Used to determine if the product is supported by the current app.
	 *<p>
	 * This method is not asynchronous.
	 * @param session The SFCSession object representing the current session.
	 * @param mrchId The ID of the product whose support is being checked in the app.
	 * @return Returns true if the product is supported in the app, false otherwise.
	 */
	public static final boolean isValidMrch(SFCSession session, Long mrchId) {
		maybeDoMrchApiCall(session);
		AppMrchCache mrchCache = s_mrchMapByAppCred.get(makeKey(session));
		return mrchCache.getMrchById(mrchId) != null;
	}
	
	private static String makeKey(SFCSession session) {
		// Cobrand, app key, app secret and language joined by ":", for example "cb:key:secret:en",
		// so each credential set and language gets its own cache.
		return new StringBuilder().append(session.getAppCredentials().getCobrand()).append(":").toString() + 
			new StringBuilder().append(session.getAppCredentials().getAppKey()).append(":").toString() +
			new StringBuilder().append(session.getAppCredentials().getAppSecret()).append(":").toString() +
			session.getAppCredentials().getLocale().getLanguage();
				
	}
	
	final synchronized static void maybeDoMrchApiCall(SFCSession session) {
		String cacheKey = makeKey(session);
		// The check and the fetch share the class lock, so only one thread fetches for a key.
		if(getMrchCache(cacheKey) == null) {
			doMrchApiCall(session);
		}
	}
	
	private static void removeCache(SFCSession session) {
		synchronized(s_mrchMapByAppCred) {
			AppMrchCache mrchCache = getMrchCache(makeKey(session));
			if (mrchCache != null) { 
				mrchCache.clear();
			}
		}
	}
	
	private static final void doMrchApiCall(SFCSession session) {
		sLogger.debug("Fetching appMrchInfo for session " + session.getId());
		AppMrchInfoType appMrchInfo = SFAppMrchInfoResource.get(session);
		List<MrchInfoType> mrchInfoList = appMrchInfo.getMrchInfoList();
		// The cache object is cleared in place and reused below, so its list and channel map are
		// reset before refilling.
		removeCache(session); //need to clear the old cache before swapping in the new one
		sLogger.debug("Cleared old cache");
		if (mrchInfoList == null) {
			mrchInfoList = new ArrayList<MrchInfoType>();
		}
		if (mrchInfoList != null) {
			String key = makeKey(session);
			synchronized(s_mrchMapByAppCred) {
				AppMrchCache mrchCache = s_mrchMapByAppCred.get(key);
				if(mrchCache == null){
					mrchCache = new AppMrchCache();
					s_mrchMapByAppCred.put(key, mrchCache);
				}
				for (MrchInfoType mrchInfo : mrchInfoList) {
					String localizedMrchDesc = mrchInfo.getMrchDescription();
					SFMerchandise mrch = new SFMerchandise(mrchInfo.getMrchId(), localizedMrchDesc, mrchInfo.getProductTypeCode(),mrchInfo.getMrchCategory());
					HashMap<String, String> hashMap = new HashMap<String, String>();
					hashMap.put("MrchCategory", mrchInfo.getMrchCategory());
					hashMap.put("MrchShortDescription", mrchInfo.getMrchShortDescription());
					mrchInfoExtrasHashMap.put(mrchInfo.getMrchId(), hashMap);
					mrchCache.addFulfillmentChannelsForMrch(mrchInfo.getMrchId(), mrchInfo.getFulfillmentChannelsList());
					mrchCache.addMrch(mrch);
				}
				sLogger.debug("All mrch size=" + mrchCache.getAllMrches().size());
			}
		}
	}

	public static Map<Long,Map<String, String>> getMrchInfoExtrasHashMap(){
		return mrchInfoExtrasHashMap;
	}
	
	public static HashMap<Long, List<String>> getMrchInfoHashMap(SFCSession session) {
		maybeDoMrchApiCall(session);
		AppMrchCache cache = getMrchCache(makeKey(session));
		return cache.getMrchInfoHashMap();
	}
	
	private synchronized static AppMrchCache getMrchCache(String key) {
		synchronized (s_mrchMapByAppCred) {
			// the key contains the app secret, so it is not logged
			sLogger.debug("Getting mrch cache");
			AppMrchCache ret = s_mrchMapByAppCred.get(key);
			sLogger.debug("Found app mrch cached " +  ret);
			return ret;
		}
	}
	
	private static class AppMrchCache {
		private List<SFMerchandise> m_allMerches = new ArrayList<SFMerchandise>();
		/**
		 * The id map is not emptied by clear(); entries are overwritten by id on the next fetch.
		 */
		private Map<Long, SFMerchandise> m_mrchByIdMap = new HashMap<Long, SFMerchandise>();
		private HashMap<Long, List<String>> m_mrchInfoHashMap = new HashMap<Long, List<String>>();
		
		private void clear() {
			m_allMerches.clear();
			m_mrchInfoHashMap.clear();
		}
		
		private List<SFMerchandise> getAllMrches() {
			return m_allMerches;
		}
		
		private SFMerchandise getMrchById(Long mrchId) {
			return m_mrchByIdMap.get(mrchId);
		}
		
		private void addMrch(SFMerchandise m) {
			m_allMerches.add(m);
			m_mrchByIdMap.put(m.getMrchId(), m);
		}

		public void updateAppDesc(SFMerchandise m) {
			// Relies on SFMerchandise equality to find the existing entry; callers check
			// isValidMerch first, so indexOf never returns -1 here.
			m_allMerches.set(m_allMerches.indexOf(m), m);
			m_mrchByIdMap.put(m.getMrchId(), m);
		}
		
		private void addFulfillmentChannelsForMrch(Long mrchId, List<String> fulfillChannels) {
			m_mrchInfoHashMap.put(mrchId, fulfillChannels);
		}
		
		private HashMap<Long, List<String>> getMrchInfoHashMap() {
			return m_mrchInfoHashMap;
		}
	}
}
