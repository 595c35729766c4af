/*
 * Groups the enum codes used for billing, shipping, line items, order status and image source.
 * Callers compare them by name(), so each constant's spelling is the text that must match the
 * server's, and renaming a constant breaks that match.
 */
package com.branetec.internal.core;

/**
 * Codes the SDK shares with the print server; callers compare them by name().
 */
public final class SFConstants {

    private SFConstants() {
    }

    /** Payment methods: Alipay or cash on delivery. */
    public enum SFBillingOption {
        ALP, COD
    }

    /** Shipping codes of a merchandise's shipping options. */
    public enum SFShippingOption {
        UFC, COD, UIN, FFC, CDN, ASD, AOE
    }

    /** Types of an order's line items. */
    public enum SFLineItem {
        ITEM_PRICE, DISCOUNT
    }

    /** Order states shown in order history and detail. */
    public enum SFOrderStatus {
        CONFIRMED, SHIPPED, PRECONFIRMED
    }

    /** Where an image of a project comes from. */
    public enum SFImageType {
        LOCAL, REMOTE, BRANETEC_ALBUM
    }
}
