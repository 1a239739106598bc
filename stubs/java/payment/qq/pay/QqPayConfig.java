// Stand-in for the pay SDK's QQ order settings (payment.qq.pay.QqPayConfig and sdk.qq.auth.QqPayConfig
// made one class). signUrl is a setting, empty until pointed at a server.
package payment.qq.pay;

import android.content.Context;

import java.io.Serializable;

import payment.base.wx.WxPayConfig;

public class QqPayConfig implements Serializable {

    public static String signUrl;

    public String appId;
    public String callbackId;
    public String goodsName;
    public float price;
    public String outTradeNo;

    public static QqPayConfig create(Context context, String goodsName, float price) {
        QqPayConfig config = new QqPayConfig();
        config.appId = QqAppConfig.get().appId;
        config.callbackId = QqAppConfig.get().appId;
        config.goodsName = goodsName;
        config.price = price;
        config.outTradeNo = WxPayConfig.newTradeNo();
        return config;
    }
}
