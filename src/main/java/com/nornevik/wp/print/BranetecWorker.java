/*
 * Connects the app to the Branetec checkout library by holding the current session and
 * credentials, granting or fetching promotions, and summarising the account's coupons for the UI.
 * onResume asks BranetecController for info or gifts, a BranetecGetEvent leads to a gift request,
 * and each BranetecGiftEvent re-runs initBranetecSession, whose async result arrives in the
 * session-changed listener. That listener stores the session, then grants promotions for a guest
 * or requests account promotions. The promotion listener parses results on a background task that
 * fills the three coupon fields and posts BranetecCouponUpdateEvent. bindUser blocks on a shared
 * lock until the bus delivers the bind result.
 */
package com.nornevik.wp.print;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.nornevik.android.library.EventBus;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.legacy.util.Common;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.branetec.BranetecBindEvent;
import com.nornevik.android.library.branetec.BranetecController;
import com.nornevik.android.library.branetec.BranetecGetEvent;
import com.nornevik.android.library.branetec.gift.BranetecGiftEvent;
import com.nornevik.android.library.branetec.gift.BranetecGiftMode;
import com.nornevik.wp.R;
import com.branetec.android.generated.bean.AccountPromotion;
import com.branetec.android.generated.bean.AccountPromotionList;
import com.branetec.auth.SFAppCredentials;
import com.branetec.auth.SFISession;
import com.branetec.auth.SFSessionState;
import com.branetec.checkout.SFActivityCallbackBridge;
import com.branetec.checkout.SFException;
import com.branetec.checkout.SFUserData;
import com.branetec.checkout.BranetecCheckout;
import com.branetec.internal.datamodel.SFCSession;
import com.branetec.internal.event.SFAccountPromotionEvent;
import com.branetec.internal.event.SFEventManager;
import com.branetec.internal.event.SFGrantPromoEvent;
import com.branetec.internal.event.SFIEventListener;
import com.branetec.internal.event.SFSessionChangedEvent;
import com.branetec.internal.event.SFUserLogoutAndLoginGuestEvent;
import com.branetec.util.SFEnvKeyInfo;
import com.branetec.util.SFUiUtils;
import com.squareup.otto.Subscribe;
import org.apache.http.client.utils.DateUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the activity callback so the checkout library can call bindUser; the constructor
 * registers this instance as the bridge's callback.
 */
public class BranetecWorker implements SFActivityCallbackBridge.SFActivityCallback {

    private static final boolean DEBUG = false;

    /**
     * Monitor shared by bindUser and onBindBranetecAccount; it guards mBindDone and the handoff of
     * mResultCode between the two threads.
     */
    private Object lock = new Object();
    // the branetec authentication information
    public SFAppCredentials mAppCred;

    /**
     * Replaced on every session-changed event and passed to every promotion, grant and logout
     * call; it is null until the first such event arrives.
     */
    public SFCSession mSession = null;
    public SFActivityCallbackBridge mActivityCallbackBridge;
    Context mAppContext;
    private static final String PREFERENCE_PRINT = "print";

    /**
     * Written by ParserCouponsTask: the formatted expiry of the soonest-expiring unexpired
     * promotion, the remaining count across all unexpired promotions, and the remaining count in
     * that soonest one. All three are reset on each new session and on logout.
     */
    public String mCouponDateRecent;
    public int mCouponRemainTotal;
    public int mCouponRemainRecent;
    /**
     * Always added to the promo types granted to a guest session, alongside the codes of unexpired
     * gifts.
     */
    private static final String BRANETEC_GUEST_PROMO_TYPE = "sdk_launch";

    /**
     * Non-null while a parse runs, so a promotion event arriving meanwhile is dropped rather than
     * starting a second task; onPostExecute clears it.
     */
    private ParserCouponsTask mParserCouponsTask;
    private static BranetecWorker sInstance;
    /**
     * Bind result written under the lock by onBindBranetecAccount; bindUser treats 0 as success.
     */
    int mResultCode;
    private boolean mBindDone;

