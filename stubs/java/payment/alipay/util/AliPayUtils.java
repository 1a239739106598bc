// Stand-in for the pay SDK's Alipay order builder: the order string handed to PayTask (unsigned; the
// vendor signs it on its server).
package payment.alipay.util;

import payment.alipay.config.AliPayConfig;

public class AliPayUtils {

    public static String buildOrderInfo(AliPayConfig config) {
        return "out_trade_no=" + config.outTradeNo + "&total_amount=" + config.price + "&subject=" + config.goodsName;
    }
}
