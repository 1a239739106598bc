/*
 * Drives the YXPreviewPayActivity order screen through Robolectric. It covers the goods and price
 * display, the missing-WeChat toast, an Alipay payment that ends unpaid, the find-order flow, a
 * pending order found at start, the pay restriction and its long-press lift, redeem codes answered
 * by a local HttpServer, and the menu items. The static helpers build the caller's intent, start
 * the screen and pump the main looper while worker threads answer; YXOauthTest and
 * YXPayCallbackTest reuse them. Tests set WxPayConfig's static URLs, so tearDown nulls them and
 * stops any server to keep later tests unaffected.
 */
package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import payment.alipay.config.AliPayConfig;
import payment.base.util.ActivityUtils;
import payment.base.util.PayUtils;
import payment.base.wx.AppConfig;
import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;
import payment.sdk.R;
import payment.sdk.helper.PayRestrictionUtils;
import sdk.pay.channel.PayChannel;

@RunWith(RobolectricTestRunner.class)
public class YXPreviewPayTest {

    private HttpServer server;

    @After
    public void tearDown() {
        WxPayConfig.convertUrl = null;
        WxPayConfig.signUrl = null;
        WxPayConfig.helpUrl = null;
        WxPayConfig.complaintUrl = null;
        if (server != null) {
            server.stop(0);
        }
    }

