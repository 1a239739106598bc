/*
 * Exercises the YXOauthActivity sign-in screen under Robolectric. The agreement box must be ticked
 * before either button acts. A QQ sign-in that comes back cancelled and a WeChat sign-in with no
 * WeChat app both end in a cancel result once close is pressed. A WeChat code delivered through
 * YXPayCallbackActivity is traded with a local HttpServer for a token and user info. Tests share
 * the static callback and WxPayConfig URL fields, so start sets the callback each time and
 * tearDown clears the URLs and stops any server.
 */
package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import payment.base.wx.AppConfig;
import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;
import payment.sdk.R;
import sdk.login.callback.LoginCallback;
import sdk.login.model.LoginUserInfo;
import sdk.login.model.OAuth2Token;
import sdk.login.type.AgreementType;
import sdk.login.type.LoginType;
import sdk.pay.channel.PayChannel;

@RunWith(RobolectricTestRunner.class)
public class YXOauthTest {

    /**
     * Collects every reason passed to onError, in order, so tests can compare it through toString.
     */
    private final List<String> errors = new ArrayList<>();
    private HttpServer server;

    @After
    public void tearDown() {
        WxPayConfig.accessTokenUrl = null;
        WxPayConfig.userInfoUrl = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /**
     * Shared helper, also used by YXPreviewPayTest: it sends the JSON as a UTF-8 body with status
     * 200 and a length equal to the encoded byte count, so Chinese text is measured in bytes, then
     * closes the body stream to end the exchange.
     */
    static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** Started as a sign-in caller starts it: callback set, configs from their create methods. */
    private YXOauthActivity start() {
        // The callback is a static field of the activity, so it is set here before the activity is
        // built, and each test's errors list gets that test's reports.
        YXOauthActivity.callback = new LoginCallback() {
            @Override
            public void onError(String reason) {
                errors.add(reason);
            }

            @Override
            public void onAgreementClick(AgreementType type) {
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXOauthActivity.class);
        // Both sign-in configs carry the goods text and a zero price, since no amount is involved.
        intent.putExtra("wxConfig", WxPayConfig.create(RuntimeEnvironment.getApplication(), "登录", 0f));
        intent.putExtra("qqConfig", QqPayConfig.create(RuntimeEnvironment.getApplication(), "登录", 0f));
        intent.putExtra("secret", AppConfig.get().appSecret);
        intent.putExtra("loginStyle", 0);
        return Robolectric.buildActivity(YXOauthActivity.class, intent).setup().get();
    }

    private static void assertCancelResult(YXOauthActivity activity, PayChannel channel) {
        // Clicking close and running due main-looper tasks must finish the screen with RESULT_OK,
        // a cancel loginType naming the channel tried, and no token.
        activity.findViewById(R.id.wx_oauth_close).performClick();
        YXPreviewPayTest.idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(LoginType.cancel, result.getSerializableExtra("loginType"));
        assertEquals(channel, result.getSerializableExtra("payType"));
        assertNull(result.getSerializableExtra("oauth2Token"));
    }

    @Test
    public void agreementMustBeTicked() {
        YXOauthActivity activity = start();
        activity.findViewById(R.id.wx_oauth_weixin_button).performClick();
        // With the box unticked, each button only shows a toast asking the user to read and tick
        // the agreement; two toasts and no dialog show that neither sign-in started.
        assertEquals("请阅读并勾选下方协议", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wx_oauth_qq_button).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qqSignInCancelledThenCloseReturnsCancel() {
        YXOauthActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.wx_oauth_agree_checkBox)).setChecked(true);
        activity.findViewById(R.id.wx_oauth_qq_button).performClick();
        // Advancing the looper 100 ms lets the QQ flow report its cancel: a toast with code -1,
        // one onError reason, and a dismissed progress dialog.
        YXPreviewPayTest.idle(100);
        assertEquals("登录取消：-1", ShadowToast.getTextOfLatestToast());
        assertEquals("[Click qq cancel]", errors.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertCancelResult(activity, PayChannel.qq);
    }

    @Test
    public void weChatSignInWithoutWeChatFailsThenCloseReturnsCancel() {
        YXOauthActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.wx_oauth_agree_checkBox)).setChecked(true);
        activity.findViewById(R.id.wx_oauth_weixin_button).performClick();
        // The WeChat button shows a progress dialog; with no WeChat app installed, 3.5 seconds of
        // looper time pass before it closes and onError gets the failure reason.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        YXPreviewPayTest.idle(3500);
        assertFalse(progress.isShowing());
        assertEquals("[WX oauth failed]", errors.toString());
        assertCancelResult(activity, PayChannel.wx);
    }

    @Test
    public void weChatSignInWithTheCodeFromWeChatReturnsTheUser() throws Exception {
        final StringBuilder asked = new StringBuilder();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/token", exchange -> {
            asked.append(exchange.getRequestURI().getQuery());
            answer(exchange, "{\"openid\":\"o1\",\"access_token\":\"t1\"}");
        });
        server.createContext("/userinfo", exchange -> answer(exchange, "{\"openid\":\"o1\",\"unionid\":\"u1\",\"nickname\":\"小明\"}"));
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Pointing the token and user-info URLs at the local server keeps the exchange off the
        // network; tearDown sets them back to null.
        WxPayConfig.accessTokenUrl = base + "/token";
        WxPayConfig.userInfoUrl = base + "/userinfo";
        YXOauthActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.wx_oauth_agree_checkBox)).setChecked(true);
        activity.findViewById(R.id.wx_oauth_weixin_button).performClick();

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "CODE1";
        resp.state = "snsapi_userinfo";
        // Building YXPayCallbackActivity with the WeChat-shaped intent hands the SendAuth
        // response, with code CODE1, back to the waiting sign-in screen.
        Robolectric.buildActivity(YXPayCallbackActivity.class, YXPayCallbackTest.fromWeChat(resp, "WXEntryActivity")).setup();
        // The token and user-info requests run on other threads, so the loop alternates 50 ms
        // sleeps with main-looper idling, for up to 300 rounds, until the screen finishes.
        for (int i = 0; i < 300 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            YXPreviewPayTest.idle(10);
        }
        // The token request's query must carry the configured app secret followed by code=CODE1;
        // the query itself is the failure message.
        assertTrue(asked.toString(), asked.toString().contains("secret=" + AppConfig.get().appSecret + "&code=CODE1"));
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(LoginType.success, result.getSerializableExtra("loginType"));
        assertEquals("t1", ((OAuth2Token) result.getSerializableExtra("oauth2Token")).getAccessToken());
        assertEquals("小明", ((LoginUserInfo) result.getSerializableExtra("userInfo")).getNickname());
        assertTrue(errors.isEmpty());
    }
}
