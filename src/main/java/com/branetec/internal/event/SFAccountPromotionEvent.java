package com.branetec.internal.event;

import org.json.JSONObject;

/**
 * Carries a raw promotion JSON object as event data; receivers read fields from it themselves
 * through the getter.
 */
public class SFAccountPromotionEvent implements SFIEvent {

    private static final long serialVersionUID = 2746376158478060553L;

    private JSONObject m_accountPromotionJo;

    public SFAccountPromotionEvent(JSONObject accountPromotionJo) {
        m_accountPromotionJo = accountPromotionJo;
    }

    public JSONObject getAccountPromotion() {
        return m_accountPromotionJo;
    }

}
