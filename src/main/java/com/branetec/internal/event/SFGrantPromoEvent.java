package com.branetec.internal.event;

import com.branetec.android.generated.bean.GrantPromotionType;
import com.branetec.checkout.SFGrantPromoInfo;

import java.util.List;

/**
 * Carries promotion grant data in one of two forms: a single response bean or a list of grant
 * infos. Each constructor sets only its own field and leaves the other null, though the list can
 * be added later through the setter. Readers must check which of the two getters returns data.
 */
public class SFGrantPromoEvent implements SFIEvent {

    private static final long serialVersionUID = 1827347299622452495L;

    private GrantPromotionType m_grantPromoResponse;
    private List<SFGrantPromoInfo> m_grantPromoInfos;

    /**
     * The info list stays null unless setGrantPromoInfos is called later.
     */
    public SFGrantPromoEvent(GrantPromotionType grantPromoResponse) {
       m_grantPromoResponse = grantPromoResponse;
    }

    public SFGrantPromoEvent(List<SFGrantPromoInfo> grantPromoInfos) {
        m_grantPromoInfos = grantPromoInfos;
    }

    public GrantPromotionType getGrantPromoResponse() {
        return m_grantPromoResponse;
    }

    public List<SFGrantPromoInfo> getGrantPromoInfos() {
        return m_grantPromoInfos;
    }

    public void setGrantPromoInfos(List<SFGrantPromoInfo> grantPromoInfos) {
        m_grantPromoInfos = grantPromoInfos;
    }

}
