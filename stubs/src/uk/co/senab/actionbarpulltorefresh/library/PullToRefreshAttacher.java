/*
 * Stand-in for ActionBar-PullToRefresh's PullToRefreshAttacher (uk.co.senab.actionbarpulltorefresh,
 * the old Attacher API, which no registry serves): watches the views it is given and, when the
 * user pulls one down from its top by more than half its height, marks it refreshing and calls its
 * OnRefreshListener. The header transformer hears the pull, the start and the reset; no header
 * view is drawn.
 */
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;

import java.util.Map;
import java.util.WeakHashMap;

public class PullToRefreshAttacher {

    public static class Options {
        public EnvironmentDelegate environmentDelegate;
        public HeaderTransformer headerTransformer;
        /** Part of the view's height to pull before a refresh starts. */
        public float refreshScrollDistance = 0.5f;
    }

    public interface OnRefreshListener {
        void onRefreshStarted(View view);
    }

    public static class EnvironmentDelegate {
        public Context getContextForInflater(Activity activity) {
            return activity;
        }
    }

    public static abstract class HeaderTransformer {
        public void onPulled(float percentagePulled) {
        }

        public void onRefreshStarted() {
        }

        public void onReset() {
        }
    }

    private final Activity mActivity;
    private final EnvironmentDelegate mEnvironmentDelegate;
    private final HeaderTransformer mHeaderTransformer;
    private final float mRefreshScrollDistance;
    private final int mTouchSlop;
    private final Map<View, OnRefreshListener> mRefreshableViews = new WeakHashMap<View, OnRefreshListener>();
    private boolean mEnabled = true;
    private boolean mRefreshing;
    private float mPullStartY = -1;

    protected PullToRefreshAttacher(Activity activity, Options options) {
        if (options == null) {
            options = new Options();
        }
        mActivity = activity;
        mEnvironmentDelegate = options.environmentDelegate != null ? options.environmentDelegate
                : createDefaultEnvironmentDelegate();
        mHeaderTransformer = options.headerTransformer != null ? options.headerTransformer
                : createDefaultHeaderTransformer();
        mRefreshScrollDistance = options.refreshScrollDistance;
        mTouchSlop = ViewConfiguration.get(mEnvironmentDelegate.getContextForInflater(activity)).getScaledTouchSlop();
    }

    protected EnvironmentDelegate createDefaultEnvironmentDelegate() {
        return new EnvironmentDelegate();
    }

    protected HeaderTransformer createDefaultHeaderTransformer() {
        // The default transformer here is an empty subclass that ignores every callback, unlike
        // the library's default, which updates its header view's text and progress bar as the pull
        // and refresh go on.
        return new HeaderTransformer() {
        };
    }

    public void addRefreshableView(final View view, OnRefreshListener listener) {
        mRefreshableViews.put(view, listener);
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onViewTouched(view, event);
                return false;
            }
        });
    }

    public boolean isRefreshing() {
        return mRefreshing;
    }

    public void setRefreshing(boolean refreshing) {
        if (refreshing && !mRefreshing) {
            mRefreshing = true;
            mHeaderTransformer.onRefreshStarted();
        } else if (!refreshing) {
            reset();
        }
    }

    public void setRefreshComplete() {
        reset();
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
        if (!enabled) {
            reset();
        }
    }

    private void reset() {
        mPullStartY = -1;
        if (mRefreshing) {
            mRefreshing = false;
            mHeaderTransformer.onReset();
        }
    }

    private void onViewTouched(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mPullStartY = mEnabled && !mRefreshing && isAtTop(view) ? event.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mPullStartY < 0) {
                    break;
                }
                float pulled = event.getY() - mPullStartY;
                float needed = Math.max(mTouchSlop, view.getHeight() * mRefreshScrollDistance);
                if (pulled > mTouchSlop) {
                    mHeaderTransformer.onPulled(Math.min(1f, pulled / needed));
                }
                if (pulled >= needed) {
                    mPullStartY = -1;
                    setRefreshing(true);
                    OnRefreshListener listener = mRefreshableViews.get(view);
                    if (listener != null) {
                        listener.onRefreshStarted(view);
                    }
                }
                break;
            default:
                mPullStartY = -1;
                break;
        }
    }

    private static boolean isAtTop(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            return list.getChildCount() == 0 || (list.getFirstVisiblePosition() == 0
                    && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        return view.getScrollY() <= 0;
    }
}
