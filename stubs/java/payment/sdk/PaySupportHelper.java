// Stand-in for the pay SDK's support entry (payment.sdk and sdk.pay PaySupportHelper made one class): the
// local pay records, lifting the pay restriction, and the redeem-help and complaint pages, whose addresses
// are settings in WxPayConfig.
package payment.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.List;

import payment.base.wx.WxPayConfig;
import payment.sdk.data.PayLogger;
import payment.sdk.data.PayReporter;
import payment.sdk.helper.PayRestrictionUtils;
import payment.sdk.helper.ToastUtils;

public class PaySupportHelper {

    public static List<PayReporter> queryRecords(Context context) {
        return PayLogger.load(context);
    }

    public static void removeRestriction(Activity activity) {
        PayRestrictionUtils.prefs(activity).edit().remove(PayRestrictionUtils.KEY_RESTRICTED).commit();
        ToastUtils.show(activity, "已解除支付限制");
    }

    public static void openConvertHelp(Activity activity) {
        openPage(activity, WxPayConfig.convertHelpUrl);
    }

    public static void openComplaint(Activity activity) {
        openPage(activity, WxPayConfig.complaintUrl);
    }

    private static void openPage(Activity activity, String url) {
        if (url == null) {
            ToastUtils.show(activity, "暂时无法打开");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
