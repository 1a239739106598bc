// Stand-in for the pay SDK's list of pay methods: style 1 offers WeChat and Alipay, any other style also
// QQ wallet; WeChat comes first, chosen and recommended.
package payment.sdk.data;

import java.util.ArrayList;
import java.util.List;

import payment.sdk.R;
import sdk.pay.channel.PayChannel;

public class PayOption {

    public PayChannel channel;
    public int iconRes;
    public String title;
    public boolean checked;
    public boolean recommended;

    private PayOption(PayChannel channel, int iconRes, String title) {
        this.channel = channel;
        this.iconRes = iconRes;
        this.title = title;
    }

    public static List<PayOption> forStyle(int payStyle) {
        List<PayOption> options = new ArrayList<>();
        PayOption wx = new PayOption(PayChannel.wx, R.drawable.wx_paytype_weixin, PayChannel.getPayType("wx"));
        wx.checked = true;
        wx.recommended = true;
        options.add(wx);
        options.add(new PayOption(PayChannel.ali, R.drawable.wx_paytype_alipay, PayChannel.getPayType("ali")));
        if (payStyle != 1) {
            options.add(new PayOption(PayChannel.qq, R.drawable.wx_paytype_qqpay, PayChannel.getPayType("qq")));
        }
        return options;
    }
}
