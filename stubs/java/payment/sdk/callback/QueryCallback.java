// Stand-in for the pay SDK's order-query callback (called on the UI thread).
package payment.sdk.callback;

public interface QueryCallback {
    void onResult(boolean success, QueryResult result);
}
