// Stands in for iAppPay's IPayResultCallback: the cashier's answer; resultCode 0 means paid.
package com.iapppay.interfaces.callback;

public interface IPayResultCallback {
    void onPayResult(int resultCode, String signValue, String resultInfo);
}
