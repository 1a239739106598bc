/*
 * Sends usage and payment events to the Umeng analytics SDK, each as an event name plus a
 * key=value text joined with '&'. Every event text ends with a channel pair read from the manifest
 * meta-data, and the pay-result events also add the current time. A few events are dropped in
 * debuggable builds. loadDeviceId keeps a random id in a file on external storage, so it stays the
 * same across calls and launches.
 */
package com.aldenex.share;

import android.content.Context;
import android.os.Environment;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class Analytics {

	public static void initUmeng(Context context, String key, String channel) {
		UMConfigure.init(context, key, channel, 1, "");
	}

	public static void setNormalScenario(Context context) {
		MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
	}

	/**
	 * Skipped in debuggable builds; trackInitFailure below has no such check, so failures are sent
	 * from every build.
	 */
	public static void trackInitSuccess(Context context, String originView) {
        if (CommonUtils.isDebuggable(context)) {
            return;
        }
        
		MobclickAgent.onEvent(context, "init_success", "originView="+originView+getChannelParam(context));
	}

	public static void trackInitFailure(Context context, String originView) {
		MobclickAgent.onEvent(context, "init_failure", "originView="+originView+getChannelParam(context));
	}

	public static void trackFreeDesign(Context context, String type, String makeType, float price) {
        if (CommonUtils.isDebuggable(context)) {
            return;
        }
		// Example: type "poster", makeType "auto" and price 9.9 give
		// "type=poster&makeType=auto&price=9.9&channel=" followed by the manifest value.
		MobclickAgent.onEvent(context, "free_design", "type="+type+"&makeType="+makeType+"&price="+price+getChannelParam(context));
	}

	public static void trackSaveDesign(Context context, String savePath) {
		MobclickAgent.onEvent(context, "saveDesign", "savePath="+savePath+getChannelParam(context));
	}

	/**
	 * The four pay-result events share this layout: the text starts with a leading '&', and the
	 * time is the device's local time at the call.
	 */
	public static void trackWeixinPaySuccess(Context context, float price, String describe) {
		MobclickAgent.onEvent(context, "weixin_pay_success", "&price="+price
				+"&describe="+describe+getChannelParam(context)
				+"&time="+CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	public static void trackWeixinPayFailure(Context context, float price, String describe) {
		MobclickAgent.onEvent(context, "weixin_pay_failure", "&price="+price
				+"&describe="+describe+getChannelParam(context)
				+"&time="+CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	public static void trackPayDesign(Context context, String type, String makeType) {
        if (CommonUtils.isDebuggable(context)) {
            return;
        }
		MobclickAgent.onEvent(context, "pay_design", "type="+type+"&makeType="+makeType+getChannelParam(context));
	}

	public static void trackAliPaySuccess(Context context, float price, String describe) {
		MobclickAgent.onEvent(context, "ali_pay_success", "&price="+price
				+"&describe="+describe+getChannelParam(context)
				+"&time="+CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	public static void trackAliPayFailure(Context context, float price, String describe) {
		MobclickAgent.onEvent(context, "ali_pay_failure", "&price="+price
				+"&describe="+describe+getChannelParam(context)
				+"&time="+CommonUtils.formatNow("yyyy-MM-dd HH:mm:ss"));
	}

	public static void trackConvertCode(Context context, String convertCode, float price) {
		MobclickAgent.onEvent(context, "convertCode", "convertCode="+convertCode
				+"&price="+price+getChannelParam(context));
	}

	private static String getChannelParam(Context context) {
		// If the manifest has no UMENG_CHANNEL entry, Bundle.getString yields null and the pair
		// reads "&channel=null".
		return "&channel="+CommonUtils.getMetaData(context, "UMENG_CHANNEL");
	}

	public static void trackTryout(Context context, String type, String originFrom) {
		// The device id leads the text with no key name, ahead of the type and origin pairs.
		MobclickAgent.onEvent(context, "tryout", loadDeviceId()+"&type=" + type+"&origin="+originFrom+getChannelParam(context));
	}

    public static String loadDeviceId() {
        String devicePath = Environment.getExternalStorageDirectory()+"/DemoVendorApps/conf/device.cf";

        String deviceId = CommonUtils.readFile(devicePath);
        // A missing or unreadable file reads as "", so it takes this branch too; the new
        // 16-character id is written back so later calls reuse it instead of making another.
        if (deviceId.length() < 10) {
            deviceId = CommonUtils.randomString(16);
            CommonUtils.writeFile(devicePath, deviceId);
        }

        return deviceId;
    }

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}
}
