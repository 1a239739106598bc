/*
 * Turns a settings string of "tag=value#@#" pairs into a cached AppInfo, supplies built-in
 * defaults when none has been parsed, and runs the startup dialogs from those settings. setAppInfo
 * parses the string and replaces the cached instance. getAppInfo returns that cached instance, or
 * a fresh default one. updateApp is the entry point: with parsed settings it checks the signature
 * first and stops on a mismatch, then shows any notice, then offers an update. With null settings
 * it ends the process after five seconds. Dialog buttons close the calling activity when isEnforce
 * is set.
 */
package com.aldenex.smartps.javabeans;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;

import com.renbera.libs.SignatureUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.BrowserUtils;
import com.aldenex.smartps.activitys.WebViewActivity;
import com.aldenex.smartps.util.AppConfig;

/**
 * 用于检查和获取应用更新
 */
public class AppInfo {
    /**
     * Terminator after every value: in "versionCode=12#@#", getItem(input, "versionCode") captures
     * "12".
     */
    public static final String REGEX = "#@#";

    /**
     * Public settings fields, filled either by innerAppInfo from the settings string or by the
     * defaults in getAppInfo.
     */
    public int updateIndex, versionCode, appVersionNumber, signatureVersion, freeFrontCount;
    public boolean isEnforce, isSetCookies, isFree, isCleanTryout,
        isTryout, isReserve, isSkillEnable;
    public float multiple, totalPrice;
    public String updateMessage, updateUrl, sign, signMessage, noticeMessage, noticeUrl, appid, serviceQQ, wxNumber;

    /**
     * Cached instance. It is written only by setAppInfo, and getAppInfo returns it once it is set.
     */
    private static AppInfo appInfo;

    /**
     * The lazy group captures the shortest text between "tag=" and the next separator, so each
     * value ends at its own "#@#".
     */
    private static String getItem(String input, String tag) {
        return RandomUtils.getMatch(input, tag + "=(.*?)" + REGEX, 1);
    }

    /**
     * Input counts as settings only if it contains all three marker words; otherwise null is
     * returned and the cache is left as it was. The cache is assigned before the other fields are
     * parsed, because innerAppInfo writes into the static instance.
     */
    public static AppInfo setAppInfo(Activity activity, String input) {
        if (input.contains("enforce") && input.contains("isSetCookies") && input.contains("updateUrl")) {
            appInfo = new AppInfo();
            String positive = getItem(input, "updateIndex");
            appInfo.updateIndex = Integer.parseInt(positive);

            innerAppInfo(activity, input);
            return appInfo;
        }
        return null;
    }

    /**
     * Must run after setAppInfo has assigned the static instance. Numeric flags are true only for
     * the value 1, and "///" in message texts becomes a line break.
     */
    private static void innerAppInfo(Activity activity, String input) {
        String positive;
        positive = getItem(input, "enforce");
        appInfo.isEnforce = Integer.parseInt(positive) == 1;

        // 版本检查参数
        positive = getItem(input, "versionCode");
        appInfo.versionCode = Integer.parseInt(positive);

        positive = getItem(input, "appVersionNumber");
        appInfo.appVersionNumber = Integer.parseInt(positive);

        positive = getItem(input, "updateMessage");
        appInfo.updateMessage = positive.replace("///", "\n");
        appInfo.updateUrl = getItem(input, "updateUrl");

        // 其他参数
        positive = getItem(input, "isSetCookies");
        appInfo.isSetCookies = Integer.parseInt(positive) == 1;

        positive = getItem(input, "signatureVersion");
        appInfo.signatureVersion = Integer.parseInt(positive);

        // 是否免费制作
        positive = getItem(input, "isFree");
        int freeFlag = Integer.parseInt(positive);
        // The channel name from the manifest meta-data is itself used as a tag, so the string can
        // carry a per-channel free flag such as "chan=1#@#".
        String key = RandomUtils.getMetaData(activity, "UMENG_CHANNEL");
        String isFree = getItem(input, key);
        int _free = 0;
        // A missing or empty channel value counts as 0.
        if (isFree.length() > 0) {
            _free = Integer.parseInt(isFree);
        }
        // A trusted channel is never free. Otherwise either flag being 1 is enough: isFree=0 with
        // a channel value of 1 gives true.
        appInfo.isFree = !AppConfig.isTrustedChannel(activity) &&
            (freeFlag == 1 || _free == 1);
        LogUtils.log(key + "-->isFree = " + appInfo.isFree + "-->signatureVersion = "
            + appInfo.signatureVersion);

        positive = getItem(input, "freeFrontCount");
        appInfo.freeFrontCount = Integer.parseInt(positive);

        // 是否清除试用子项
        positive = getItem(input, "isCleanTryout");
        appInfo.isCleanTryout = Integer.parseInt(positive) == 1;

        // 是否提供试用
        positive = getItem(input, "isTryout");
        appInfo.isTryout = Integer.parseInt(positive) == 1;

        positive = getItem(input, "isReserve");
        appInfo.isReserve = Integer.parseInt(positive) == 1;

        positive = getItem(input, "isSkillEnable");
        appInfo.isSkillEnable = Integer.parseInt(positive) == 1;

        positive = getItem(input, "multiple");
        appInfo.multiple = Float.parseFloat(positive);

        positive = getItem(input, "totalPrice");
        appInfo.totalPrice = Float.parseFloat(positive);

        appInfo.sign = getItem(input, "sign");
        appInfo.signMessage = getItem(input, "signMessage").replace("///", "\n");

        appInfo.noticeMessage = getItem(input, "noticeMessage").replace("///", "\n");
        appInfo.noticeUrl = getItem(input, "noticeUrl");

        appInfo.appid = getItem(input, "appid");

        positive = getItem(input, "payType");
        appInfo.payType = Integer.parseInt(positive);

        appInfo.serviceQQ = getItem(input, "serviceQQ");
        appInfo.wxNumber = getItem(input, "wxNumber");
    }

