/*
 * Starts the main screen against the local content server with one config value changed at a time,
 * and checks what that value makes the screen do. It can show a notice, offer an update that
 * closes the app when enforced, close the app on a foreign signature, or empty the data cache when
 * the served update index rises. Before starting a second time, a test clears ConfigHelper's cache
 * so the new start reads the changed config.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.idle;
import static com.aldenex.smartps.HomeTestSupport.latestDialog;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.startMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renbera.libs.VersionStore;
import com.renbera.libs.cache.DataCache;
import com.renbera.libs.data.ConfigHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.ContentServerRule;

/** What the served config decides when the main screen loads it. */
@RunWith(RobolectricTestRunner.class)
public class HomeConfigRulesTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void servedNoticeShowsItsDialog() throws Exception {
		serverRule.getServer().setConfValue("noticeMessage", "新模版已上线");
		MainActivity main = startMain(true).get();
		assertTrue(shownTexts(latestDialog()).containsAll(java.util.List.of("通知", "新模版已上线")));
		// Pressing 确定 only dismisses the notice; the main screen stays open.
		findText(latestDialog(), "确定").performClick();
		idle(100);
		assertFalse(main.isFinishing());
	}

	@Test
	public void newerVersionShowsTheUpdateDialogAndEnforcedClosesTheApp() throws Exception {
		// A served versionCode of 99 brings up the update dialog; without enforce, its 取消 leaves
		// the main screen running.
		serverRule.getServer().setConfValue("versionCode", "99");
		MainActivity main = startMain(true).get();
		assertTrue(shownTexts(latestDialog()).contains("更新提示"));
		findText(latestDialog(), "取消").performClick();
		idle(100);
		assertFalse(main.isFinishing());

		// With enforce set to 1, the same 取消 finishes the activity.
		serverRule.getServer().setConfValue("enforce", "1");
		ConfigHelper.getCache().clear();
		main = startMain(true).get();
		findText(latestDialog(), "取消").performClick();
		idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void servedSignatureOfAnotherBuildClosesTheApp() throws Exception {
		// Resetting ShadowDialog means the null check sees this start alone: with the server's own
		// sign value, no dialog appears.
		ShadowDialog.reset();
		MainActivity main = startMain(true).get();
		assertNull(ShadowDialog.getLatestDialog());

		serverRule.getServer().setConfValue("sign", "0123456789abcdef0123456789abcdef");
		ConfigHelper.getCache().clear();
		main = startMain(true).get();
		assertTrue(shownTexts(latestDialog()).contains("签名错误，请下载正版"));
		findText(latestDialog(), "确定").performClick();
		idle(100);
		assertTrue(main.isFinishing());
	}

	@Test
	public void cacheIsClearedOnlyWhenUpdateIndexGrows() throws Exception {
		// With 1 stored as updateIndex, a start whose served index does not exceed it keeps the
		// marker put into DataCache.
		VersionStore.putInt(context, "updateIndex", 1);
		DataCache.init(context);
		DataCache.getInstance().put("marker", "kept", 600);
		startMain(true);
		assertEquals("kept", DataCache.getInstance().get("marker"));

		serverRule.getServer().setConfValue("updateIndex", "2");
		ConfigHelper.getCache().clear();
		// The marker is put again right before this start, so its absence afterwards comes from
		// this start, which also stores 2 as the new index.
		DataCache.getInstance().put("marker", "kept", 600);
		startMain(true);
		idle(100);
		assertNull(DataCache.getInstance().get("marker"));
		assertEquals(2, VersionStore.getInt(context, "updateIndex"));
	}
}
