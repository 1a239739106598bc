/*
 * Starts an in-app payment through the IAppPay SDK and hands the outcome back through PayCallback.
 * initPay gives the SDK the platform id and private key. startPay takes the same pair, names the
 * buyer by a device id, builds the order text and opens the SDK's payment screen. The SDK's result
 * code is turned into a boolean for the caller.
 */
package com.aldenex.pay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.iapppay.interfaces.callback.IPayResultCallback;
import com.iapppay.sdk.main.IAppPay;
import com.iapppay.sdk.main.IAppPayOrderUtils;

public class PayHelper {
    public interface PayCallback {
        /**
         * isSuccess is true only for result code 0; price is the amount the caller asked for,
         * echoed back rather than read from the SDK result.
         */
        void onPayFinished(boolean isSuccess, float price);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            try {
                return tm.getDeviceId();
            } catch (SecurityException e) {
                // Android 10+ keeps the IMEI from apps: use ANDROID_ID below
            }
        }
        // Also reached when there is no telephony service at all; a null returned by
        // tm.getDeviceId() is passed back as it is and never falls through to here.
        String android_id = Settings.Secure.getString(context.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }

    private static String buildTransData(String appId, String privateKey, String uid, String privateInfo, int waresId, float price, String cporderid, String waresName) {
        String transdata = "";
        IAppPayOrderUtils orderUtils = new IAppPayOrderUtils();
        orderUtils.setAppid(appId);
        orderUtils.setWaresid(waresId);
        orderUtils.setCporderid(cporderid);
        orderUtils.setAppuserid(uid);
        orderUtils.setPrice(price);
        orderUtils.setWaresname(waresName);
        orderUtils.setCpprivateinfo(privateInfo);
        // Every setter above feeds into this one text, which is built with the private key;
        // startPay passes it unchanged to IAppPay.startPay.
        transdata = orderUtils.getTransdata(privateKey);
        return transdata;
    }

    public static void initPay(Activity activity, String iAppPayPlateFormId, String iAppPayPrivateKey) {
        IAppPay.init(activity, 1, iAppPayPlateFormId, iAppPayPrivateKey);

    }

    public static void startPay(Activity activity, String iAppPayPlateFormId, String iAppPayPrivateKey
            , final float price, int waresId, String waresName, final PayCallback callback) {
        //记录orderId
        long orderId = System.currentTimeMillis();

        String uid = getDeviceId(activity);
        String privateInfo = "demovendor";

        // The millisecond clock value becomes the cporderid as its decimal text.
        String transData = buildTransData(iAppPayPlateFormId, iAppPayPrivateKey, uid, privateInfo, waresId, price, orderId + "", waresName);

        IAppPay.startPay(activity, transData, new IPayResultCallback() {
            @Override
            public void onPayResult(int resultCode, String signValue, String resultInfo) {
                // callback is used without a null check, so startPay needs a non-null one.
                callback.onPayFinished(resultCode == 0, price);
            }
        });

    }

}
