// Stand-in for the pay SDK's app settings (payment.base.wx.AppConfig, sdk.wx.auth.AppConfig and
// sdk.pay.common.AppConfig made one class). The ids are placeholders: a real build puts the ids WeChat
// issued here. The pay screen listens on payAction, and the WeChat pay callback sends with appId as its
// action, so both are the same value. The sign-in screen is started with appSecret as its "secret": the
// WeChat callback hands the sign-in code on under "wx_login_" + appSecret.
package payment.base.wx;

public class AppConfig {

    public static boolean debugMode;

    private static final AppConfig INSTANCE = new AppConfig();

    public String appId = "wx0a1b2c3d4e5f6a7b";
    public String appSecret = "wx-app-secret";
    public String payAction = appId;
    public String signKey = "wx-sign-key";
    public String serviceQq = "800000000";

    public static AppConfig get() {
        return INSTANCE;
    }

    public static AppConfig getInstance() {
        return INSTANCE;
    }
}
