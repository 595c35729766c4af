/*
 * Stand-in for ActionBar-PullToRefresh's ActionBarSherlock extra AbsDefaultHeaderTransformer
 * (no registry serves the library): the header transformer the project's Sherlock
 * PullToRefreshAttacher uses. Like the stand-in attacher, it draws no header; it logs the pull.
 */
package com.nornevik.wp.view.actionbarpulltorefresh.extras.actionbarsherlock;

import android.util.Log;

import uk.co.senab.actionbarpulltorefresh.library.PullToRefreshAttacher;

public class AbsDefaultHeaderTransformer extends PullToRefreshAttacher.HeaderTransformer {
    @Override
    public void onRefreshStarted() {
        Log.d("PullToRefresh", "refresh started");
    }
}
