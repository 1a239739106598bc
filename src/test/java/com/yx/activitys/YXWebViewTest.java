/*
 * Tests the help web screen, started with "title" and "url" extras as the pay screen starts it.
 * Robolectric's ShadowWebView only records loaded URLs, so no page is fetched. The tests call the
 * activity's own WebViewClient directly to fake a network error and a mqqwpa link. They then check
 * the retry button, the last loaded URL and the intent that was started.
 */
package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import payment.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class YXWebViewTest {

    private static final String URL = "http://127.0.0.1:1/help?qq=800000000";

    /** Started as the pay screen's help item starts it. */
    private static YXWebViewActivity start() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXWebViewActivity.class);
        intent.putExtra("title", "支付帮助");
        intent.putExtra("url", URL);
        return Robolectric.buildActivity(YXWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void loadsTheUrl() {
        YXWebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.wx_webView);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals("支付帮助", activity.getTitle().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.online_error_btn_retry).getVisibility());
    }

    @Test
    public void errorShowsRetryAndTapReloads() {
        YXWebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.wx_webView);
        ShadowWebView shadow = shadowOf(webView);
        // The installed client is called directly with ERROR_HOST_LOOKUP, as though the page had
        // failed to load.
        shadow.getWebViewClient().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net error", URL);
        View retry = activity.findViewById(R.id.online_error_btn_retry);
        assertEquals(View.VISIBLE, retry.getVisibility());
        // On error the page is replaced by about:blank, which makes it the last loaded URL.
        assertEquals("about:blank", shadow.getLastLoadedUrl());

        // Retry has to hide itself and load the original URL again, making it the last loaded URL
        // once more.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(URL, shadow.getLastLoadedUrl());
    }

    @Test
    public void mqqwpaLinkOpensQqChat() {
        YXWebViewActivity activity = start();
        WebView webView = activity.findViewById(R.id.wx_webView);
        // The boolean result is ignored; the test checks only the started intent and the web
        // view's last loaded URL.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mqqwpa://im/chat?chat_type=wpa&uin=12345&version=1");
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The expected link drops "&version=1", so the activity rebuilds the chat link rather than
        // passing the clicked URL on as it is.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=12345", chat.getDataString());
        // The mqqwpa link is not loaded into the web view; the help page stays the last loaded
        // URL.
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
    }
}