    public static synchronized BranetecWorker getInstance(){
        if(sInstance == null){
            sInstance = new BranetecWorker(NorneVikApp.getInstance().getApplicationContext());
            EventBus.getInstance().register(sInstance);
        }
        return sInstance;
    }

    /**
     * Instance field initializers run before this body, so the four listener fields are already
     * non-null when subscribed here.
     */
    public BranetecWorker(Context context){
        mAppContext =context;
        SFEventManager.subscribe(mAppContext,SFSessionChangedEvent.class, mGetSessionListener);
        SFEventManager.subscribe(mAppContext, SFAccountPromotionEvent.class, mGetCouponsListener);
        SFEventManager.subscribe(mAppContext, SFGrantPromoEvent.class, mGrantPromoListener);
        SFEventManager.subscribe(mAppContext, SFUserLogoutAndLoginGuestEvent.class, mUserLogoutAndLoginGuestEventListener);
        mActivityCallbackBridge = SFActivityCallbackBridge.getInstance();
        mActivityCallbackBridge.setCallback(this);
    }

    /**
     * Reverses the constructor's subscriptions and the bus registration and clears the singleton,
     * so the next getInstance builds and registers a fresh worker.
     */
    public void shutdown() {
        SFEventManager.unsubscribe(mAppContext, SFSessionChangedEvent.class, mGetSessionListener);
        SFEventManager.unsubscribe(mAppContext, SFAccountPromotionEvent.class, mGetCouponsListener);
        SFEventManager.unsubscribe(mAppContext, SFGrantPromoEvent.class, mGrantPromoListener);
        SFEventManager.unsubscribe(mAppContext, SFUserLogoutAndLoginGuestEvent.class, mUserLogoutAndLoginGuestEventListener);
        EventBus.getInstance().unregister(sInstance);
        sInstance = null;

    }


    private SFIEventListener<SFSessionChangedEvent> mGetSessionListener = new SFIEventListener<SFSessionChangedEvent>() {
        @Override
        public void onEvent(SFSessionChangedEvent event) {
            logD("init Session callback ~~~~~~~~~~~~~~~~~~~~~~ ");
            if (event!=null){
                mSession=(SFCSession)event.getSession();
                SFSessionState.setCurrentSession(mSession);
                EventBus.getInstance().post(new BranetecSessionUpdateEvent());
                // A guest session is granted the fixed guest type plus each unexpired gift code,
                // and the grant listener then fetches promotions; a logged-in session fetches
                // promotions directly.
                if (mSession != null){
                    if (SFUiUtils.isGuestAccount(mSession)){
                        Set<String> promoTypeSet = new HashSet<String>();
                        promoTypeSet.add(BRANETEC_GUEST_PROMO_TYPE);
                        if (BranetecController.getInstance().mGifts != null
                                && BranetecController.getInstance().mGifts.size() > 0){
                            for (BranetecGiftMode giftMode : BranetecController.getInstance().mGifts) {
                                if (!giftMode.mIsExpired) {
                                    logD("init Session promo type: " + giftMode.mCode);
                                    promoTypeSet.add(giftMode.mCode);
                                }
                            }
                        }
                        BranetecCheckout.asyncGrantPromotion(mSession, promoTypeSet);
                    }else{
                        getPromotions();
                    }
                }
                // Cleared after the async requests start, so figures from an earlier session are
                // not shown before the new promotions are parsed.
                mCouponDateRecent = "";
                mCouponRemainTotal = 0;
                mCouponRemainRecent = 0;
            }else{
                logD("init Session callback, event is null ~~~ ");
            }
        }
    };



