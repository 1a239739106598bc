/*
 * Follows a priced template from the make screen to GetVipActivity and through the ways past the
 * members-only gate: an unpaid purchase, a coupon, and the rating and share trials. Setup opens
 * MakeTextureActivity for ps-poster from page 2, types a line of text and presses make. This shows
 * the members-only dialog, whose positive button starts GetVipActivity carrying the template's
 * title and id. Each test builds GetVipActivity from that intent, picks a purchase option and,
 * where needed, hands the result back to the maker through receiveResult. AppConfig.unusedFlag and
 * the loaded config are cleared after every test.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.activitys.MakeDesignSupport.screen;
import static com.aldenex.smartps.activitys.MakeDesignSupport.type;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitFor;
import static com.aldenex.smartps.activitys.MakeDesignSupport.waitForStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.aldenex.smartps.util.AppConfig;
import com.renbera.libs.VersionStore;
import com.umeng.socialize.ShareAction;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.ContentServerRule;

@RunWith(RobolectricTestRunner.class)
public class MakeDesignVipTest {
    @Rule
    public ContentServerRule server = new ContentServerRule();

    /**
     * The make screen for the priced template, reached through the same intent the list builds.
     */
    private MakeTextureActivity maker;
    /**
     * The GetVipActivity intent from the gate. Tests build that screen from it and pass it back as
     * the request intent in receiveResult.
     */
    private Intent vipIntent;

    @After
    public void reset() throws Exception {
        MakeDesignSupport.reset();
    }

    /** A priced template (page 2: no free-front rule) with its text typed in; make asks for VIP. */
    @Before
    public void reachTheVipGate() throws Exception {
        MakeDesignSupport support = new MakeDesignSupport(server.getBaseUrl());
        // Page 2 holds the priced templates, so ps-poster is gated; the first input row is filled
        // before make is pressed.
        maker = Robolectric.buildActivity(MakeTextureActivity.class, support.openIntent(support.template("ps-poster", 2))).setup().get();
        type(maker, 0, "HELLO");
        vipIntent = clickMake();
    }

    /**
     * Presses make and expects the members-only dialog; its positive button starts GetVipActivity
     * carrying the template's title and id. The intent is returned so tests can build and answer
     * that screen.
     */
    private Intent clickMake() {
        maker.findViewById(R.id.makeTextureButton).performClick();
        AlertDialog gate = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("该模版为会员专属，需要开通会员才可以使用", shadowOf(gate).getMessage().toString());
        gate.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = waitForStarted(maker, screen(GetVipActivity.class));
        assertEquals("节日海报", intent.getStringExtra("title"));
        assertEquals("ps-poster", intent.getStringExtra("id"));
        return intent;
    }

    /**
     * Idling after the click runs whatever the button posted to the main looper, such as the next
     * dialog or a finish.
     */
    private static void positive(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps one of the purchase options, then the buy button. */
    private static void buy(Activity vip, int option) {
        GridView options = vip.findViewById(R.id.get_vip_gridView);
        shadowOf(options).populateItems();
        // Each grid cell's own button selects that option, and the buy button then acts on the
        // selected one.
        options.getChildAt(option).findViewById(R.id.pay_stype_item_button).performClick();
        vip.findViewById(R.id.get_vip_button).performClick();
    }

    /**
     * Reads an option's label, which holds its price or trial name, after laying out the grid.
     */
    private static String optionText(Activity vip, int option) {
        GridView options = vip.findViewById(R.id.get_vip_gridView);
        shadowOf(options).populateItems();
        return ((TextView) options.getChildAt(option).findViewById(R.id.pay_stype_item_button)).getText().toString();
    }

    @Test
    public void theUnpaidAnswerLeavesTheTemplateLocked() {
        Activity vip = Robolectric.buildActivity(GetVipActivity.class, vipIntent).setup().get();
        // Tries both payment methods from the popup that buying opens; neither one unlocks
        // anything here.
        for (int method = 0; method < 2; method++) {
            buy(vip, 0);
            ListView methods = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                    .findViewById(R.id.select_pay_sort_listview);
            shadowOf(methods).populateItems();
            methods.performItemClick(methods.getChildAt(method), method, 0);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The screen stays open and the all-templates flag all_key stays false.
        assertFalse(vip.isFinishing());
        assertFalse(VersionStore.getBoolean(vip, "all_key"));

        // A cancelled result leaves the maker gated: pressing make again shows the same
        // members-only dialog, which clickMake asserts.
        shadowOf(maker).receiveResult(vipIntent, Activity.RESULT_CANCELED, null);
        clickMake();
    }

    @Test
    public void couponsLowerBothPricesAndAUsedCodeIsRefused() {
        ActivityController<GetVipActivity> controller = Robolectric.buildActivity(GetVipActivity.class, vipIntent).setup();
        GetVipActivity vip = controller.get();
        vip.findViewById(R.id.get_coupon).performClick();
        Intent couponIntent = waitForStarted(vip, screen(GetUserCouponActivity.class));
        Activity coupon = Robolectric.buildActivity(GetUserCouponActivity.class, couponIntent).setup().get();

        // The two-letter code is refused without any wait; the unknown four-character code is
        // refused only after an answer arrives, hence the wait.
        redeem(coupon, "AB");
        assertEquals("无效兑换码", ShadowToast.getTextOfLatestToast());
        redeem(coupon, "ZZ99");
        waitFor("unknown code", () -> "不存在兑换码".equals(ShadowToast.getTextOfLatestToast()));
        // A valid code loads a coupon list whose row shows 5.0; tapping the row ends the coupon
        // screen with result code 1 and the coupon in the result.
        redeem(coupon, "AB12");
        ListView coupons = coupon.findViewById(R.id.convert_code_listview);
        waitFor("the coupon", () -> coupons.getAdapter() != null);
        shadowOf(coupons).populateItems();
        assertEquals("￥5.0元", ((TextView) coupons.getChildAt(0).findViewById(R.id.coupon_price)).getText().toString());
        coupons.getChildAt(0).performClick();
        assertEquals(1, shadowOf(coupon).getResultCode());

        // Handing that result to the VIP screen lowers both prices, to 15.0 for option 0 and 0.0
        // for option 1, and hides the coupon button so a second coupon cannot be added.
        shadowOf(vip).receiveResult(couponIntent, 1, shadowOf(coupon).getResultIntent());
        assertTrue(optionText(vip, 0).contains("￥15.0元"));
        assertTrue(optionText(vip, 1).contains("￥0.0元"));
        assertEquals(View.GONE, vip.findViewById(R.id.get_coupon).getVisibility());

        // The single template now costs nothing: it unlocks without paying and the code is spent.
        buy(vip, 1);
        // Confirming the free purchase stores a flag under the template's own id and returns
        // result 123, the same code the rating trial returns.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(VersionStore.getBoolean(vip, "ps-poster"));
        assertEquals(123, shadowOf(vip).getResultCode());
        // A fresh coupon screen now refuses AB12 at once, with the same toast as a malformed code.
        Activity again = Robolectric.buildActivity(GetUserCouponActivity.class, couponIntent).setup().get();
        redeem(again, "AB12");
        assertEquals("无效兑换码", ShadowToast.getTextOfLatestToast());
    }

    private static void redeem(Activity coupon, String code) {
        ((EditText) coupon.findViewById(R.id.convert_code_editText)).setText(code);
        coupon.findViewById(R.id.convert_code_button).performClick();
    }

    @Test
    public void theRatingTrialUnlocksFiveMakes() {
        ActivityController<GetVipActivity> controller = Robolectric.buildActivity(GetVipActivity.class, vipIntent).setup();
        GetVipActivity vip = controller.get();
        // Before the app is rated, option 2 offers the market-rating trial.
        assertTrue(optionText(vip, 2).contains("去市场评分"));
        buy(vip, 2);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        // Back from the market, the screen waits 20 to 34 seconds before granting the trial.
        controller.pause().resume();
        // 35 seconds of looper time covers the longest wait, after which the trial toast shows and
        // the screen returns 123.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        assertEquals("免费试用", ShadowToast.getTextOfLatestToast());
        assertEquals(123, shadowOf(vip).getResultCode());

        // Feeding 123 to the maker brings up a dialog; confirming it grants five trial makes and
        // marks the app as rated.
        shadowOf(maker).receiveResult(vipIntent, 123, shadowOf(vip).getResultIntent());
        positive(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(5, AppConfig.unusedFlag);
        assertTrue(AppConfig.isRated(maker));
        // Make now passes the VIP gate and asks for the plugin download instead.
        maker.findViewById(R.id.makeTextureButton).performClick();
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("需要下载插件"));
    }

    @Test
    public void threeSharesGrantTheShareTrial() {
        // Marking the app rated turns option 2 into the share-app trial.
        AppConfig.saveRating(maker, true);
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(maker.getPackageManager()).installPackage(weixin);
        GetVipActivity vip = Robolectric.buildActivity(GetVipActivity.class, vipIntent).setup().get();
        assertTrue(optionText(vip, 2).contains("分享应用"));
        buy(vip, 2);
        positive(ShadowAlertDialog.getLatestAlertDialog());

        // Even with the package installed, this first share ends with the not-installed toast.
        shareOnBoard();
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());
        // After answerSharedNext(3) the board taps below complete. The first two each leave a
        // dialog whose positive button leads back to the board, and the third finishes the screen
        // with a tryout result and the shareFriend flag set.
        ShareAction.answerSharedNext(3);
        buy(vip, 2);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        shareOnBoard();
        positive(ShadowAlertDialog.getLatestAlertDialog());
        shareOnBoard();
        assertFalse(vip.isFinishing());
        positive(ShadowAlertDialog.getLatestAlertDialog());
        shareOnBoard();
        assertTrue(vip.isFinishing());
        assertTrue(shadowOf(vip).getResultIntent().getBooleanExtra("tryout", false));
        assertTrue(VersionStore.getBoolean(vip, "shareFriend"));
    }

    /**
     * Idles so the share dialog is shown, taps the first platform on its grid, then idles again so
     * the outcome of the share is posted.
     */
    private static void shareOnBoard() {
        shadowOf(Looper.getMainLooper()).idle();
        GridView board = ShadowDialog.getLatestDialog().findViewById(R.id.share_layout_view_root_content_gridView);
        board.getChildAt(0).findViewById(R.id.share_layout_view_menu_item_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
