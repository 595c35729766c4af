/*
 * Holds the result of promotion parsing: the guest and upgrade flags given at construction, plus a
 * growing list of SFPromo entries. Each entry has an APP or USR type and a map from id to
 * description.
 */
package com.branetec.internal.core.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SFPromoDetail implements Serializable {

    private static final long serialVersionUID = 2454976874742255983L;

    private boolean m_isGuestEnabled;

    private boolean m_isUpgradeEnabled;

    private ArrayList<SFPromo> m_guestUsrPromo;

    private Map<String, Long> m_promotionMap;

    public SFPromoDetail(boolean isGuestEnabled, boolean isUpgradeEnabled) {
        this.m_isGuestEnabled = isGuestEnabled;
        this.m_isUpgradeEnabled = isUpgradeEnabled;
        m_guestUsrPromo = new ArrayList<SFPromo>();
    }

    public ArrayList<SFPromo> getGuestUsrPromo() {
        return m_guestUsrPromo;
    }

    /**
     * Appends rather than replaces, so each call adds one more entry.
     */
    public void setGuestUsrPromo(SFPromo promo) {
        m_guestUsrPromo.add(promo);
    }

    public boolean isGuestEnabled() {
        return m_isGuestEnabled;
    }

    public boolean isUpgradeEnabled() {
        return m_isUpgradeEnabled;
    }

    /**
     * Builds a new fixed name-to-id map on each call and replaces the field with it, so a caller
     * can change the returned map without affecting later calls.
     */
    public Map<String, Long> getPromotion() {
        m_promotionMap = new HashMap<String, Long>();
        m_promotionMap.put("tb_vip_1212_1", 9851l);
        m_promotionMap.put("tb_vip_1212_2", 9852l);
        m_promotionMap.put("tb_vip_1212_3", 9853l);
        m_promotionMap.put("taobao_anniversary", 9854l);
        m_promotionMap.put("sdk_launch", 9821l);
        return m_promotionMap;
    }

    public static class SFPromo implements Serializable {

        private static final long serialVersionUID = -3618838335245424980L;

        private SFPromoType m_type;

        /**
         * Keys are promotion ids; putting an existing id overwrites its description.
         */
        private Map<Long, String> m_usrPromos;

        /**
         * Package-private, so promos can be created only within this package, for example by the
         * promotion parser.
         */
        SFPromo() {
            m_usrPromos = new HashMap<Long, String>();
        }

        public void setPromoType(SFPromoType promoType) {
            m_type = promoType;
        }

        public SFPromoType getType() {
            return m_type;
        }

        public void setUsrPromos(Long key, String value) {
            m_usrPromos.put(key, value);
        }

        public Map<Long, String> getUsrPromos() {

            return m_usrPromos;
        }
    };

    public static enum SFPromoType {
        USR, APP
    }
}
