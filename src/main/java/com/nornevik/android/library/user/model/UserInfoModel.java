/*
 * Keeps one shared user profile in memory. getInstance builds it from values stored through
 * ModelPreference, and save writes it back. load reads the flat fields under the KEY_ constants
 * and lets each nested model load itself. save writes the same keys and then asks each non-null
 * nested model to save. getUserInfoById sends a Volley request for the current uid. On reply, it
 * hands the response data to UserInfoController and reports success only when errno is 0.
 * UserInfoParser writes into this same shared instance, so parsed values replace loaded ones in
 * memory until save runs.
 */
package com.nornevik.android.library.user.model;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.runtime.NornevikAppRuntime;
import com.nornevik.android.library.user.controller.UserInfoController;
import com.nornevik.android.library.user.request.GetUserInfoRequest;
import com.nornevik.android.library.user.response.UserInfoResponse;

public class UserInfoModel {

    /**
     * Created on the first getInstance call and then reused; it is never reset here.
     */
    private static UserInfoModel sInstance;

    /**
     * Evaluated once when the class is first loaded, so NorneVikApp must already have an instance by
     * then, or class initialization fails.
     */
    private static final Context CONTEXT = NorneVikApp.getInstance().getApplicationContext();

    /**
     * These keys serve as preference keys in save and load and as JSON field names in
     * UserInfoParser.
     */
    public static final String KEY_PHONE = "phone";
    public static final String KEY_EMAIL = "email";
    public static final String KEY_EMAIL_ACT = "emAct";
    public static final String KEY_USED = "used";
    public static final String KEY_UID = "uid";
    public static final String KEY_TOTAL = "total";
    public static final String KEY_PHONE_ACT = "phAct";
    public static final String KEY_TB_NICK = "taobaoNick";
    public static final String KEY_BIND_FLAG = "bindFlag";

    /**
     * These keys are used only as JSON field names by UserInfoParser; the nested models store
     * their own values under their own keys.
     */
    public static final String KEY_MEDAL_INFO = "medalInfo";
    public static final String KEY_VIP_INFO = "vipInfo";
    public static final String KEY_EXPIRE_INFO = "expireInfo";
    public static final String KEY_PICTURE_INFO = "pictureInfo";

    public String phone;
    public MedalInfoModel medalInfo;
    public String email;
    public int emAct;
    public long used;
    public String uid;
    public long total;
    public int phAct;
    public String taobaoNick;
    public int bindFlag;
    public VipInfoModel vipInfo;
    public ExpireInfoModel expireInfo;
    public PictureInfoModel pictureInfo;

    /**
     * Neither load nor UserInfoParser sets these two fields. Only getToken assigns tokenInfo, yet
     * save writes both when they are non-null.
     */
    public LoginInfoModel loginInfo;
    public TokenInfoModel tokenInfo;

    private UserInfoModel() {
    }

    /**
     * Locks on the class, as loadModel does. The nested call re-enters the same lock, so two
     * threads cannot both build an instance.
     */
    public synchronized static UserInfoModel getInstance() {
        if (sInstance == null) {
            sInstance = loadModel();
        }

        return sInstance;
    }

    /**
     * Each call discards any earlier tokenInfo and starts from a fresh model holding these four
     * values.
     */
    public void getToken(String pUser, String pPwd, String pCheckCode, String pCcId) {
        tokenInfo = new TokenInfoModel();
        tokenInfo.initValues(pUser, pPwd, pCheckCode, pCcId);
        tokenInfo.getToken();
    }

    public void loginByToken() {

    }