    /**
     * Builds the key map for three environments, picks the default one for mAppCred, and starts
     * session init with the device id, account id and unexpired gift types; the session itself
     * arrives later in mGetSessionListener.
     */
    public void initBranetecSession(String userId) {
        Map<String, SFEnvKeyInfo> envKeyInfoMap = loadAllEnvKeyInfos();
        SFEnvKeyInfo envKeyInfo = envKeyInfoMap.get(mAppContext.getString(R.string.env_info_default));

        // the user info bean which we need to capture
        SFUserData userData = new SFUserData();
        // deviceId should be unique for different users
        String deviceId = this.getDeviceId();
        userData.setDeviceId(deviceId);
        // set the account_oid for user if logged in
        userData.setAccountOid(userId);
        // Promo types are set only when gifts exist, and expired gifts are skipped.
        if (BranetecController.getInstance().mGifts != null
                && BranetecController.getInstance().mGifts.size() > 0){
            Set<String> promoTypeSet = new HashSet<String>();
            for (BranetecGiftMode giftMode : BranetecController.getInstance().mGifts) {
                logD("initBranetecSession set gift: " + giftMode.mCode + ", expired: " + giftMode.mIsExpired);
                if (!giftMode.mIsExpired) {
                    promoTypeSet.add(giftMode.mCode);
                }
            }
            userData.setPromoTypes(promoTypeSet);
        }

        // an async interface for initializing the session.
        BranetecCheckout.asyncInitSession(mAppContext, envKeyInfoMap, getEnvCountryKey(), userData, mAppContext.getString(R.string.cobrand));

        // Credentials always use Chinese language with China as the country, whatever the device
        // locale.
        Locale locale = new Locale(Locale.CHINESE.getLanguage(), Locale.CHINA.getCountry());
        String cobrand = mAppContext.getString(R.string.cobrand);

        mAppCred = new SFAppCredentials(envKeyInfo.getKey(), envKeyInfo.getSecret(),
                envKeyInfo.getUrlEndpoint(), locale, cobrand);
    }

    private String getDeviceId() {
        // The IMEI is concatenated with the Nornevik uid, so the same device yields different ids
        // for different users.
        String deviceId = Common.getIMEI() + NornevikAppRuntime.getInstance().getUserInfoPreference().getUserInfo().getUid();
        logD("initBranetecSession getDeviceId : " + deviceId);
        return deviceId;
    }

    /**
     * With a session and a Havana id, gifts are requested directly; otherwise info is requested
     * first, and its BranetecGetEvent reaches onGetBranetecInfo, which then requests gifts.
     */
    public void onResume() {
        if (mSession != null && !TextUtils.isEmpty(BranetecController.getInstance().mHavanaId)) { //login
            logD("onResume getBranetecGifts");
            BranetecController.getInstance().getBranetecGifts();
        } else {
            logD("onResume getBranetecInfo");
            BranetecController.getInstance().getBranetecInfo();
        }
    }

    /**
     * Bus handler: once info is loaded, the gift request follows, continuing the chain toward
     * onGetBranetecGifts.
     */
    @Subscribe
    public void onGetBranetecInfo(BranetecGetEvent event) {
        logD("onGetBranetecInfo getBranetecGifts");
        BranetecController.getInstance().getBranetecGifts();
    }

    /**
     * Each gift result re-initialises the session with the current Branetec id.
     */
    @Subscribe
    public void onGetBranetecGifts(BranetecGiftEvent event) {
        logD("onGetBranetecGifts initBranetecSession : " + BranetecController.getInstance().mBranetecId);
        initBranetecSession(BranetecController.getInstance().mBranetecId);
    }

    /**
     * Returns 1 when the delivered code is 0 and then stores result as the Branetec id; otherwise
     * returns the code itself, e.g. code 5 gives 5. If interrupted while waiting, it returns 0.
     */
    @Override
    public int bindUser(String result) {
        int resultCode = 0;
        try {
            synchronized (lock){
                // Cleared before sending the request so a result left from an earlier bind cannot
                // release this wait.
                mBindDone = false;
            }
            BranetecController.getInstance().bindBranetec(result);
            // wait until onBindBranetecAccount delivers the result
            synchronized (lock){
                // Blocks the calling thread until onBindBranetecAccount stores a result and calls
                // notify; this must not run on the thread that delivers that event, or neither
                // side can proceed.
                while (!mBindDone) {
                    lock.wait();
                }
            }
            if (mResultCode == 0) {
                resultCode = 1;
                BranetecController.getInstance().mBranetecId = result;
            } else {
                resultCode = mResultCode;
            }
        }catch (InterruptedException e){
            e.printStackTrace();
        }
        logD("bindUser result code: " + mResultCode + ", " + resultCode);
        return resultCode;
    }

