/*
 * Shows an input dialog, and checkCode then posts the trimmed code on a background thread while a
 * progress dialog covers the screen. The reply is parsed on that thread. Only the UI-thread step
 * dismisses the progress dialog and either calls the callback or shows the refusal toast.
 */
package com.yx.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.widget.EditText;

import org.json.JSONObject;

import payment.base.util.HttpUtils;
import payment.base.wx.WxPayConfig;
import payment.sdk.callback.ConvertCallback;
import payment.sdk.helper.ToastUtils;

/**
 * Redeem codes: asks for a code, has the redeem server (WxPayConfig.convertUrl) check it for the
 * product's batch, and hands the amount it covers and the order number to the callback on the UI
 * thread. The server answers JSON {"code":0,"money":..,"number":".."}; anything else is refused.
 */
public class ConvertUtils {

    public static void showConvertDialog(final Activity activity, final String convertId, final ConvertCallback callback) {
        final EditText input = new EditText(activity);
        input.setHint("请输入兑换码");
        new AlertDialog.Builder(activity).setTitle("兑换码").setView(input)
                .setPositiveButton("兑换", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String code = input.getText().toString().trim();
                        // An empty or all-blank entry stops here with a hint, and no request is
                        // sent.
                        if (code.length() == 0) {
                            ToastUtils.show(activity, "请输入兑换码");
                            return;
                        }
                        checkCode(activity, convertId, code, callback);
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static void checkCode(final Activity activity, final String convertId, final String code, final ConvertCallback callback) {
        final ProgressDialog progress = ProgressDialog.show(activity, "", "正在兑换...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Both values are URL-encoded so a code holding & or = cannot split the form: A&B
                // is sent as A%26B.
                String result = HttpUtils.post(WxPayConfig.convertUrl, "convertId=" + Uri.encode(convertId) + "&code=" + Uri.encode(code));
                float money = 0;
                String number = null;
                try {
                    JSONObject json = new JSONObject(result);
                    // A missing or non-numeric code reads as -1, so only an explicit 0 is
                    // accepted.
                    if (json.optInt("code", -1) == 0) {
                        money = (float) json.getDouble("money");
                        number = json.getString("number");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final float fMoney = money;
                final String fNumber = number;
                // The progress dialog, toast and callback are only touched on the UI thread.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progress.dismiss();
                        // Both must hold: a reply with code 0 but money 0 is refused like any
                        // other.
                        if (fNumber != null && fMoney > 0) {
                            callback.onConverted(fMoney, fNumber);
                        } else {
                            ToastUtils.show(activity, "兑换码无效");
                        }
                    }
                });
            }
        }).start();
    }
}
