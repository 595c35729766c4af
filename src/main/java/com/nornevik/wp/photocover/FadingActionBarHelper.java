/*
 * createView builds a RootLayout with a header container sized to two thirds of the given width.
 * After the header it adds a scroll view whose content starts with an empty spacer of the same
 * height, so the header shows at the top. Scroll offsets from the ObservableScrollView go to
 * onNewScroll, which shifts the header and sets the alpha of the shared action-bar drawable. All
 * builder setters must be called before createView, which reads them at once. initActionBar
 * installs the drawable on the action bar and can freeze the fade.
 */
package com.nornevik.wp.photocover;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.nornevik.wp.R;
import com.nornevik.wp.photocover.view.ObservableScrollView;
import com.nornevik.wp.photocover.view.OnScrollChangedCallback;
import com.nornevik.wp.photocover.view.RootLayout;

/**
 * Screen with a cover header above scrolling content: the header scrolls away at half speed and
 * the action bar background fades in as it goes (alpha 0 over the header, 255 once it has gone).
 * Built with actionBarBackground / width / headerLayout / contentLayout, then createView.
 */
public class FadingActionBarHelper {

    private int mActionBarBackgroundResId;
    private int mWidth;
    private int mHeaderLayoutResId;
    private int mContentLayoutResId;
    private Drawable mActionBarBackground;
    private Activity mActivity;
    private View mHeaderContainer;
    private int mHeaderHeight;
    /**
     * The last alpha set, by scrolling or by initActionBar, as returned by getNewAlpha.
     */
    private int mNewAlpha;
    private boolean mFadingStopped;
    /**
     * The header shift applied so far. offsetTopAndBottom moves by a delta, so each scroll applies
     * the new offset minus this one.
     */
    private int mLastHeaderOffset;

    public FadingActionBarHelper actionBarBackground(int drawableResId) {
        mActionBarBackgroundResId = drawableResId;
        return this;
    }

    public FadingActionBarHelper width(int width) {
        mWidth = width;
        return this;
    }

    public FadingActionBarHelper headerLayout(int layoutResId) {
        mHeaderLayoutResId = layoutResId;
        return this;
    }

    public FadingActionBarHelper contentLayout(int layoutResId) {
        mContentLayoutResId = layoutResId;
        return this;
    }

    /** The root to pass to setContentView: the header behind the scrolling content. */
    public View createView(Activity activity) {
        mActivity = activity;
        LayoutInflater inflater = LayoutInflater.from(activity);
        // Gives a 3:2 header; for example, a width of 720 gives a 480 pixel header and a 480 pixel
        // spacer.
        mHeaderHeight = mWidth * 2 / 3;
        RootLayout root = new RootLayout(activity);

        FrameLayout headerContainer = new FrameLayout(activity);
        headerContainer.setId(R.id.kb_fab__header_container);
        inflater.inflate(mHeaderLayoutResId, headerContainer, true);
        root.addView(headerContainer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        mHeaderContainer = headerContainer;

        ObservableScrollView scrollView = new ObservableScrollView(activity);
        scrollView.setFillViewport(true);
        LinearLayout container = new LinearLayout(activity);
        container.setOrientation(LinearLayout.VERTICAL);
        View topMargin = new View(activity);
        topMargin.setId(R.id.kb_fab__content_top_margin);
        // The spacer keeps the content below the header at scroll 0. As the content scrolls up it
        // passes over the header.
        container.addView(topMargin, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight));
        View content = inflater.inflate(mContentLayoutResId, container, false);
        container.addView(content);
        scrollView.addView(container, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(scrollView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        scrollView.setOnScrollChangedCallback(new OnScrollChangedCallback() {
            @Override
            public void onScroll(int l, int t) {
                onNewScroll(t);
            }
        });

        // Loaded here and installed by initActionBar with alpha 0, so the bar starts transparent
        // over the header.
        mActionBarBackground = activity.getResources().getDrawable(mActionBarBackgroundResId);
        initActionBar(activity, 0, false);
        return root;
    }

    private void onNewScroll(int scrollPosition) {
        // parallax: the header moves up at half the scroll speed
        int offset = -scrollPosition / 2;
        mHeaderContainer.offsetTopAndBottom(offset - mLastHeaderOffset);
        mLastHeaderOffset = offset;
        // The header keeps moving even when fading is stopped; only the alpha is frozen.
        if (mFadingStopped)
            return;
        // The fade spans the header height minus the action bar height, reaching 255 when the
        // header's bottom meets the bar. For example, with a header of 480 and a bar of 96 the
        // range is 384, and a scroll of 192 gives alpha 127. The minimum of 1 avoids dividing by
        // zero.
        int range = Math.max(1, mHeaderHeight - getActionBarHeight());
        mNewAlpha = (int) (Math.min(Math.max(scrollPosition, 0), range) * 255L / range);
        mActionBarBackground.setAlpha(mNewAlpha);
    }

    private int getActionBarHeight() {
        // Without a support action bar this is 0, so the fade range is the full header height.
        if (mActivity instanceof SherlockFragmentActivity
                && ((SherlockFragmentActivity) mActivity).getSupportActionBar() != null) {
            return ((SherlockFragmentActivity) mActivity).getSupportActionBar().getHeight();
        }
        return 0;
    }

    /**
     * Sets the action bar background to the given alpha. With stopFading the alpha stays fixed
     * while scrolling (no header shown, or leaving the screen); otherwise scrolling fades it again.
     */
    public void initActionBar(Activity activity, int alpha, boolean stopFading) {
        mFadingStopped = stopFading;
        mNewAlpha = alpha;
        // Can run before createView has loaded the drawable. The same instance is later faded by
        // onNewScroll.
        if (mActionBarBackground == null)
            mActionBarBackground = activity.getResources().getDrawable(mActionBarBackgroundResId);
        mActionBarBackground.setAlpha(alpha);
        if (activity instanceof SherlockFragmentActivity
                && ((SherlockFragmentActivity) activity).getSupportActionBar() != null) {
            ((SherlockFragmentActivity) activity).getSupportActionBar().setBackgroundDrawable(mActionBarBackground);
        }
    }

    public int getNewAlpha() {
        return mNewAlpha;
    }
}
