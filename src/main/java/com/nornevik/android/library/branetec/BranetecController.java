/*
 * Process-wide holder for the user's branetec ids and gift list. Each public call builds a request
 * with the uid and sid from UserInfoPreference and queues it on the shared Volley queue. The
 * callbacks store the results in the public fields and post a BranetecGetEvent, BranetecBindEvent
 * or BranetecGiftEvent. The gift call sends mHavanaId, which only getBranetecInfo fills. shutdown
 * clears the fields and drops the singleton.
 */
package com.nornevik.android.library.branetec;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.entity.UserInfo;
import com.nornevik.android.library.legacy.sharepreference.UserInfoPreference;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.branetec.gift.BranetecGetGiftsRequest;
import com.nornevik.android.library.branetec.gift.BranetecGetGiftsResponse;
import com.nornevik.android.library.branetec.gift.BranetecGiftEvent;
import com.nornevik.android.library.branetec.gift.BranetecGiftMode;

import java.util.List;

/**
 * Holds the latest branetec ids and gifts, and reports results through EventBus events.
 */
public class BranetecController {
    /**
     * Set to null by shutdown, so the next getInstance builds a fresh instance.
     */
    private static BranetecController sInstance;
    private Context mContext;
    /**
     * Empty string until info loads, and again after a network error or shutdown.
     */
    public String mBranetecId = "";
    public String mHavanaId = "";
    /**
     * Null while a fetch is pending, after a failed or non-zero reply, and after shutdown.
     */
    public List<BranetecGiftMode> mGifts;

    private BranetecController(Context context) {
        mContext = context;
    }

    /**
     * Synchronized so concurrent first calls create and register only one instance.
     */
    public synchronized static BranetecController getInstance() {
        if (sInstance == null) {
            sInstance = new BranetecController(
                    NorneVikApp.getInstance().getApplicationContext());
            // Registration happens once, when the instance is created, so its subscriber methods
            // receive bus events.
            EventBus.getInstance().register(sInstance);
        }
        return sInstance;
    }

    public void getBranetecInfo() {
        // Gifts read after this call are null until getBranetecGifts succeeds again.
        mGifts = null;

        BranetecGetRequest request =
                new BranetecGetRequest(mContext, new Response.Listener<BranetecGetResponse>() {
                    @Override
                    public void onResponse(BranetecGetResponse branetecGetResponse) {
                        // A reply whose errorNo is not 0 posts nothing and keeps the old ids. For
                        // example, a reply without ERRNO leaves the default -1, and no event
                        // fires.
                        if (branetecGetResponse.errorNo == 0) {
                            mBranetecId = branetecGetResponse.mBranetecId;
                            mHavanaId = branetecGetResponse.mHavanaId;
                            EventBus.getInstance().post(new BranetecGetEvent());
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Transport errors clear the ids but post the same event as success.
                        // Subscribers therefore check mBranetecId for "" to tell the two cases
                        // apart.
                        mBranetecId = "";
                        mHavanaId = "";
                        EventBus.getInstance().post(new BranetecGetEvent());
                    }
                });
        UserInfoPreference sp = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserInfo ui = sp.getUserInfo();
        // Parameters are set before add so the body exists when the queue sends it.
        request.setParams(ui.getUid(), ui.getSid());
        NornevikAppRuntime.getInstance().getRequestQueue().add(request);
    }

    public void bindBranetec(String branetecId) {
        BranetecBindRequest request = new BranetecBindRequest(mContext, new Response.Listener<BranetecBindResponse>() {
            @Override
            public void onResponse(BranetecBindResponse branetecBindResponse) {
                // Unlike the info call, every parsed reply is forwarded, and subscribers read its
                // errorNo to judge success.
                EventBus.getInstance().post(new BranetecBindEvent(branetecBindResponse.errorNo));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // -1 signals a transport failure, since no server code is available.
                EventBus.getInstance().post(new BranetecBindEvent(-1));
            }
        });
        UserInfoPreference sp = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserInfo ui = sp.getUserInfo();
        request.setParams(ui.getUid(), ui.getSid(), branetecId);
        NornevikAppRuntime.getInstance().getRequestQueue().add(request);
    }

    /**
     * Sends the current mHavanaId, so getBranetecInfo should finish first; otherwise it is "".
     */
    public void getBranetecGifts() {
        mGifts = null;
        BranetecGetGiftsRequest request = new BranetecGetGiftsRequest(mContext,
                new Response.Listener<BranetecGetGiftsResponse>() {
            @Override
            public void onResponse(BranetecGetGiftsResponse branetecGetGiftsResponse) {
                // A non-zero errorNo posts no event and leaves mGifts null.
                if (branetecGetGiftsResponse.errorNo == 0) {
                    mGifts = branetecGetGiftsResponse.mBranetecGiftList;
                    EventBus.getInstance().post(
                            new BranetecGiftEvent(branetecGetGiftsResponse.mBranetecGiftList));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                mGifts = null;
                // A null list in the event tells subscribers the fetch failed.
                EventBus.getInstance().post(new BranetecGiftEvent(null));
            }
        }, mHavanaId);
        UserInfoPreference sp = NornevikAppRuntime.getInstance().getUserInfoPreference();
        UserInfo ui = sp.getUserInfo();
        request.setParams(ui.getUid(), ui.getSid());
        NornevikAppRuntime.getInstance().getRequestQueue().add(request);
    }


    /**
     * Callers that still hold the old instance see cleared fields; getInstance afterwards creates
     * and registers a new instance.
     */
    public void shutdown() {
        mBranetecId = "";
        mHavanaId = "";
        mGifts = null;
        sInstance = null;
    }
}
