// Stand-in for the pay SDK's pay helpers (payment.base.util and sdk.lib.utils PayUtils made one class):
// the pending-order file, app checks, signed sign-server params, and the QQ chat with customer service.
package payment.base.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.widget.Toast;

import org.json.JSONObject;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.TreeMap;

import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;

public class PayUtils {

    public static File getOrderFile(Context context) {
        return new File(context.getFilesDir(), "pay_order");
    }

    public static String getOrderPath(Context context) {
        return getOrderFile(context).getAbsolutePath();
    }

    public static String encodeOrder(String outTradeNo) {
        return Base64.encodeToString(outTradeNo.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decodeOrder(String encoded) {
        if (encoded == null) {
            return null;
        }
        return new String(Base64.decode(encoded, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    public static void resetPayState(Context context) {
        getOrderFile(context).delete();
    }

    public static boolean isAliPayInstalled(Context context) {
        return isInstalled(context, "com.eg.android.AlipayGphone");
    }

    public static boolean isWxInstalled(Context context) {
        return isInstalled(context, "com.tencent.mm");
    }

    private static boolean isInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static String buildWxParams(WxPayConfig config, String signKey) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appid", config.appId);
        params.put("body", config.goodsName);
        params.put("out_trade_no", config.outTradeNo);
        params.put("total_fee", String.valueOf(config.price));
        return signed(params, signKey);
    }

    public static String buildQqParams(QqPayConfig config, String signKey) {
        TreeMap<String, String> params = new TreeMap<>();
        params.put("appId", config.appId);
        params.put("body", config.goodsName);
        params.put("outTradeNo", config.outTradeNo);
        params.put("totalFee", String.valueOf(config.price));
        return signed(params, signKey);
    }

    /** The params as JSON plus "sign": MD5 of "k=v&...&key=signKey" over the sorted params. */
    private static String signed(TreeMap<String, String> params, String signKey) {
        StringBuilder text = new StringBuilder();
        for (String key : params.keySet()) {
            text.append(key).append('=').append(params.get(key)).append('&');
        }
        text.append("key=").append(signKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            JSONObject json = new JSONObject(params);
            json.put("sign", String.format("%032x", new BigInteger(1, digest)));
            return json.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void openQqChat(Context context, String qq) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=" + qq));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(context, "未安装QQ", Toast.LENGTH_SHORT).show();
        }
    }
}
