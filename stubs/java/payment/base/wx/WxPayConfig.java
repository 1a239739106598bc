// Stand-in for the pay SDK's WeChat order settings (payment.base.wx.WxPayConfig and
// sdk.wx.auth.WxPayConfig made one class). The server addresses are settings: they are empty until the
// host (or a test) points them at a server.
package payment.base.wx;

import android.content.Context;

import java.io.Serializable;
import java.util.Random;

public class WxPayConfig implements Serializable {

    public static String signUrl;
    public static String helpUrl;
    public static String convertUrl;
    public static String convertHelpUrl;
    public static String complaintUrl;
    public static String accessTokenUrl;
    public static String userInfoUrl;

    public String appId;
    public String goodsName;
    public float price;
    public String outTradeNo;
    public String serviceQq;

    public static WxPayConfig create(Context context, String goodsName, float price) {
        WxPayConfig config = new WxPayConfig();
        config.appId = AppConfig.get().appId;
        config.serviceQq = AppConfig.get().serviceQq;
        config.goodsName = goodsName;
        config.price = price;
        config.outTradeNo = newTradeNo();
        return config;
    }

    /** A new merchant order number: time plus four random digits. */
    public static String newTradeNo() {
        return System.currentTimeMillis() + String.valueOf(1000 + new Random().nextInt(9000));
    }
}
