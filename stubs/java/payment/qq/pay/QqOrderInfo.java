// Stand-in for the pay SDK's QQ wallet order, read from the sign server's reply.
package payment.qq.pay;

import org.json.JSONObject;

public class QqOrderInfo {

    public String appId;
    public String tokenId;
    public String pubAcc;
    public String pubAccHint;
    public String nonce;
    public long timeStamp;
    public String bargainorId;
    public String sigType;
    public String sig;

    public static QqOrderInfo fromResponse(QqSignResponse response, String signKey) {
        JSONObject data = response.data;
        QqOrderInfo order = new QqOrderInfo();
        order.appId = data.optString("appId");
        order.tokenId = data.optString("tokenId");
        order.pubAcc = data.optString("pubAcc");
        order.pubAccHint = data.optString("pubAccHint");
        order.nonce = data.optString("nonce");
        order.timeStamp = data.optLong("timeStamp");
        order.bargainorId = data.optString("bargainorId");
        order.sigType = data.optString("sigType");
        order.sig = data.optString("sig");
        return order;
    }
}