    /**
     * Uses whatever uid holds at call time, so uid should already have been loaded or parsed. The
     * result arrives only as a done event through UserInfoController, not as a return value.
     */
    public void getUserInfoById() {
        GetUserInfoRequest request =
                new GetUserInfoRequest(CONTEXT,
                        new Response.Listener<UserInfoResponse>() {
                            @Override
                            public void onResponse(UserInfoResponse response) {
                                // errno 0 is the only success case. Any other errno, or a network
                                // error below, sends false and leaves the controller's user info
                                // unchanged.
                                if (response.errno == 0) {
                                    UserInfoController.getInstance().setUserInfo(response.getDataMap());
                                    UserInfoController.getInstance().sendUserInfoDoneEvent(true);
                                } else {
                                    UserInfoController.getInstance().sendUserInfoDoneEvent(false);
                                }
                            }
                        },
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                UserInfoController.getInstance().sendUserInfoDoneEvent(false);
                            }
                        });

        request.setParam(uid);
        NornevikAppRuntime.getInstance().getRequestQueue().add(request);
    }

    /**
     * Writes every flat field, then each nested model that is non-null.
     */
    public void save() {
        ModelPreference preference = ModelPreference.getInstance(NorneVikApp.getInstance()
                .getApplicationContext());
        preference.saveString(KEY_PHONE, phone, false);
        preference.saveString(KEY_EMAIL, email, false);
        preference.saveInt(KEY_EMAIL_ACT, emAct, false);
        preference.saveLong(KEY_USED, used, false);
        preference.saveString(KEY_UID, uid, false);
        preference.saveLong(KEY_TOTAL, total, false);
        preference.saveInt(KEY_PHONE_ACT, phAct, false);
        preference.saveString(KEY_TB_NICK, taobaoNick, false);
        // bindFlag is the only flat field saved with a true flag, and it is written last among
        // them.
        preference.saveInt(KEY_BIND_FLAG, bindFlag, true);

        // Nested models get pCommit false, which in VipInfoModel only stages writes without
        // calling commit. pictureInfo is saved last with both flags true, so new saves should stay
        // above it.
        if (medalInfo != null) {
            medalInfo.save(false, false);
        }

        if (vipInfo != null) {
            vipInfo.save(false, false);
        }

        if (expireInfo != null) {
            expireInfo.save(false, false);
        }

        if (loginInfo != null) {
            loginInfo.save(false, false);
        }

        if (tokenInfo != null) {
            tokenInfo.save(false, false);
        }

        if (pictureInfo != null) {
            pictureInfo.save(true, true);
        }
    }

    /**
     * Overwrites every flat field and replaces the four nested models with fresh instances from
     * their loadModel. loginInfo and tokenInfo keep their in-memory values.
     */
    public void load() {
        ModelPreference preference = ModelPreference.getInstance(NorneVikApp.getInstance()
                .getApplicationContext());
        phone = preference.loadString(KEY_PHONE);
        email = preference.loadString(KEY_EMAIL);
        emAct = preference.loadInt(KEY_EMAIL_ACT);
        used = preference.loadLong(KEY_USED);
        uid = preference.loadString(KEY_UID);
        total = preference.loadLong(KEY_TOTAL);
        phAct = preference.loadInt(KEY_PHONE_ACT);
        taobaoNick = preference.loadString(KEY_TB_NICK);
        bindFlag = preference.loadInt(KEY_BIND_FLAG);

        medalInfo = MedalInfoModel.loadModel();
        vipInfo = VipInfoModel.loadModel();
        expireInfo = ExpireInfoModel.loadModel();
        pictureInfo = PictureInfoModel.loadModel();
    }

    /**
     * Returns a new, fully loaded instance but does not store it in sInstance. Only getInstance
     * does that.
     */
    protected static synchronized UserInfoModel loadModel() {
        UserInfoModel model;
        model = new UserInfoModel();
        model.load();

        return model;
    }

    @Override
    public String toString() {
        return "UserInfoModel{" +
                "phone='" + phone + '\'' +
                ", medalInfo=" + medalInfo +
                ", email='" + email + '\'' +
                ", emAct=" + emAct +
                ", used=" + used +
                ", uid='" + uid + '\'' +
                ", total=" + total +
                ", phAct=" + phAct +
                ", taobaoNick='" + taobaoNick + '\'' +
                ", bindFlag=" + bindFlag +
                ", vipInfo=" + vipInfo +
                ", expireInfo=" + expireInfo +
                ", pictureInfo=" + pictureInfo +
                ", tokenInfo=" + tokenInfo +
                ", loginInfo=" + loginInfo +
                '}';
    }
}
