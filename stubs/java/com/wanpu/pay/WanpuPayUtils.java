// Stands in for Wanpu's WanpuPayUtils. No payment service is here, so pay writes the request to the log
// (tag "WanpuPayUtils") and answers unpaid with nothing paid. Only a test's own call to answerPaidNext makes
// payments report paid.
package com.wanpu.pay;

import android.app.Activity;
import android.util.Log;

public class WanpuPayUtils {
    public interface WanpuPayResult {
        void payFinish(boolean isSuccess, float hasPay);
    }

    private static int paidAnswers;

    public static void initPay(Activity activity, String appId, String channel) {
    }

    public static void destroy(Activity activity) {
    }

    /** For tests only: the next {@code count} payments report paid. */
    public static void answerPaidNext(int count) {
        paidAnswers = count;
    }

    public static void pay(Activity activity, float price, String desc, WanpuPayResult result) {
        Log.i("WanpuPayUtils", desc + " " + price);
        boolean paid = paidAnswers > 0;
        if (paid) {
            paidAnswers--;
        }
        result.payFinish(paid, paid ? price : 0f);
    }
}
