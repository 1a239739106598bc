/*
 * Shows a help page in a WebView, titled 支付帮助 until a loaded page supplies its own title. The
 * start URL comes from the "url" intent extra; http links replace it and load in place, while
 * mqqwpa links open a QQ chat. A progress bar tracks loading, and a load error swaps the page for
 * a retry area that reloads the last remembered URL.
 */
package com.yx.activitys;

import android.app.Activity;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import payment.base.util.ActivityUtils;
import payment.base.util.PayUtils;
import payment.sdk.R;

public class YXWebViewActivity extends AppCompatActivity {

    private Activity activity;

    private WebView webView;
    private ProgressBar progressBar;

    private RelativeLayout errorRetryLayout;

    private String url;

    /**
     * initViews loads url, so the extra must be read before it runs.
     */
    private void initData(){
        activity = this;
        url = getIntent().getStringExtra("url");
        getIntent().getStringExtra("title");

        initViews();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0.0F);
            setTitle("支付帮助");
        }
    }

    private void initViews(){
        webView = (WebView) findViewById(R.id.wx_webView);
        progressBar = (ProgressBar) findViewById(R.id.wx_webView_progressBar);
        errorRetryLayout = (RelativeLayout) findViewById(R.id.online_error_btn_retry);
        // The retry area starts hidden and appears only after onReceivedError.
        errorRetryLayout.setVisibility(View.GONE);
        webView.getSettings().setJavaScriptEnabled(true);

        // load url
        webView.loadUrl(url);

        errorRetryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                errorRetryLayout.setVisibility(View.GONE);
                webView.loadUrl(url);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                errorRetryLayout.setVisibility(View.VISIBLE);
                // Loading about:blank replaces the WebView's error page, leaving the retry area as
                // the only visible error state.
                webView.loadUrl("about:blank");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if(url.startsWith("mqqwpa")){
                    String qq = ActivityUtils.matchGroup(url, "uin=(\\d+)", 1);
                    PayUtils.openQqChat(activity, qq);
                }

                // http and https links load in this WebView and become the URL that the retry area
                // reloads.
                if(url.startsWith("http")){
                    YXWebViewActivity.this.url = url;
                    view.loadUrl(url);
                }
                // Returning true for every link means the WebView never follows a link on its own;
                // schemes other than mqqwpa and http are dropped.
                return true;
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                progressBar.setProgress(newProgress);
                // When progress reaches the bar's maximum the bar hides; the page title is used
                // only if it is non-empty and contains no dot, otherwise the current title stays.
                if(progressBar.getMax() == newProgress){
                    progressBar.setVisibility(View.GONE);
                    if (webView.getTitle() != null && webView.getTitle().length() > 0 && !webView.getTitle().contains(".")) {
                        setTitle(webView.getTitle());
                    }
                }else{
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_web_view);
        initData();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through the page history first and closes the screen only when there is none;
        // the key is consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction()==KeyEvent.ACTION_DOWN) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
            }
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
