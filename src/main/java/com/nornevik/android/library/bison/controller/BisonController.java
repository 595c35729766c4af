/*
 * Lazily created singleton that asks the server for the latest version and records whether an
 * update is needed. getInstance builds it with the application context and registers it on the
 * EventBus. getBisonVeisionUpgrade queues a BisonUpgradeRequest, stores the update flag and
 * version details in BisonVersionPreference, then posts a BisonUpgradeEvent. The event carries
 * true on any reply and false on failure.
 */
package com.nornevik.android.library.bison.controller;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.bison.event.BisonUpgradeEvent;
import com.nornevik.android.library.bison.model.BisonVersionModel;
import com.nornevik.android.library.bison.request.BisonUpgradeRequest;
import com.nornevik.android.library.bison.response.BisonUpgradeResponse;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.runtime.NornevikAppRuntime;

public class BisonController {

	private static BisonController sInstance = null;
	private Context mContext;
	private static final KbLog.LogId sLogId = KbLog.getKbLogId("BisonController");
	
	public synchronized static BisonController getInstance() {
		// Creating and registering inside the synchronized method gives a single instance and a
		// single EventBus registration.
		if (null == sInstance) {
			sInstance = new BisonController(NorneVikApp.getInstance().getApplicationContext());
			EventBus.getInstance().register(sInstance);
		}
		return sInstance;
	}
	
	private BisonController(Context context) {
		mContext = context;
	}

	public void getBisonVeisionUpgrade(){
		BisonUpgradeRequest bisonUpgradeRequest = new BisonUpgradeRequest(
				mContext, new Response.Listener<BisonUpgradeResponse>() {
					@Override
					public void onResponse(BisonUpgradeResponse response) {
						// getHigestVersion returns null when the reply lists no versions: no update.
						BisonVersionModel bvm = response.getHigestVersion();
						if (bvm == null) {
							BisonVersionPreference.getInstance().setNeedUpdate(false);
							EventBus.getInstance().post(new BisonUpgradeEvent(true));
							return;
						}
						// An update is needed only when the server build is strictly greater than
						// the installed version code; an equal build counts as current.
						if (bvm.build > Common.getSoftwareVersionCode(mContext)) {
							BisonVersionPreference.getInstance().setNeedUpdate(true);
						} else {
							BisonVersionPreference.getInstance().setNeedUpdate(false);
						}
						// Details are stored whenever a version is listed, even if no update is
						// needed, so the preference reflects the latest listed version.
						BisonVersionPreference.getInstance()
								.setBisonVersionModel(bvm.force_update, bvm.file_url,
										bvm.name, bvm.changelog, bvm.file_length,
										bvm.released_at);
						
						// True only means the check succeeded; listeners read
						// BisonVersionPreference for whether an update is needed.
						BisonUpgradeEvent event = new BisonUpgradeEvent(true);
						EventBus.getInstance().post(event);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On failure the preference is left as it was, so it keeps the result of
						// the last successful check.
						BisonUpgradeEvent event = new BisonUpgradeEvent(false);
						EventBus.getInstance().post(event);
					}
				});
		NornevikAppRuntime.getInstance().getRequestQueue().add(bisonUpgradeRequest);
	}

}
