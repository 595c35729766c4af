/*
 * Loads one page whose address and title come from the intent extras that actionWeb sets. The
 * WebViewClient keeps every followed link inside this WebView and shows the progress bar from page
 * start until finish or error, while the WebChromeClient feeds it the loading percentage. The back
 * key and the menu move through the WebView's own history before leaving the screen.
 */
package com.nornevik.wp;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nornevik.wp.activity.BaseActivity;

/**
 * A plain in-app web page: shows the page of the "url" extra (an agreement, a pushed message, a
 * product description) with a progress bar, a back button and the web menu.
 */
public class Web extends BaseActivity implements View.OnClickListener {

    private WebView web;
    private ProgressBar mProgressBar;
    private Button back;

    public static void actionWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, Web.class);
        intent.putExtra("url", url);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform throws AndroidRuntimeException when a
        // window feature is requested after content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.web);
        web = (WebView) findViewById(R.id.web);
        mProgressBar = (ProgressBar) findViewById(R.id.web_process);
        back = (Button) findViewById(R.id.back);
        back.setOnClickListener(this);
        Bundle bundle = getIntent().getExtras();
        // A missing bundle or title keeps the screen's default title.
        if (bundle != null && bundle.getString("title") != null) {
            setTitle(bundle.getString("title"));
        }
        web.getSettings().setJavaScriptEnabled(true);
        web.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the url here and returning true keeps links in this WebView instead of
                // handing them to an external browser.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error hides the bar too, so it does not stay up over a failed page.
                mProgressBar.setVisibility(View.GONE);
            }
        });
        web.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // progress is the platform's percentage, from 0 to 100.
                mProgressBar.setProgress(progress);
            }
        });
        // Without a url extra nothing is loaded and the WebView stays blank.
        if (bundle != null && bundle.getString("url") != null) {
            web.loadUrl(bundle.getString("url"));
        }
    }

    @Override
    public void onClick(View v) {
        if (v == back) {
            // Stops any load in progress before the screen closes, so the page's callbacks stop
            // updating the bar.
            web.stopLoading();
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the page history; only on the first page does it fall through to the
        // default and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && web.canGoBack()) {
            web.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true lets the inflated menu show.
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.web_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case R.id.menu_web_refresh:
            web.reload();
            return true;
        case R.id.menu_web_back:
            if (web.canGoBack()) {
                web.goBack();
            } else {
                Toast.makeText(getBaseContext(), R.string.web_goback_err, Toast.LENGTH_SHORT).show();
            }
            return true;
        case R.id.menu_web_pre:
            if (web.canGoForward()) {
                web.goForward();
            } else {
                Toast.makeText(getBaseContext(), R.string.web_goforward_err, Toast.LENGTH_SHORT).show();
            }
            return true;
        case R.id.menu_web_clear_cache:
            // true clears the cached disk files as well as the in-memory cache.
            web.clearCache(true);
            Toast.makeText(getBaseContext(), R.string.web_clear_cache_ok, Toast.LENGTH_SHORT).show();
            return true;
        case R.id.menu_web_exit:
            finish();
            return true;
        default:
            return super.onOptionsItemSelected(item);
        }
    }
}
