// Stand-in for the pay SDK's redeem-code callback (called on the UI thread).
package payment.sdk.callback;

public interface ConvertCallback {
    void onConverted(float money, String number);
}
