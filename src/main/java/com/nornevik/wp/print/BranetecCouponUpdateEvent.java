package com.nornevik.wp.print;

/**
 * Event indicating the branetec coupon has been updated.
 */
public class BranetecCouponUpdateEvent {
    public BranetecCouponUpdateEvent() {
    }
}
