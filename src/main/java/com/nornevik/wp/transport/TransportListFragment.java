/*
 * Hosts the transfer screen and swaps a download or an upload list fragment into its container
 * whenever a tab is tapped or the screen resumes. The chosen tab is written to
 * TransportListController and read back, so the stored, normalised value decides what is shown.
 * mCurrentTab lets showTab skip the fragment swap when that list is already showing. New list
 * fragments receive this fragment, which implements OnActionModeChangeListener and hides the tab
 * row while a list is being edited. It also gives the main activity its action-bar title.
 */
package com.nornevik.wp.transport;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nornevik.android.library.legacy.NorneVikApp;
import com.nornevik.android.library.util.UiUtil;
import com.nornevik.wp.R;
import com.nornevik.wp.activity.MainActivity;
import com.nornevik.wp.activity.fragment.FragmentBase;

/**
 * The transfer screen of the main menu: a download tab and an upload tab, each showing its list
 * fragment. The tab opened first is the one TransportListController holds. The tabs hide while a
 * list is in edit mode.
 */
public class TransportListFragment extends FragmentBase implements View.OnClickListener,
        OnActionModeChangeListener, MainActivity.OnActionBarChange {

    private static final String TAG_DOWNLOAD = "transport_download";
    private static final String TAG_UPLOAD = "transport_upload";

    private View mTabBar;
    private TextView mTabDownload;
    private TextView mTabUpload;
    /**
     * -1 matches no tab, so the first showTab on a new instance always puts a list into the
     * container.
     */
    private int mCurrentTab = -1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View sRoot = inflater.inflate(R.layout.kb_transport_list_fragment, container, false);
        mTabBar = UiUtil.getView(sRoot, R.id.ll_transport_tabs);
        mTabDownload = (TextView) UiUtil.getView(sRoot, R.id.tv_tab_download);
        mTabUpload = (TextView) UiUtil.getView(sRoot, R.id.tv_tab_upload);
        // Both tabs route to onClick, which picks the tab by view id.
        mTabDownload.setOnClickListener(this);
        mTabUpload.setOnClickListener(this);
        return sRoot;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume re-applies the tab held by TransportListController, including one that was
        // set elsewhere while this screen was paused.
        showTab(TransportListController.getInstance().getTabIndex());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_tab_download:
            showTab(TransportListController.TAB_DOWNLOAD);
            break;
        case R.id.tv_tab_upload:
            showTab(TransportListController.TAB_UPLOAD);
            break;
        default:
            break;
        }
    }

    /** Shows the list of the tab (0 downloads, 1 uploads) and remembers it as the current tab. */
    public void showTab(int tabIndex) {
        // Storing first and reading back normalises the index: showTab(7) stores 0 and shows the
        // download tab.
        TransportListController.getInstance().setTabIndex(tabIndex);
        tabIndex = TransportListController.getInstance().getTabIndex();
        mTabDownload.setSelected(tabIndex == TransportListController.TAB_DOWNLOAD);
        mTabUpload.setSelected(tabIndex == TransportListController.TAB_UPLOAD);
        // The tab highlight is refreshed even when this list is already shown; only the fragment
        // replacement is skipped.
        if (tabIndex == mCurrentTab) {
            return;
        }
        mCurrentTab = tabIndex;
        String sTag = tabIndex == TransportListController.TAB_UPLOAD ? TAG_UPLOAD : TAG_DOWNLOAD;
        // A list fragment still registered under its tag in the child manager is reused instead of
        // creating a second one.
        Fragment sFragment = getChildFragmentManager().findFragmentByTag(sTag);
        if (sFragment == null) {
            // New lists are given this fragment, which implements OnActionModeChangeListener; the
            // null arguments are passed exactly as they appear here.
            sFragment = tabIndex == TransportListController.TAB_UPLOAD
                    ? UploadListFragment.newInstance(null, this, null)
                    : DownloadListFragment.newInstance(null, this, null);
        }
        FragmentTransaction sTransaction = getChildFragmentManager().beginTransaction();
        sTransaction.replace(R.id.transport_container, sFragment, sTag);
        // commitAllowingStateLoss lets the swap run even after the host state was saved, at the
        // cost of that change not being restored.
        sTransaction.commitAllowingStateLoss();
    }

    public int getCurrentTab() {
        return mCurrentTab;
    }

    @Override
    public void onActionModeStateChange(boolean finished) {
        // finished true shows the tab row again; false uses GONE, so the row leaves the layout and
        // the list gets its space.
        mTabBar.setVisibility(finished ? View.VISIBLE : View.GONE);
    }

    @Override
    public View getActionBarView() {
        return null;
    }

    @Override
    public String getActionBarTitle() {
        return NorneVikApp.getInstance().getResources().getString(R.string.slidingmenu_transport);
    }
}
