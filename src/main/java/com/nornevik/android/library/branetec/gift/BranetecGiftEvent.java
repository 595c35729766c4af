/*
 * Carries a gift list to bus subscribers. The constructor stores the given list reference itself.
 */
package com.nornevik.android.library.branetec.gift;

import java.util.List;

/**
 * Posted when the gift request finishes; the list is null on a network failure.
 */
public class BranetecGiftEvent {
    public List<BranetecGiftMode> mGifts;

    public BranetecGiftEvent(List<BranetecGiftMode> gifts) {
        mGifts = gifts;
    }
}
