/*
 * Shows a promotion page. newBundle and newInstance put the id, URL and title into the fragment
 * arguments. onCreateView builds the web view with JavaScript on and the app's user agent
 * appended, and onActivityCreated then applies the title and loads the URL. The host activity
 * calls onKeyDown to walk back through the page history.
 */
package com.nornevik.wp.promotion;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nornevik.wp.R;
import com.nornevik.wp.activity.fragment.FragmentBase;
import com.nornevik.wp.activity.uiutilities.UiUtilities;
import com.nornevik.wp.web.WebSettingsManager;

/**
 * A promotion (banner or H5 message): its page in a web view, with the title on the action bar.
 * Back goes back in the page's history first.
 */
public class AdvertiseFragment extends FragmentBase {

    /**
     * Argument keys written by newBundle and read back in onActivityCreated.
     */
    private static final String KEY_ID = "adv_id";
    private static final String KEY_URL = "adv_h5_url";
    private static final String KEY_TITLE = "adv_title";

    private WebView mWebView;

    public static Bundle newBundle(long id, String h5Url, String title) {
        Bundle bundle = new Bundle();
        bundle.putLong(KEY_ID, id);
        bundle.putString(KEY_URL, h5Url);
        bundle.putString(KEY_TITLE, title);
        return bundle;
    }

    public static AdvertiseFragment newInstance(Bundle bundle) {
        AdvertiseFragment fragment = new AdvertiseFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.kb_advertise_fragment, container, false);
        mWebView = (WebView) UiUtilities.getView(root, R.id.kb_advertise_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);
        WebSettingsManager.appendNornevikAndroidUa(getActivity(), mWebView.getSettings());
        // A plain WebViewClient keeps links followed in the page loading inside this web view
        // instead of handing them to another app.
        mWebView.setWebViewClient(new WebViewClient());
        return root;
    }

    /**
     * Runs after onCreateView, so mWebView already exists, and after the activity is attached, so
     * its action bar can take the title.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Title and URL are both optional: a null title leaves the action bar title as it was, and
        // a null URL leaves the web view blank.
        String title = args.getString(KEY_TITLE);
        if (title != null) {
            getSherlockActivity().getSupportActionBar().setTitle(title);
        }
        String url = args.getString(KEY_URL);
        if (url != null) {
            mWebView.loadUrl(url);
        }
    }

    /** Back steps back in the page; true when it did. */
    public boolean onKeyDown(int keyCode) {
        // mWebView is null before onCreateView; with no page history the key is left to the
        // activity, which then handles back itself.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }
}
