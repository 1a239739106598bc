// Stand-in for the pay SDK's order-query answer: the order asked about.
package payment.sdk.callback;

public class QueryResult {

    public final String outTradeNo;

    public QueryResult(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }
}