    /**
     * Defaults apply only while setAppInfo has not succeeded. They are built fresh on every call
     * and never stored, so changes to the returned object do not persist.
     */
    public static AppInfo getAppInfo() {
        if (appInfo != null) return appInfo;
        // 默认配置不写入缓存
        AppInfo appInfo = new AppInfo();
        appInfo.updateIndex = -1;
        appInfo.isEnforce = true;
        appInfo.versionCode = 1;
        appInfo.appVersionNumber = 1;
        appInfo.updateMessage = "";
        appInfo.updateUrl = "";
        appInfo.isSetCookies = true;
        appInfo.signatureVersion = 1;
        appInfo.isFree = false;
        appInfo.freeFrontCount = 3;
        appInfo.isCleanTryout = false;
        appInfo.isTryout = false;
        appInfo.isReserve = false;
        appInfo.isSkillEnable = false;
        appInfo.multiple = 2f;
        appInfo.totalPrice = 20f;

        // 签名检查
        String str = "EBEDHEHFEIEEELEKEKHEHDHEEFEBELEKEHHHEEEEHDEKEIHDEEHFHCHEHHEEHCHC";
        String key = "BAFECDHIKLMNOQTY";
        appInfo.sign = RandomUtils.decrypt(str, key);
        appInfo.signMessage = "error.";

        // 公告内容
        appInfo.noticeMessage = "";
        appInfo.noticeUrl = "";

        // 其他参数
        appInfo.appid = "YOUR_APP_ID";
        appInfo.payType = 3;
        appInfo.serviceQQ = "123456789";
        appInfo.wxNumber = "example_wx";
        return appInfo;
    }

    /**
     * Filled from the "payType" tag by innerAppInfo, or set to 3 by the defaults.
     */
    public int payType;

    public static void finish(Activity activity) {
        activity.finish();
    }

    /**
     * Both buttons close the activity when isEnforce is set. The update button opens updateUrl in
     * a browser first.
     */
    private static void showUpdate(final Activity activity, final AppInfo appInfo) {
        AlertDialog.Builder builder = RandomUtils.createDialog(activity, "更新提示", appInfo.updateMessage,
            "更新", (dialog, which) -> {
                BrowserUtils.openUrl(activity, appInfo.updateUrl);
                if (appInfo.isEnforce) finish(activity);
            }, "取消", (dialog, which) -> {
                if (appInfo.isEnforce) finish(activity);
            });
        builder.show();
    }

    /**
     * The installed versionCode is compared first, and a match there returns early, so at most one
     * update dialog appears. Example: server 5 against installed 4 shows the dialog. Server 5
     * against installed 5 falls through, and then appVersionNumber 3 against meta-data 2 shows it.
     */
    public static void checkUpdate(Activity activity, AppInfo appInfo) {
        int nVersionCode = RandomUtils.getVersionCode(activity, activity.getPackageName());
        if (appInfo.versionCode > nVersionCode) {
            showUpdate(activity, appInfo);
            return;
        }
        int nAppVersionNumber = RandomUtils.getMetaDataInt(activity, "APP_VERSION_NUMBER");
        if (appInfo.appVersionNumber > nAppVersionNumber) {
            showUpdate(activity, appInfo);
        }
    }

