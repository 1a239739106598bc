// Stand-in for the pay SDK's find-order callback (called on the UI thread).
package payment.sdk.callback;

import sdk.pay.channel.PayChannel;

public interface FindOrderCallback {
    void onFailed();

    void onFound(String orderNo, PayChannel payType, boolean sendReport);
}
