// Stand-in for the pay SDK's order queries. The vendor's query server is not here: every order query
// answers unpaid. checkHistory looks in the local pay log for an earlier order of the product.
package payment.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import payment.alipay.config.AliPayConfig;
import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;
import payment.sdk.callback.QueryCallback;
import payment.sdk.callback.QueryResult;
import payment.sdk.data.PayLogger;
import payment.sdk.data.PayReporter;

public class PayQueryUtils {

    public static void queryWx(Activity activity, WxPayConfig config, String outTradeNo, QueryCallback callback) {
        answer(callback, false, outTradeNo);
    }

    public static void queryAli(Activity activity, AliPayConfig config, String outTradeNo, QueryCallback callback) {
        answer(callback, false, outTradeNo);
    }

    public static void queryQq(Activity activity, QqPayConfig config, String outTradeNo, QueryCallback callback) {
        answer(callback, false, outTradeNo);
    }

    public static void checkHistory(Activity activity, String productName, QueryCallback callback) {
        for (PayReporter record : PayLogger.load(activity)) {
            if (record.title.equals(productName)) {
                answer(callback, true, record.orderNo);
                return;
            }
        }
        answer(callback, false, null);
    }

    private static void answer(final QueryCallback callback, final boolean success, final String outTradeNo) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(success, new QueryResult(outTradeNo));
            }
        });
    }
}
