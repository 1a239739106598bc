/*
 * Runs ConfigHelper and DataStore against a local content server that the rule starts for each
 * test. Startup config is fetched by key and validated, served from the cache while a saved entry
 * is live, and rejected when its fields are missing. Settings are read from the file unless the
 * server.url property overrides the host. Stopping the server shows which answers come from the
 * cache alone.
 */
package com.renbera.libs.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renbera.libs.net.HttpUtils;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ContentServerRule;

/** The startup config, its cache and the settings, against the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryConfigHelperTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void configComesFromTheServerWithTabsAndTheUnsignedBuildsSignature() throws Exception {
		String key = ConfigHelper.getConfigKey(context);
		// The false flag lets a cached copy answer; nothing is cached yet, so this reaches the
		// server.
		String json = ConfigHelper.getConfig(context, key, false);
		assertTrue(ConfigHelper.isValidConfig(json));
		JSONObject config = new JSONObject(json);
		String conf = config.getString("conf");
		assertTrue(conf.contains("isFree=0#@#"));
		// "#@#" separates the fields; "sign=" is empty because the unsigned build's signature is
		// "".
		assertTrue(conf.contains("#@#sign=#@#"));
		assertTrue(config.getJSONArray("titleList").length() >= 1);
	}

	@Test
	public void savedConfigIsReadUntilRefreshClearOrExpiry() {
		String key = ConfigHelper.getConfigKey(context);
		String saved = "{\"conf\":\"saved\",\"titleList\":[]}";
		ConfigHelper.getCache().put(key, saved, 600);
		// With the server down, any non-empty answer below must come from the cache.
		serverRule.getServer().stop();
		assertEquals(saved, ConfigHelper.getConfig(context, key, false));
		// Refreshing skips the cache, and the failed fetch gives "".
		assertEquals("", ConfigHelper.getConfig(context, key, true));
		ConfigHelper.getCache().clear();
		assertEquals("", ConfigHelper.getConfig(context, key, false));
		// A lifetime of 0 expires the entry at once, so it reads as missing.
		ConfigHelper.getCache().put(key, saved, 0);
		assertEquals("", ConfigHelper.getConfig(context, key, false));
		assertTrue(ConfigHelper.getCache().getCacheDir().startsWith(context.getCacheDir().getPath()));
	}

	@Test
	public void invalidConfigsAreRejected() {
		assertFalse(ConfigHelper.isValidConfig(""));
		assertFalse(ConfigHelper.isValidConfig("not find"));
		// A config needs both "conf" and "titleList"; either one alone is rejected.
		assertFalse(ConfigHelper.isValidConfig("{\"titleList\":[]}"));
		assertFalse(ConfigHelper.isValidConfig("{\"conf\":\"enforce=0#@#\"}"));
	}

	@Test
	public void settingsComeFromTheFileWithTheServerOverride() {
		String couponUrl = DataStore.getString(context, "180a7e2ad86e19585e");
		// While server.url is set, the file's host is replaced by the test server's base URL.
		assertEquals(serverRule.getBaseUrl() + "coupon", couponUrl);
		// The body carries the 【【【…】】】 block that the coupon screen's pattern extracts.
		assertTrue(HttpUtils.get(couponUrl).matches("[\\s\\S]*【【【[\\s\\S]*?】】】[\\s\\S]*"));
		assertEquals("YOUR_IAPPPAY_PRIVATE_KEY", DataStore.getString(context, "cf.dl"));
		// An unknown key gives "", not null.
		assertEquals("", DataStore.getString(context, "no.such.key"));
		System.clearProperty("server.url");
		// Without the property the file's own URL is returned unchanged.
		assertEquals("http://127.0.0.1:8080/coupon", DataStore.getString(context, "180a7e2ad86e19585e"));
	}
}
