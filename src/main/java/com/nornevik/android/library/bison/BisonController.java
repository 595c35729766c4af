/*
 * Asks the update feed for the newest app version and caches it: getBisonVeisionUpgrade queues a
 * BisonUpgradeRequest, and the success listener takes the highest version, saves its fields to
 * BisonVersionPreference and posts BisonUpgradeEvent(true) on the bus. A network error, an empty
 * version list or an unreadable released_at posts BisonUpgradeEvent(false) instead.
 */
package com.nornevik.android.library.bison;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.bison.event.BisonUpgradeEvent;
import com.nornevik.android.library.log.KbLog;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.sharepreference.BisonVersionPreference;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BisonController {

	private static BisonController sInstance;
	private static final KbLog.LogId sLogId = KbLog.getKbLogId(BisonController.class
			.getSimpleName());
	private Context mContext;

	/**
	 * Synchronized so only one instance is ever created and registered on the bus, which lets it
	 * receive subscribed events from then on.
	 */
	public synchronized static BisonController getInstance() {
		if (sInstance == null) {
			sInstance = new BisonController(NorneVikApp.getInstance()
					.getApplicationContext());
			// 在这里订阅消息
			NornevikAppRuntime.getInstance().getBus().register(sInstance);
		}
		return sInstance;

	}

	private BisonController(Context pContext) {
		mContext = pContext;
	}

	public void getBisonVeisionUpgrade() {
		BisonUpgradeRequest bisonUpgradeRequest = new BisonUpgradeRequest(
				mContext, new Response.Listener<BisonUpgradeResponse>() {

					@Override
					public void onResponse(BisonUpgradeResponse response) {
						BisonVersionModel model = response.getHigestVersion();
						if (model == null) {
							// No published version: nothing was parsed or saved.
							NornevikAppRuntime.getInstance().getBus().post(new BisonUpgradeEvent(false));
							return;
						}
						// 构造修改事件
						BisonUpgradeEvent bue = null;
						SimpleDateFormat df = new SimpleDateFormat(
								"yyyy-MM-dd hh:mm:ss");
						try {
							// A null released_at is turned into a ParseException so it takes the
							// same false path as a malformed date, and nothing is saved.
							if (model.released_at == null) {
								throw new ParseException(null, 0);
							}
							Date date = df.parse(model.released_at);
							long updatedAt = date.getTime();
							// 如果更新时间大，则需要提示用户更新带点提示
							if (BisonVersionPreference.getInstance()
									.getReleasedAt() < updatedAt) {
								// Set only when the new release time is strictly later than the
								// stored one; an equal or earlier time leaves the flag as it was.
								BisonVersionPreference.getInstance()
										.setNextRecommend(true);
							}
							// Saved on every parsed response, not only a newer one, so the stored
							// release time follows the latest feed entry.
							BisonVersionPreference.getInstance()
									.setBisonVersionModel(model.force_update,
											model.recommend_update,
											model.file_url, model.name,
											model.changelog, model.file_length,
											updatedAt);
							bue = new BisonUpgradeEvent(true);

						} catch (ParseException pe) {
							KbLog.debug(
									sLogId,
									"BisonController released_at "
											+ "format(yyyy-MM-dd hh:mm:ss) "
											+ "error() "
											+ model.released_at);
							bue = new BisonUpgradeEvent(false);
						}
						// 发送事件
						NornevikAppRuntime.getInstance().getBus().post(bue);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// 构造修改事件
						BisonUpgradeEvent bue = new BisonUpgradeEvent(false);
						// 发送事件
						NornevikAppRuntime.getInstance().getBus().post(bue);

					}

				});
		// 发送请求
		NornevikAppRuntime.getInstance().getRequestQueue()
				.add(bisonUpgradeRequest);

	}
}
