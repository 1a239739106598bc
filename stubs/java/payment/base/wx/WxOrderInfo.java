// Stand-in for the pay SDK's WeChat prepay order, read from the sign server's reply.
package payment.base.wx;

import org.json.JSONObject;

public class WxOrderInfo {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;

    public static WxOrderInfo fromResponse(WxSignResponse response, String signKey) {
        JSONObject data = response.data;
        WxOrderInfo order = new WxOrderInfo();
        order.appId = data.optString("appid");
        order.partnerId = data.optString("partnerid");
        order.prepayId = data.optString("prepayid");
        order.packageValue = data.optString("package");
        order.nonceStr = data.optString("noncestr");
        order.timeStamp = data.optString("timestamp");
        order.sign = data.optString("sign");
        return order;
    }
}
