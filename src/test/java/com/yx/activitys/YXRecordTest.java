/*
 * Tests the purchase-record screen under Robolectric with orders placed through YXPreviewPayTest's
 * Alipay helpers. Each test that needs a record places exactly one unpaid order first and then
 * opens the records screen. startRecords waits for the loading dialog to close before it returns,
 * so the list is filled by the time the assertions run. The row checks build the first row
 * straight from the list's adapter rather than from laid-out views.
 */
package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import payment.alipay.config.AliPayConfig;
import payment.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class YXRecordTest {

    /**
     * Uses the same setup() launch as the tests. The latest dialog right after setup is taken to
     * be the loading one.
     */
    private static YXRecordActivity startRecords() throws InterruptedException {
        YXRecordActivity activity = Robolectric.buildActivity(YXRecordActivity.class).setup().get();
        // The records are read on a worker thread after 500 ms, under a "加载中..." dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        // Each round sleeps 50 ms of real time for the worker thread and then calls
        // YXPreviewPayTest.idle(50). At most 200 rounds, about 10 s, are run. After that the
        // activity is returned even if the dialog still shows, so the caller's assertions fail
        // instead of the test hanging.
        for (int i = 0; i < 200 && loading.isShowing(); i++) {
            Thread.sleep(50);
            YXPreviewPayTest.idle(50);
        }
        return activity;
    }

    /** An Alipay order that ends unpaid; returns its order number. */
    private static String placeOrder() throws InterruptedException {
        Intent intent = YXPreviewPayTest.payIntent("会员/一个月", 12.5f);
        YXPreviewPayTest.payWithAlipay(intent);
        // The order number is read back from the same intent after payWithAlipay, so it is the
        // number the record row has to show and the clipboard has to hold.
        return ((AliPayConfig) intent.getSerializableExtra("aliConfig")).outTradeNo;
    }

    private static View firstRow(YXRecordActivity activity) {
        ListView list = activity.findViewById(R.id.wx_record_listView);
        // Exactly one record is required, which holds because each test places at most one order
        // before opening the screen.
        assertEquals(1, list.getAdapter().getCount());
        // Passing a null convertView makes the adapter build a fresh row, so its text can be read
        // without laying out the ListView.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void noRecordsShowsTheEmptyView() throws Exception {
        // No order is placed, so the list has no records and the empty view must be visible.
        YXRecordActivity activity = startRecords();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.wx_not_record).getVisibility());
        // Without records the title has no count; compare "购买记录（1）" below, whose brackets are
        // full-width.
        assertEquals("购买记录", activity.getTitle().toString());
    }

    @Test
    public void leavingWhileLoadingClosesTheLoadingDialog() throws Exception {
        ActivityController<YXRecordActivity> controller = Robolectric.buildActivity(YXRecordActivity.class).setup();
        Dialog loading = ShadowDialog.getLatestDialog();
        // The activity is torn down right after setup, before the 500 ms delayed read, so destroy
        // itself must dismiss the still-showing dialog.
        controller.pause().stop().destroy();
        assertFalse(loading.isShowing());
        // Waiting 700 ms, past the 500 ms delay, and then idling lets the delayed read finish
        // against the destroyed activity within this test. Any crash from it then shows up here
        // and not in a later test.
        Thread.sleep(700);
        YXPreviewPayTest.idle(100);
    }

    @Test
    public void listsTheOrderWithItsResult() throws Exception {
        String orderNo = placeOrder();
        YXRecordActivity activity = startRecords();
        assertEquals(View.GONE, activity.findViewById(R.id.wx_not_record).getVisibility());
        // The record count is appended in full-width brackets, so one order gives "（1）".
        assertEquals("购买记录（1）", activity.getTitle().toString());
        View row = firstRow(activity);
        // The "1." prefix is the row's position counted from one, and only the part of "会员/一个月"
        // before the slash is shown.
        assertEquals("1.会员", ((TextView) row.findViewById(R.id.wx_record_item_title)).getText().toString());
        String description = ((TextView) row.findViewById(R.id.wx_record_item_description)).getText().toString();
        // 12.5f is expected as "￥12.5", with no padding to two decimals. The whole description is
        // the failure message, so a mismatch prints the full text.
        assertTrue(description, description.contains("支付金额：￥12.5"));
        assertTrue(description, description.contains("商户单号：" + orderNo));
        // The order from placeOrder never gets paid, so its status is expected to read 支付失败.
        assertTrue(description, description.contains("订单状态：支付失败"));
        assertTrue(description, description.contains("支付方式：支付宝"));
    }

    @Test
    public void copyPutsTheOrderNumberOnTheClipboard() throws Exception {
        String orderNo = placeOrder();
        YXRecordActivity activity = startRecords();
        // The click goes to the copy button of the adapter-built row, so the listener must be set
        // inside getView and not through the ListView.
        firstRow(activity).findViewById(R.id.wx_record_item_copy_button).performClick();
        // The application's clipboard service is read, so the copy must reach the shared clipboard
        // and not one held by the activity.
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(orderNo, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
