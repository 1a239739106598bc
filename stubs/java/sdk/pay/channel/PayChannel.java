// Stand-in for the pay SDK's pay channel (sdk.pay.channel, sdk.login.type and payment.sdk.model PayChannel
// made one enum). Records keep the channel's name().
package sdk.pay.channel;

public enum PayChannel {
    wx, ali, qq, convert;

    public static String getPayType(String payType) {
        PayChannel channel = toPayType(payType);
        if (channel == wx) {
            return "微信支付";
        } else if (channel == ali) {
            return "支付宝";
        } else if (channel == qq) {
            return "QQ钱包";
        } else if (channel == convert) {
            return "兑换码";
        }
        return payType;
    }

    /** The channel of a stored name, or null for any other name. */
    public static PayChannel toPayType(String payType) {
        for (PayChannel channel : values()) {
            if (channel.name().equals(payType)) {
                return channel;
            }
        }
        return null;
    }
}
