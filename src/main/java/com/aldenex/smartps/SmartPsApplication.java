/*
 * Process start-up that runs once before any activity, in a fixed order: analytics, share platform
 * keys, then fonts.
 */
package com.aldenex.smartps;

import android.app.Application;

import com.aldenex.share.Analytics;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.util.FontUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.data.DataStore;

/**
 * The app's start work: analytics and share platforms with the keys from the settings, and the
 * bundled fonts copied to the font directory.
 */
public class SmartPsApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// The app key comes from DataStore settings, while the channel is read from manifest
		// meta-data under UMENG_CHANNEL.
		Analytics.initUmeng(this, DataStore.getString(this, "umeng_appkey"), RandomUtils.getMetaData(this, "UMENG_CHANNEL"));
		ShareHelper.initPlatforms(this, DataStore.getString(this, "weixin_appid"), DataStore.getString(this, "weixin_appkey"),
				DataStore.getString(this, "qq_appid"), DataStore.getString(this, "qq_appkey"),
				DataStore.getString(this, "weibo_appkey"), DataStore.getString(this, "weibo_appsecret"), DataStore.getString(this, "weibo_callback"));
		// Runs on every start; ImageComposer looks fonts up through FontUtils.getFontPath and
		// draws with the default font when a file is missing.
		FontUtils.copyAssetFonts(this);
	}
}