    /** The intent a caller builds, with the configs made by their create methods. */
    static Intent payIntent(String goods, float price) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXPreviewPayActivity.class);
        intent.putExtra("wxConfig", WxPayConfig.create(RuntimeEnvironment.getApplication(), goods, price));
        intent.putExtra("aliConfig", AliPayConfig.create(RuntimeEnvironment.getApplication(), goods, price));
        intent.putExtra("qqConfig", QqPayConfig.create(RuntimeEnvironment.getApplication(), goods, price));
        return intent;
    }

    static YXPreviewPayActivity start(Intent intent) {
        YXPreviewPayActivity activity = Robolectric.buildActivity(YXPreviewPayActivity.class, intent).setup().get();
        // One second of looper time lets work posted during setup run before a test touches the
        // screen.
        idle(1000);
        return activity;
    }

    static void idle(long ms) {
        // idleFor advances the paused main looper's clock by the given time and runs every task
        // due by then; idle(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper while worker threads answer, until the condition holds (200 rounds at most). */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round advances 100 ms of looper time and sleeps 20 ms of real time for background
        // threads; after 200 rounds it returns without failing, so callers assert afterwards.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle(100);
            Thread.sleep(20);
        }
    }

    /** Runs the main looper while worker threads answer, until a dialog with that title shows. */
    static AlertDialog waitForDialog(String title) throws InterruptedException {
        // Only the latest dialog is checked each round, and it must be a showing AlertDialog whose
        // title matches exactly; an older dialog hidden behind a newer one is never found.
        for (int i = 0; i < 300; i++) {
            idle(100);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog instanceof AlertDialog && dialog.isShowing()
                    && title.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()))) {
                return (AlertDialog) dialog;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no dialog " + title);
    }

    /** Chooses Alipay (with the Alipay app present) and pays; the order ends unpaid. */
    static YXPreviewPayActivity payWithAlipay(Intent intent) throws InterruptedException {
        // Registering a package under Alipay's name makes the screen treat the Alipay app as
        // installed.
        PackageInfo alipay = new PackageInfo();
        alipay.packageName = "com.eg.android.AlipayGphone";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(alipay);
        // Keeps Alipay's SDK off the internet: its HTTP goes to a closed local port.
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "9");
        }
        try {
            YXPreviewPayActivity activity = start(intent);
            ListView list = activity.findViewById(R.id.wx_pay_listview);
            // Row 1 of the channel list is the Alipay item; clicking it selects that channel
            // before the pay button is pressed.
            list.getChildAt(1).findViewById(R.id.wx_pay_item).performClick();
            activity.findViewById(R.id.wx_pay_button).performClick();
            // Waiting for the failure dialog lets the background pay work finish before the proxy
            // settings are cleared.
            waitForDialog("支付失败");
            return activity;
        } finally {
            // The proxy properties are cleared even when no dialog appears, because system
            // properties outlive the test.
            for (String scheme : new String[] {"http", "https"}) {
                System.clearProperty(scheme + ".proxyHost");
                System.clearProperty(scheme + ".proxyPort");
            }
        }
    }

    @Test
    public void showsGoodsNameAndAmount() {
        YXPreviewPayActivity activity = start(payIntent("会员/一个月", 12.5f));
        assertEquals("会员", ((TextView) activity.findViewById(R.id.wx_goodsName)).getText().toString());
        // Only the part of the goods name before the slash is shown, and the price is prefixed
        // with a yuan sign.
        assertEquals("￥12.5", ((TextView) activity.findViewById(R.id.wx_amount)).getText().toString());
        assertEquals("提交订单", activity.getTitle().toString());
    }

    @Test
    public void weChatAbsentSaysNotInstalled() {
        YXPreviewPayActivity activity = start(payIntent("会员", 12.5f));
        activity.findViewById(R.id.wx_pay_button).performClick();
        // No WeChat package is installed and no channel was chosen, so paying only shows the
        // not-installed toast.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void alipayRunsPayTaskThenQueriesAndUnpaidShowsFailure() throws Exception {
        payWithAlipay(payIntent("会员", 12.5f));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The failure dialog offers find-order as its positive button; pressing the negative
        // button instead must leave no order file behind.
        assertEquals("找回订单", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(0);
        assertFalse(PayUtils.getOrderFile(RuntimeEnvironment.getApplication()).exists());
    }

    @Test
    public void earlierOrderOffersFindOrderWhichFindsNone() throws Exception {
        YXPreviewPayActivity activity = payWithAlipay(payIntent("会员", 12.5f));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        TextView service = activity.findViewById(R.id.wx_service);
        // After that failed Alipay order the service text becomes a visible find-order link;
        // following it through the explanation dialog ends in a find-failed dialog while the
        // screen stays open.
        assertEquals(View.VISIBLE, service.getVisibility());
        assertEquals("找回订单", service.getText().toString());
        service.performClick();
        waitForDialog("说明").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForDialog("找回失败");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aScreenRebuiltWithAPendingOrderChecksItAndNothingCountsAsPaid() throws Exception {
        // An order file written in the encoded form PayUtils reads marks a pending order before
        // the screen starts.
        ActivityUtils.writeFile(PayUtils.getOrderPath(RuntimeEnvironment.getApplication()), PayUtils.encodeOrder("wx2024"));
        YXPreviewPayActivity activity = start(payIntent("会员", 12.5f));
        // A success code broadcast on the WeChat pay action makes the screen check that order;
        // since it is not confirmed paid, a failure dialog shows and the screen stays open.
        activity.sendBroadcast(new Intent(AppConfig.getInstance().payAction).putExtra("code", 0));
        waitForDialog("支付失败");
        assertFalse(activity.isFinishing());
    }

    @Test
    public void restrictionBlocksPayingAndLongPressLiftsIt() throws Exception {
        // commit writes synchronously, so the restricted flag is in place before the screen
        // starts.
        PayRestrictionUtils.prefs(RuntimeEnvironment.getApplication()).edit()
                .putBoolean(PayRestrictionUtils.KEY_RESTRICTED, true).commit();
        YXPreviewPayActivity activity = start(payIntent("会员", 12.5f));
        activity.findViewById(R.id.wx_pay_button).performClick();
        waitForDialog("禁止支付");
        // While restricted, the button shows the forbid dialog and no not-installed toast, so the
        // pay path did not run.
        assertNull(ShadowToast.getTextOfLatestToast());

        // performLongClick returns true only when a long-click listener handled it; confirming the
        // prompt clears the flag, and the next click reaches the WeChat check again.
        assertTrue(activity.findViewById(R.id.wx_pay_button).performLongClick());
        AlertDialog lift = waitForDialog("提示");
        lift.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        assertFalse(PayRestrictionUtils.isRestricted(activity));

        activity.findViewById(R.id.wx_pay_button).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    /** Serves the redeem code answer of that money; the asked bodies go into asked. */
    private void serveConvert(String money, StringBuilder asked) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/convert", exchange -> {
            // Records the raw request body, then answers code 0 with the given money and a trade
            // number; money is spliced in unquoted, so it must be a JSON number.
            asked.append(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            YXOauthTest.answer(exchange, "{\"code\":0,\"money\":" + money + ",\"number\":\"CV2024\"}");
        });
        server.start();
        WxPayConfig.convertUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/convert";
    }

    private static YXPreviewPayActivity startWithRedeemCode() {
        Intent intent = payIntent("会员", 12.5f);
        // The isConvert extra puts the screen into redeem-code mode, which the redeem helper
        // relies on.
        intent.putExtra("isConvert", true);
        return start(intent);
    }

    private static void redeem(YXPreviewPayActivity activity, String code) throws InterruptedException {
        activity.findViewById(R.id.wx_pay_coupon).performClick();
        AlertDialog dialog = waitForDialog("兑换码");
        ((EditText) shadowOf(dialog).getView()).setText(code);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void redeemCodeCoveringTheAmountFinishesWithConvert() throws Exception {
        final StringBuilder asked = new StringBuilder();
        // Money 12.5 equals the whole price, so the code covers the order, and the screen finishes
        // with payType convert, price 0 and the server's trade number.
        serveConvert("12.5", asked);
        YXPreviewPayActivity activity = startWithRedeemCode();
        redeem(activity, "ABCD1234");
        waitUntil(() -> activity.isFinishing());
        assertTrue(asked.toString().contains("code=ABCD1234"));
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("convert", result.getStringExtra("message"));
        assertEquals("CV2024", result.getStringExtra("outTradeNo"));
        assertEquals(PayChannel.convert, result.getSerializableExtra("payType"));
        assertEquals(0f, result.getFloatExtra("price", -1), 0f);
    }

    @Test
    public void aFailedSigningAfterARedeemCodeLaunchesNoOrderOfTheOldAmount() throws Exception {
        // Here the code covers 2.5 of the 12.5 price, leaving 10 to pay.
        serveConvert("2.5", new StringBuilder());
        final int[] signed = {0};
        server.createContext("/sign", exchange ->
                YXOauthTest.answer(exchange, ++signed[0] == 1 ? "{\"code\":0,\"data\":{\"appid\":\"wx1\"}}" : "{\"code\":1}"));
        WxPayConfig.signUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/sign";
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // A WeChat package carrying a signature makes the screen see WeChat as installed.
        weChat.signatures = new Signature[] {new Signature("00")};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        YXPreviewPayActivity activity = startWithRedeemCode();
        activity.findViewById(R.id.wx_pay_button).performClick();
        // The first click signs and writes an order file for the full amount; applying the redeem
        // code afterwards disables the coupon button.
        waitUntil(() -> PayUtils.getOrderFile(activity).exists());
        redeem(activity, "ABCD1234");
        waitUntil(() -> !activity.findViewById(R.id.wx_pay_coupon).isEnabled());
        // Each later click makes its own sign request, which fails and shows the dialog again;
        // three requests in all show that both clicks after the redeem asked for a fresh signature
        // instead of reusing the first.
        activity.findViewById(R.id.wx_pay_button).performClick();
        waitForDialog("跳转微信失败").dismiss();
        activity.findViewById(R.id.wx_pay_button).performClick();
        waitForDialog("跳转微信失败");
        assertEquals(3, signed[0]);
    }

    @Test
    public void helpServiceAndComplaintItemsAct() {
        // These addresses are only placed into intents; the test checks the intents the menu items
        // start and loads nothing.
        WxPayConfig.helpUrl = "http://127.0.0.1:1/help";
        WxPayConfig.complaintUrl = "http://127.0.0.1:1/complaint";
        YXPreviewPayActivity activity = start(payIntent("会员", 12.5f));
        assertNotNull(activity.findViewById(R.id.wx_pay_help));

        shadowOf(activity).clickMenuItem(R.id.wx_pay_help);
        Intent help = shadowOf(activity).getNextStartedActivity();
        assertEquals(YXWebViewActivity.class.getName(), help.getComponent().getClassName());
        // The help item opens YXWebViewActivity with the help URL plus a qq query holding the
        // configured service number.
        assertEquals("http://127.0.0.1:1/help?qq=" + AppConfig.get().serviceQq, help.getStringExtra("url"));

        shadowOf(activity).clickMenuItem(R.id.wx_pay_service);
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, chat.getAction());
        // The service item opens a QQ chat through an mqqwpa VIEW URI ending in the service
        // number, and the complaint item opens its URL directly.
        assertTrue(chat.getDataString().startsWith("mqqwpa://"));
        assertTrue(chat.getDataString().endsWith("uin=" + AppConfig.get().serviceQq));

        shadowOf(activity).clickMenuItem(R.id.wx_pay_complaint);
        assertEquals("http://127.0.0.1:1/complaint", shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
