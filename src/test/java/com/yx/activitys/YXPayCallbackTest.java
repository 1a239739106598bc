/*
 * Checks that YXPayCallbackActivity and YXQQCallbackActivity, built with the intents WeChat and QQ
 * would send, finish at once and rebroadcast the payment result inside this app, where the
 * WXPayReceiver of YXPreviewPayActivity picks it up. fromWeChat builds the WeChat intent by
 * letting MMessageActV2 send it and reading back the activity start that Robolectric recorded;
 * YXOauthTest reuses it for the sign-in answer.
 */
package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import payment.base.wx.AppConfig;
import payment.qq.pay.QqAppConfig;

@RunWith(RobolectricTestRunner.class)
public class YXPayCallbackTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The last broadcast sent, checked to reach the running pay screen's receiver. */
    private Intent relayedToPayScreen() {
        // Takes the newest broadcast Robolectric recorded; it must be limited to this app's
        // package and matched by a WXPayReceiver registered by the pay screen started earlier.
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent broadcast = sent.get(sent.size() - 1);
        assertEquals(app.getPackageName(), broadcast.getPackage());
        boolean received = false;
        for (BroadcastReceiver receiver : shadowOf(app).getReceiversForIntent(broadcast)) {
            received |= receiver instanceof YXPreviewPayActivity.WXPayReceiver;
        }
        assertTrue(received);
        return broadcast;
    }

    /** The intent WeChat's SDK channel sends to <package>.wxapi.<entry> with the answer. */
    static Intent fromWeChat(BaseResp resp, String entry) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        // The response fills the bundle through its own toBundle; the token key, together with the
        // content URI built from the configured appId, completes what MMessageActV2 sends.
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = app.getPackageName() + ".wxapi." + entry;
        args.content = "weixin://sendresp?appid=" + AppConfig.get().appId;
        args.bundle = bundle;
        // send starts an activity rather than running it, so the intent is taken back from the
        // application's queue of started activities.
        MMessageActV2.send(app, args);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void weChatPayResponseIsRelayedToThePayScreen() {
        // A pay screen must be running first, or relayedToPayScreen would find no registered
        // WXPayReceiver.
        YXPreviewPayTest.start(YXPreviewPayTest.payIntent("会员", 12.5f));
        PayResp resp = new PayResp();
        resp.errCode = 0;
        resp.prepayId = "wx2024";
        Intent fromWeChat = fromWeChat(resp, "WXPayEntryActivity");

        YXPayCallbackActivity callback = Robolectric.buildActivity(YXPayCallbackActivity.class, fromWeChat).setup().get();
        assertTrue(callback.isFinishing());
        Intent broadcast = relayedToPayScreen();
        assertEquals(AppConfig.getInstance().payAction, broadcast.getAction());
        // The PayResp errCode of 0 arrives as the broadcast's code extra on the WeChat pay action.
        assertEquals(0, broadcast.getIntExtra("code", -1));
    }

    @Test
    public void qqOpenResponseIsRelayedToThePayScreen() {
        YXPreviewPayTest.start(YXPreviewPayTest.payIntent("会员", 12.5f));
        // QQ answers through a VIEW intent on the qwallet scheme built from the QQ appId, with
        // retCode and retMsg extras.
        Intent fromQq = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet" + QqAppConfig.get().appId + "://pay"));
        fromQq.putExtra("retCode", 0);
        fromQq.putExtra("retMsg", "ok");
        YXQQCallbackActivity callback = Robolectric.buildActivity(YXQQCallbackActivity.class, fromQq).setup().get();
        assertTrue(callback.isFinishing());
        Intent broadcast = relayedToPayScreen();
        assertEquals(QqAppConfig.getInstance().payAction, broadcast.getAction());
        assertEquals(0, broadcast.getIntExtra("code", -1));
        assertEquals("ok", broadcast.getStringExtra("message"));
    }

    @Test
    public void qqFailureIsRelayedAsCancel() {
        Intent fromQq = new Intent(Intent.ACTION_VIEW, Uri.parse("qwallet" + QqAppConfig.get().appId + "://pay"));
        fromQq.putExtra("retCode", -1);
        // No pay screen is started here; only the last broadcast's code is read, and a retCode of
        // -1 comes out as -2.
        Robolectric.buildActivity(YXQQCallbackActivity.class, fromQq).setup();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(-2, sent.get(sent.size() - 1).getIntExtra("code", 0));
    }
}
