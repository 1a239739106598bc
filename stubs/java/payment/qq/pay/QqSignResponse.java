// Stand-in for the pay SDK's reply of the vendor's QQ wallet sign server, read like the WeChat one.
package payment.qq.pay;

import payment.base.wx.WxSignResponse;

public class QqSignResponse extends WxSignResponse {

    public static QqSignResponse parse(String body) {
        return read(new QqSignResponse(), body);
    }
}
