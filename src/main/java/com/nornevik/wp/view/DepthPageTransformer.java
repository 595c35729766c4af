/*
 * Depth-style ViewPager transformer driven by each page's position, which runs from -1 to 1 while
 * the page is visible.
 */
package com.nornevik.wp.view;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transition: the page leaving to the left slides normally, the page coming from the right
 * fades in and grows from three quarters of its size, as if it rose from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        // Pages more than one width away are only made transparent; their translation and scale
        // keep whatever the last transform set.
        if (position < -1 || position > 1) {
            view.setAlpha(0);
        } else if (position <= 0) {
            view.setAlpha(1);
            view.setTranslationX(0);
            view.setScaleX(1);
            view.setScaleY(1);
        } else {
            view.setAlpha(1 - position);
            // Cancels the pager's own slide: at position 0.5 on a 1080 px page the shift is -540
            // px, so the page stays in place while it fades and scales.
            view.setTranslationX(pageWidth * -position);
            // Scale runs linearly from 1 at position 0 to 0.75 at position 1; at 0.5 it is 0.75 +
            // 0.25 * 0.5 = 0.875.
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            view.setScaleX(scale);
            view.setScaleY(scale);
        }
    }
}
