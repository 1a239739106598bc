// Stands in for iAppPay's IAppPay. No cashier is here, so startPay writes the order to the log (tag "IAppPay")
// and answers unpaid (cancelled). Only a test's own call to answerPaidNext makes payments report paid.
package com.iapppay.sdk.main;

import android.app.Activity;
import android.util.Log;

import com.iapppay.interfaces.callback.IPayResultCallback;

public class IAppPay {
    private static final int PAY_SUCCESS = 0;
    private static final int PAY_CANCEL = 4;
    private static int paidAnswers;

    /**
     * Empty in this stub; iAppPay's own init sets up the SDK that startPay's cashier then uses.
     */
    public static void init(Activity activity, int screenType, String appId, String acid) {
    }

    /** For tests only: the next {@code count} payments report paid. */
    public static void answerPaidNext(int count) {
        paidAnswers = count;
    }

    public static void startPay(Activity activity, String transData, IPayResultCallback callback) {
        Log.i("IAppPay", transData);
        if (paidAnswers > 0) {
            paidAnswers--;
            callback.onPayResult(PAY_SUCCESS, transData, "支付成功");
        } else {
            callback.onPayResult(PAY_CANCEL, null, "支付取消");
        }
    }
}
