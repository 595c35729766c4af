package com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock;

import android.app.Activity;
import android.content.Context;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.app.SherlockExpandableListActivity;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

/**
 * ActionBarSherlock variant: inflates the pull-to-refresh header with the Sherlock action bar's
 * themed context and uses the Sherlock-aware header transformer.
 */
public class PullToRefreshAttacher extends uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher {

    /**
     * Get a PullToRefreshAttacher for this Activity, using the default options.
     *
     * @param activity Activity
     * @return PullToRefreshAttacher which can be used.
     */
    public static PullToRefreshAttacher get(Activity activity) {
        // A new Options instance per call, so callers never share default option state.
        return get(activity, new Options());
    }

    /**
     * Get a PullToRefreshAttacher for this Activity, using the given {@link Options}.
     *
     * @param activity Activity
     * @param options  Options which allow you customise the PullToRefreshAttacher
     * @return PullToRefreshAttacher which can be used.
     */
    public static PullToRefreshAttacher get(Activity activity, Options options) {
        // Each call builds a new attacher; nothing is cached per Activity.
        return new PullToRefreshAttacher(activity, options);
    }

    /**
     * Constructor which is used through static factory methods.
     *
     * @param activity Activity
     * @param options  Options which allow you customise the PullToRefreshAttacher
     */
    protected PullToRefreshAttacher(Activity activity, Options options) {
        super(activity, options);
    }

    @Override
    protected EnvironmentDelegate createDefaultEnvironmentDelegate() {
        // Overridden so the base class uses the Sherlock-aware context lookup below instead of its
        // own default.
        return new AbsEnvironmentDelegate();
    }

    @Override
    protected HeaderTransformer createDefaultHeaderTransformer() {
        // Header transformer matching the Sherlock action bar, used when the options give none.
        return new AbsDefaultHeaderTransformer();
    }

    public static class AbsEnvironmentDelegate extends EnvironmentDelegate {
        @Override
        public Context getContextForInflater(Activity activity) {
            // Each Sherlock activity type is checked separately because they have no shared
            // supertype exposing getSupportActionBar.
            if (activity instanceof com.actionbarsherlock.app.SherlockActivity) {
                return ((com.actionbarsherlock.app.SherlockActivity) activity).getSupportActionBar()
                        .getThemedContext();
            } else if (activity instanceof SherlockListActivity) {
                return ((SherlockListActivity) activity).getSupportActionBar().getThemedContext();
            } else if (activity instanceof SherlockFragmentActivity) {
                return ((SherlockFragmentActivity) activity).getSupportActionBar().getThemedContext();
            } else if (activity instanceof SherlockExpandableListActivity) {
                return ((SherlockExpandableListActivity) activity).getSupportActionBar().getThemedContext();
            } else if (activity instanceof SherlockPreferenceActivity) {
                return ((SherlockPreferenceActivity) activity).getSupportActionBar().getThemedContext();
            }
            // Activities that are not Sherlock types fall back to the base class behaviour.
            return super.getContextForInflater(activity);
        }
    }
}
