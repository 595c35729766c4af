/*
 * Keeps the local recommended-app tables in step with a versioned file on the server.
 * checkRecommandInfo compares the server version with the stored one and, when the server's is
 * newer, fetches the JSON file and hands it to saveRecommandInfo. That method replaces both tables
 * through batched content provider inserts. The stored version is raised only after the save
 * succeeds.
 */
package com.nornevik.wp.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.content.OperationApplicationException;
import android.os.RemoteException;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.controller.NornevikClientHttpApi;
import com.nornevik.android.library.legacy.entity.RecommandVersion;
import com.nornevik.android.library.legacy.provider.NornevikContent;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.cloud.log.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommandInfoManager {
	private static RecommandInfoManager mInstance;
	private boolean running;
	private NornevikClientHttpApi mHttpApi = new NornevikClientHttpApi();
	private UserInfoPreference mUserInfoPref = NornevikAppRuntime.getInstance()
		.getUserInfoPreference();
	private static final String TAG = "DownloadRecommendApp";

	public static RecommandInfoManager getInstance() {
		if (mInstance == null) {
			mInstance = new RecommandInfoManager();
		}
		return mInstance;
	}

	private RecommandInfoManager() {

	}

	/**
	 * Network calls run on the calling thread. Stored version 5 with server version 6 fetches and
	 * saves; server version 5 does nothing. Any failure keeps the old version, so the next call
	 * tries again.
	 */
	public void checkRecommandInfo() {
			try {
				RecommandVersion sVersion = mHttpApi.checkRecommandVersion();
				int version = sVersion.getVersion();
				if (version > mUserInfoPref.getUserInfo().getRecommandVersion()) {
					String resopnse = mHttpApi.checkRecommandInfo(sVersion
							.getFileName());
					if (resopnse != null) {
						Common.encryption("MD5", resopnse.getBytes());
						if (saveRecommandInfo(resopnse)) {
							mUserInfoPref.getUserInfo().setRecommandVersion(version);
							mUserInfoPref.save();
						}
					}
				}
			} catch (Exception e) {
				Log.error(TAG, "checkRecommandInfo", e);
			}
	}

	/**
	 * Rows are deleted before parsing, so a malformed response leaves both tables empty and
	 * returns false. "data" holds [type, hostid] pairs and "apk_list" holds [appname, appinfo,
	 * downurl] triples.
	 */
	private boolean saveRecommandInfo(String response) {
		boolean success = false;
		try {
			Context sContext = NorneVikApp.getInstance().getApplicationContext();
			ContentResolver sContentResolver = sContext.getContentResolver();
			sContentResolver.delete(NornevikContent.RecommandApp.CONTENT_URI,
					null, null);
			sContentResolver.delete(NornevikContent.RecommandMapping.CONTENT_URI,
					null, null);
			ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
			JSONObject sJsonObject = new JSONObject(response);
			JSONArray sMappingArray = sJsonObject.getJSONArray("data");
			JSONArray sAppInfoArray = sJsonObject.getJSONArray("apk_list");
			for (int i = 0; i < sMappingArray.length(); i++) {
				JSONArray sJsonArray = sMappingArray.getJSONArray(i);
				ContentProviderOperation sContentProviderOperation = ContentProviderOperation
						.newInsert(NornevikContent.RecommandMapping.CONTENT_URI)
						.withValue("type",
								sJsonArray.getString(0))
						.withValue("hostid",
								sJsonArray.getInt(1)).build();
				ops.add(sContentProviderOperation);
				// flush queued inserts once more than 400 are pending
				if (400 < ops.size()) {
					insert(ops);
				}
			}
			for (int i = 0; i < sAppInfoArray.length(); i++) {
				JSONArray sJsonArray = sAppInfoArray.getJSONArray(i);
				ContentProviderOperation sContentProviderOperation = ContentProviderOperation
						.newInsert(NornevikContent.RecommandApp.CONTENT_URI)
						.withValue("appname",
								sJsonArray.getString(0))
						.withValue("appinfo",
								sJsonArray.getString(1))
						.withValue("downurl",
								sJsonArray.getString(2)).build();
				ops.add(sContentProviderOperation);
				// Both loops share one list, so leftover mapping inserts ride along with app
				// inserts. With 450 mappings, 401 go in the first batch and 49 carry over into
				// this loop.
				if (400 < ops.size()) {
					insert(ops);
				}
			}
			// Flushes whatever is still pending, including an empty list when the counts were
			// exact multiples of a batch.
			insert(ops);
			success = true;
		} catch (Exception e) {
			Log.error(TAG, "saveRecommandInfo", e);
			success = false;
		}

		return success;
	}

	/**
	 * The list is cleared after each applied batch so it can be reused; any exception reaches
	 * saveRecommandInfo's catch, which returns false.
	 */
	private void insert(ArrayList<ContentProviderOperation> ops)
			throws RemoteException, OperationApplicationException {
		Context sContext = NorneVikApp.getInstance().getApplicationContext();
		sContext.getContentResolver().applyBatch("com.nornevik.wp.provider", ops);
		ops.clear();
	}
}
