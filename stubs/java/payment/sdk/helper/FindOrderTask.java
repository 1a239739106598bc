// Stand-in for the pay SDK's order recovery. The vendor's find-order server is not here: the search
// always ends not found. The callback may be set after start(); it is read when the answer comes.
package payment.sdk.helper;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import payment.alipay.config.AliPayConfig;
import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;
import payment.sdk.callback.FindOrderCallback;

public class FindOrderTask {

    private FindOrderCallback callback;

    public FindOrderTask(Activity activity, String goodsName, WxPayConfig wxConfig, AliPayConfig aliConfig, QqPayConfig qqConfig) {
    }

    public void setCallback(FindOrderCallback callback) {
        this.callback = callback;
    }

    public void start() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onFailed();
                }
            }
        });
    }
}
