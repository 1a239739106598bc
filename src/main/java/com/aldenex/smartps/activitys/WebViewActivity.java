/*
 * An in-app browser screen, opened with a "url" extra, for example by HomeFragment's notice lines.
 */
package com.aldenex.smartps.activitys;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.renbera.libs.base.BaseActivity;

/**
 * Shows the page at the "url" extra; links open in the same view and back goes back a page.
 */
public class WebViewActivity extends BaseActivity {
    private WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarVisible(true);
        // The WebView is built in code and becomes the whole content view, so no layout file is
        // involved.
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a WebViewClient set, link navigation stays inside this view instead of being handed
        // to another app.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The title follows each finished page, so the action bar names the current page
                // after every navigation.
                setTitle(view.getTitle());
            }
        });
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and closes the screen only when no earlier page is
        // left.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