    /**
     * Does nothing when the notice is empty. An http notice URL adds a button that opens
     * WebViewActivity with the "url" extra; any other URL gives a plain OK button.
     */
    public static void showMessage(final Activity activity, final AppInfo appInfo) {
        if (appInfo.noticeMessage == null || appInfo.noticeMessage.length() <= 0) return;
        AlertDialog.Builder builder = RandomUtils.createDialog(activity, "通知", appInfo.noticeMessage,
            null, null, null, null);
        if (appInfo.noticeUrl.startsWith("http")) {
            builder.setPositiveButton("查看详细", (dialog, which) -> {
                Intent intent = new Intent();
                intent.putExtra("url", appInfo.noticeUrl);
                intent.setClass(activity, WebViewActivity.class);
                activity.startActivity(intent);
                if (appInfo.isEnforce) {
                    activity.finish();
                }
            });
            builder.setNegativeButton("取消", (dialog, which) -> {
                if (appInfo.isEnforce) {
                    activity.finish();
                }
            });
        } else {
            builder.setPositiveButton("确定", null);
        }
        builder.show();
    }

    /**
     * Compares against the cached server signature if settings were parsed, otherwise against the
     * default one.
     */
    public static boolean isCorrectApp(Context context) {
        String str = SignatureUtils.getSignature(context);
        return getAppInfo().sign.equals(str);
    }

    /**
     * The check runs only when both sign and signMessage are non-empty, so settings with either
     * left empty skip it. On a mismatch the dialog button opens updateUrl and closes the activity,
     * and false tells updateApp to stop.
     */
    public static boolean checkAppSign(Activity activity, AppInfo appInfo) {
        String str = SignatureUtils.getSignature(activity);
        if (appInfo.signMessage.length() > 0 && appInfo.sign.length() > 0) {
            if (!appInfo.sign.equals(str)) {
                RandomUtils.createDialog(activity, "提示", appInfo.signMessage, "确定",
                    (DialogInterface.OnClickListener) (dialog, which) -> {
                        BrowserUtils.openUrl(activity, appInfo.updateUrl);
                        finish(activity);
                    }, null, null).show();
                return false;
            }
        }
        return true;
    }

    /**
     * Order matters: signature, then notice, then update. A failed signature check shows neither
     * of the other two dialogs.
     */
    public static void updateApp(final Activity activity, final AppInfo newInfo) {
        if (newInfo != null) {
            if (!checkAppSign(activity, newInfo)) return;
            showMessage(activity, newInfo);
            checkUpdate(activity, newInfo);
        } else {
            // With no settings, a background thread waits 5000 ms, then ends this app's own
            // process from the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RandomUtils.sleep(5000);
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Process.killProcess(Process.myPid());
                        }
                    });
                }
            }).start();
        }
    }

    @Override
    public String toString() {
        // Multi-line dump of every settings field, for logging.
        return "AppInfo{" +
            "updateIndex=" + updateIndex +
            ",\n isEnforce=" + isEnforce +
            ",\n versionCode=" + versionCode +
            ",\n appVersionNumber=" + appVersionNumber +
            ",\n updateMessage='" + updateMessage + '\'' +
            ",\n updateUrl='" + updateUrl + '\'' +
            ",\n isSetCookies=" + isSetCookies +
            ",\n signatureVersion=" + signatureVersion +
            ",\n isFree=" + isFree +
            ",\n freeFrontCount=" + freeFrontCount +
            ",\n isCleanTryout=" + isCleanTryout +
            ",\n isTryout=" + isTryout +
            ",\n isReserve=" + isReserve +
            ",\n isSkillEnable=" + isSkillEnable +
            ",\n multiple=" + multiple +
            ",\n totalPrice=" + totalPrice +
            ",\n sign='" + sign + '\'' +
            ",\n signMessage='" + signMessage + '\'' +
            ",\n noticeMessage='" + noticeMessage + '\'' +
            ",\n noticeUrl='" + noticeUrl + '\'' +
            ",\n appid='" + appid + '\'' +
            ",\n payType=" + payType +
            ",\n serviceQQ='" + serviceQQ + '\'' +
            ",\n wxNumber='" + wxNumber + '\'' +
            '}';
    }
}
