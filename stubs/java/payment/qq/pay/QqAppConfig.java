// Stand-in for the pay SDK's QQ settings (payment.qq.pay.QqAppConfig and sdk.qq.auth.QqAppConfig made
// one class). Placeholder ids; the pay screen listens on payAction and the QQ wallet callback sends with
// appId as its action, so both are the same value. The callback scheme is "qwallet" + appId.
package payment.qq.pay;

public class QqAppConfig {

    private static final QqAppConfig INSTANCE = new QqAppConfig();

    public String appId = "1100000001";
    public String appKey = "qq-app-key";
    public String payAction = appId;
    public String signKey = "qq-sign-key";

    public static QqAppConfig get() {
        return INSTANCE;
    }

    public static QqAppConfig getInstance() {
        return INSTANCE;
    }
}
