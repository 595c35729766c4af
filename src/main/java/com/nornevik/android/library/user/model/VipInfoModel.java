/*
 * Holds the flat VIP fields and persists each one through ModelPreference under its KEY_ constant.
 * The same constants serve as JSON field names in VipInfoParser. save stages all eleven values and
 * commits only when asked. load reads the same eleven keys back into this object, and loadModel
 * wraps a new instance with load.
 */
package com.nornevik.android.library.user.model;

import com.nornevik.android.library.common.preference.ModelPreference;
import com.nornevik.android.library.legacy.NorneVikApp;

public class VipInfoModel {

    public static final String KEY_B_VIP = "bVip";
    public static final String KEY_VIP_TYPE = "vipType";
    public static final String KEY_GROWTH = "growth";
    public static final String KEY_VIP_LEVEL = "vipLevel";
    public static final String KEY_B_PRE_VIP = "bPreVip";
    public static final String KEY_DAY_GROW = "dayGrow";
    public static final String KEY_MONTH_SPACE = "monthSpace";
    /**
     * The hisDay field is stored and parsed under this key's value, not under a name spelled like
     * the field.
     */
    public static final String KEY_HISTROY_DAY = "hisday";
    public static final String KEY_END_TIME = "endTime";
    public static final String KEY_DEL_DAY = "delday";
    public static final String KEY_MONTH_VIP = "monthVip";

    public boolean bVip;
    public int vipType;
    public int growth;
    public int vipLevel;
    public boolean bPreVip;
    public int dayGrow;
    public int monthSpace;
    public int hisDay;
    public int endTime;
    public int delDay;
    public int monthVip;

    /**
     * Every write passes false. The preference is committed only when pCommit is true, and then
     * pNeedClearEditor is forwarded to commit. UserInfoModel.save passes false, false, so these
     * writes are only staged for a later commit.
     */
    public void save(boolean pCommit, boolean pNeedClearEditor) {
        ModelPreference preference = ModelPreference.getInstance(NorneVikApp.getInstance()
                .getApplicationContext());
        preference.saveBoolean(KEY_B_VIP, bVip, false);
        preference.saveInt(KEY_VIP_TYPE, vipType, false);
        preference.saveInt(KEY_GROWTH, growth, false);
        preference.saveInt(KEY_VIP_LEVEL, vipLevel, false);
        preference.saveBoolean(KEY_B_PRE_VIP, bPreVip, false);
        preference.saveInt(KEY_DAY_GROW, dayGrow, false);
        preference.saveInt(KEY_MONTH_SPACE, monthSpace, false);
        preference.saveInt(KEY_HISTROY_DAY, hisDay, false);
        preference.saveInt(KEY_END_TIME, endTime, false);
        preference.saveInt(KEY_DEL_DAY, delDay, false);
        preference.saveInt(KEY_MONTH_VIP, monthVip, false);

        if (pCommit) {
            preference.commit(pNeedClearEditor);
        }
    }

    /**
     * Overwrites all eleven fields from preferences, including any values set on this object that
     * were not yet saved.
     */
    public void load() {
        ModelPreference preference = ModelPreference.getInstance(NorneVikApp.getInstance()
                .getApplicationContext());
        bVip = preference.loadBoolean(KEY_B_VIP);
        vipType = preference.loadInt(KEY_VIP_TYPE);
        growth = preference.loadInt(KEY_GROWTH);
        vipLevel = preference.loadInt(KEY_VIP_LEVEL);
        bPreVip = preference.loadBoolean(KEY_B_PRE_VIP);
        dayGrow = preference.loadInt(KEY_DAY_GROW);
        monthSpace = preference.loadInt(KEY_MONTH_SPACE);
        hisDay = preference.loadInt(KEY_HISTROY_DAY);
        endTime = preference.loadInt(KEY_END_TIME);
        delDay = preference.loadInt(KEY_DEL_DAY);
        monthVip = preference.loadInt(KEY_MONTH_VIP);
    }

    /**
     * Locks on VipInfoModel.class. Each call still builds and returns its own instance, so callers
     * never share one.
     */
    public static synchronized VipInfoModel loadModel() {
        VipInfoModel model;
        model = new VipInfoModel();
        model.load();

        return model;
    }

    /**
     * hisday and delday are labelled with the lowercase spelling used in their keys.
     */
    @Override
    public String toString() {
        return "VipInfo{" +
                "bVip=" + bVip +
                ", vipType=" + vipType +
                ", growth=" + growth +
                ", vipLevel=" + vipLevel +
                ", bPreVip=" + bPreVip +
                ", dayGrow=" + dayGrow +
                ", monthSpace=" + monthSpace +
                ", hisday=" + hisDay +
                ", endTime=" + endTime +
                ", delday=" + delDay +
                ", monthVip=" + monthVip +
                '}';
    }
}
