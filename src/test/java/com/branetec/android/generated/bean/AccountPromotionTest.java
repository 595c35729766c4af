/*
 * Checks that the promotion bean survives a round trip through JSON. Robolectric runs it with a
 * plain Application, so org.json is the Android implementation.
 */
package com.branetec.android.generated.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountPromotionTest {

    @Test
    public void readsPromotionFromJsonAndWritesItBack() throws Exception {
        JSONObject json = new JSONObject("{\"promotionOid\":\"P-7\",\"couponCode\":\"SPRING\",\"remainingQuantity\":\"3\"}");
        AccountPromotion promotion = AccountPromotion.newFromJSON(json);
        assertEquals("P-7", promotion.getPromotionOid());
        assertEquals("SPRING", promotion.getCouponCode());
        // sku is absent from the input, so it stays null.
        assertNull(promotion.getSku());
        // Writing with toJSON and reading again must give an equal object, null sku included.
        assertEquals(promotion, AccountPromotion.newFromJSON(promotion.toJSON()));
        // A null JSON object gives a null bean instead of an exception.
        assertNull(AccountPromotion.newFromJSON(null));
    }
}
