/*
 * Sets each page's look from its position relative to the current page. Pages a full width or more
 * away are hidden, and the current page and pages to its left are drawn normally. A page coming in
 * from the right is moved back by the same amount, so it stays in place while it fades in and
 * grows from 0.85 to 1.
 */
package com.nornevik.wp.preview.image;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page change effect of the image browser: the current page slides away as usual, while the next
 * one waits behind it, faded and smaller, and grows into place.
 */
public class ImageBrowseTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= -1 || position >= 1) {
            page.setAlpha(0f);
        } else if (position <= 0) {
            page.setAlpha(1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            page.setAlpha(1f - position);
            page.setTranslationX(page.getWidth() * -position);
            float sScale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(sScale);
            page.setScaleY(sScale);
        }
    }
}