    /**
     * Both fields are written under the lock before notify, so the waiting bindUser sees the new
     * code once wait returns and the loop condition is true.
     */
    @Subscribe
    public void onBindBranetecAccount(BranetecBindEvent event) {
        synchronized (lock){
            mResultCode = event.mResultCode;
            mBindDone = true;
            lock.notify();
        }
    }

    private SFIEventListener<SFAccountPromotionEvent> mGetCouponsListener = new SFIEventListener<SFAccountPromotionEvent>() {
        @Override
        public void onEvent(SFAccountPromotionEvent event) {
            logD("getPromotions callback ~~~ ");
            // A null event still posts an update, so listeners refresh with the current coupon
            // fields.
            if (event == null) {
                // no coupons
                EventBus.getInstance().post(new BranetecCouponUpdateEvent());
            } else {
                JSONObject oAccountPro = event.getAccountPromotion();
                if (mParserCouponsTask == null) {
                    mParserCouponsTask = new ParserCouponsTask();
                    mParserCouponsTask.execute(oAccountPro);
                }
            }
        }
    };

    /**
     * After a grant, fetches promotions so the coupon fields include any newly granted ones.
     */
    private SFIEventListener<SFGrantPromoEvent> mGrantPromoListener = new SFIEventListener<SFGrantPromoEvent>() {
        @Override
        public void onEvent(SFGrantPromoEvent event) {
            getPromotions();
        }
    };

    private void getPromotions() {
        logD("getPromotions");
        BranetecCheckout.asyncGetAccountPromotion(mSession);
    }

    /**
     * Always the default environment key, the same one initBranetecSession uses to pick mAppCred.
     */
    private String getEnvCountryKey() {
        String result;

        result = mAppContext.getString(R.string.env_info_default);

        return result;
    }

    /**
     * Each environment's string key maps to the key info read from its array resource of the same
     * name.
     */
    private Map<String, SFEnvKeyInfo> loadAllEnvKeyInfos() {
        Map<String, SFEnvKeyInfo> envKeyInfoMap = new HashMap<String, SFEnvKeyInfo>();

            envKeyInfoMap.put(mAppContext.getString(R.string.zh_CN_int1), getKeyInfo(R.array.zh_CN_int1));
            envKeyInfoMap.put(mAppContext.getString(R.string.zh_CN_int3), getKeyInfo(R.array.zh_CN_int3));
            envKeyInfoMap.put(mAppContext.getString(R.string.zh_CN_prd), getKeyInfo(R.array.zh_CN_prd));

        return envKeyInfoMap;
    }

    /**
     * Reads entries 0, 1 and 2 of the array in that order; an array shorter than three entries
     * throws ArrayIndexOutOfBoundsException.
     */
    private SFEnvKeyInfo getKeyInfo(int resId) {
        String[] keyInfoArray = mAppContext.getResources().getStringArray(resId);
        return new SFEnvKeyInfo(keyInfoArray[0], keyInfoArray[1], keyInfoArray[2]);
    }

