// Stand-in for the pay SDK's Alipay order settings. convertId names the redeem-code batch of the product.
package payment.alipay.config;

import android.content.Context;

import java.io.Serializable;

import payment.base.wx.WxPayConfig;

public class AliPayConfig implements Serializable {

    public String goodsName;
    public float price;
    public String outTradeNo;
    public String convertId;

    public static AliPayConfig create(Context context, String goodsName, float price) {
        AliPayConfig config = new AliPayConfig();
        config.goodsName = goodsName;
        config.price = price;
        config.outTradeNo = WxPayConfig.newTradeNo();
        config.convertId = goodsName;
        return config;
    }
}