    /**
     * Grants promotions synchronously on a background thread, then fetches promotions on the main
     * thread in onPostExecute.
     */
    private class GetPromotionTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            try {
                BranetecCheckout.syncGrantPromotion(mSession);
            } catch (SFException e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            getPromotions();
        }
    }

    /**
     * Only updates the library's current session; mSession keeps its previous value.
     */
    private SFIEventListener<SFUserLogoutAndLoginGuestEvent> mUserLogoutAndLoginGuestEventListener = new SFIEventListener<SFUserLogoutAndLoginGuestEvent>() {
        @Override
        public void onEvent(SFUserLogoutAndLoginGuestEvent e) {
            SFISession session = e.getSession();
            SFSessionState.setCurrentSession(session);
        }
    };

    /**
     * Unsubscribes and clears the singleton first, so later library and bus events are no longer
     * delivered to this worker; then clears coupons, shuts down the controller and logs out with
     * the last session. Any exception is logged and swallowed.
     */
    public void logout() {
        try {
            shutdown();
            mCouponRemainTotal = 0;
            mCouponRemainRecent = 0;
            mCouponDateRecent = "";
            BranetecController.getInstance().shutdown();
            BranetecCheckout.asyncLogout(mSession);
        } catch (Exception e) {
            Log.e("BranetecWorker","logout error : "+e.getMessage());
        }
    }


    private class ParserCouponsTask extends AsyncTask<JSONObject, Void, String> {
        @Override
        protected String doInBackground(JSONObject... items) {
            JSONObject oAccountP = items[0];
            if(oAccountP != null) {
                try {
                    // A missing entry object throws JSONException, which is caught, leaving the
                    // coupon fields unchanged.
                    JSONObject entryObj = oAccountP.getJSONObject("entry");
                    AccountPromotionList accountPromotionList = AccountPromotionList.newFromJSON(entryObj);
                    if (accountPromotionList != null) {
                        List<AccountPromotion> accountPromotions = accountPromotionList.getAccountPromotionList();
                        // A null or empty list also leaves the fields unchanged.
                        if (accountPromotions != null && accountPromotions.size() > 0) {
                            long currentDate = System.currentTimeMillis();
                            long recentValidDate = Long.MAX_VALUE;
                            int couponsCountTotal = 0;
                            int couponsCount = 0;
                            for (int i = 0; i < accountPromotions.size(); i++) {
                                AccountPromotion item = accountPromotions.get(i);
                                if (item != null) {
                                    // The expiry is parsed as epoch milliseconds so it can be
                                    // compared with currentTimeMillis; the remaining quantity is
                                    // parsed as an int.
                                    long endDate = Long.parseLong(item.getExpireDate());
                                    int coupons = Integer.parseInt(item.getRemainingQuantity());
                                    // Example with now at 100 and items (expiry 300, 2), (200, 5),
                                    // (50, 9): the third is expired and skipped, the total is 7,
                                    // and the soonest is 200 with 5. On equal expiries the first
                                    // item's count is kept, since the comparison is strict.
                                    if(endDate > currentDate) {
                                        if (recentValidDate > endDate){
                                            couponsCount = coupons;
                                            recentValidDate = endDate;
                                        }
                                        couponsCountTotal += coupons;
                                        logD("coupons : " + coupons);
                                    }
                                }
                            }
                            // If every item has expired, the counts stay 0 and recentValidDate is
                            // still Long.MAX_VALUE when formatted with the year-month-day pattern.
                            String recentDate = DateUtils.formatDate(new Date(recentValidDate), "yyyy年MM月dd日");
                            mCouponRemainTotal = couponsCountTotal;
                            mCouponRemainRecent = couponsCount;
                            mCouponDateRecent = recentDate;
                        }
                    }
                } catch (JSONException e) {
                }
            }
            return null;
        }

        /**
         * Runs on the main thread after parsing; clears the guard so the next promotion event can
         * parse, then posts an update even if nothing changed.
         */
        @Override
        protected void onPostExecute(final String result) {
            logD("parser promotions onPostExecute");
            mParserCouponsTask = null;
            EventBus.getInstance().post(new BranetecCouponUpdateEvent());
        }
    }

    /**
     * Writes only when DEBUG is true; with it false, every message is discarded.
     */
    public static void logD(String s) {
        if (DEBUG) {
            Log.d("BranetecWorker", s);
        }
    }
}
