/*
 * Follows the launch from the splash screen to the main screen. It checks what the main screen
 * does with the config from the local content server: it fills the home tab, waits for the storage
 * permission, shows a reload bar when the server can't be reached, and handles the create button,
 * the back key and the finishReceiver broadcast. NATIVE graphics mode makes Robolectric decode and
 * draw bitmaps for real, so the list pictures in the home tab can load. Most tests start the
 * screen through startMain and drive it with clicks, key events and idle waits.
 */
package com.aldenex.smartps.activitys;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.idle;
import static com.aldenex.smartps.HomeTestSupport.latestPopup;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.startMain;
import static com.aldenex.smartps.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.support.v7.widget.RecyclerView;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.customer.controllers.LoadingBar;
import com.renbera.libs.PermissionUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import server.ContentServerRule;

/** The splash, the config load into the home tab, and the main screen's own keys and broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeStartTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();

	@Test
	public void splashShowsItsTipsAndOpensTheMainScreen() throws Exception {
		// setupActivity takes the splash through create, start and resume; the loop then idles in
		// 20 ms steps until the progress bar is full, recording each tip once.
		SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
		ProgressBar progressBar = splash.findViewById(R.id.progreesBar_loading);
		TextView tips = splash.findViewById(R.id.text_tips);
		Set<String> seen = new LinkedHashSet<>();
		while (progressBar.getProgress() < progressBar.getMax()) {
			idle(20);
			seen.add(tips.getText().toString().replaceAll("[\\s\u3000]*\\d+%$", ""));
		}
		assertEquals("[, 初始化…, 加载引擎…, 加载素材…, 检查素材…, 检查完毕…]", seen.toString());
		assertTrue(tips.getText().toString().endsWith("100%"));
		assertFalse(splash.isFinishing());
		// At 100% the splash is still open; only after another second of idling does it finish and
		// start MainActivity.
		idle(1000);
		assertTrue(splash.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	@Config(qualifiers = "w360dp-h1600dp")
	public void configFillsTheHomeTabWithTheServersTabsAndFirstPage() throws Exception {
		// The tall screen qualifier gives the list room to lay out the whole first page at once,
		// so itemTexts sees every item as a child.
		MainActivity main = startMain(true).get();
		RadioGroup tabs = main.findViewById(R.id.tab_home_fragment_nav_radioGroup);
		assertEquals("[推荐, 最新, 情侣]", shownTexts(tabs).toString());
		assertEquals("首页", main.getTitle().toString());
		RecyclerView page = main.findViewById(R.id.recyclerView);
		// Titles and badges show once each sample picture has loaded; the local "推荐" list is
		// free, so only its priced poster carries the free badge.
		waitUntil("first page", 20000, () -> itemTexts(page).size() == 4);
		assertEquals("[名片, 艺术签名, 免费, 节日海报]", itemTexts(page).toString());
	}

	/**
	 * Collects the shown texts of the children laid out now, in child order, skipping the first
	 * and last adapter positions.
	 */
	private static List<String> itemTexts(RecyclerView list) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View item = list.getChildAt(i);
			int position = list.getChildAdapterPosition(item);
			// Position 0 and the last position are left out, and so is RecyclerView.NO_POSITION
			// (-1), which a child being removed can report; only the items between them count.
			if (position > 0 && position < list.getAdapter().getItemCount() - 1) {
				texts.addAll(shownTexts(item));
			}
		}
		return texts;
	}

	@Test
	public void configLoadsOnceTheAskedPermissionIsGranted() throws Exception {
		// Built without startMain, so the permission request stays unanswered; the activity asks
		// for WRITE_EXTERNAL_STORAGE alone.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
		assertEquals("[android.permission.WRITE_EXTERNAL_STORAGE]", java.util.Arrays.toString(asked));
		// After 3.5 seconds of real time with no grant, the loading bar still shows, so the config
		// load waits on the permission rather than on time.
		Thread.sleep(3500);
		idle(100);
		LoadingBar loadingBar = main.findViewById(R.id.main_loadingBar);
		assertFalse(loadingBar.isHidden());
		// The grant is recorded in the shadow application so permission checks pass, then handed
		// to the activity with PermissionUtils.REQUEST_CODE, as the system would deliver it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
		main.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, asked, new int[]{PackageManager.PERMISSION_GRANTED});
		waitUntil("config", 20000, loadingBar::isHidden);
		assertEquals("[推荐, 最新, 情侣]", shownTexts(main.findViewById(R.id.tab_home_fragment_nav_radioGroup)).toString());
	}

	@Test
	public void serverFailureShowsTheReloadBarWithTheServiceQqAndReloadLoads() throws Exception {
		// Port 1 on localhost normally has no listener, so the config request fails; this start
		// goes through startMain(false).
		System.setProperty("server.url", "http://127.0.0.1:1/");
		MainActivity main = startMain(false).get();
		LoadingBar loadingBar = main.findViewById(R.id.main_loadingBar);
		assertTrue(shownTexts(loadingBar).contains("客服QQ：123456789"));
		// Switching to the second tab while config is missing leaves the title empty.
		main.findViewById(R.id.tabButton2).performClick();
		assertEquals("", main.getTitle().toString());
		// server.url is set back to the rule's base address before 重新加载, so the reload reaches the
		// server and fills the tabs.
		System.setProperty("server.url", serverRule.getBaseUrl());
		findText(loadingBar, "重新加载").performClick();
		waitUntil("reload", 20000, loadingBar::isHidden);
		assertEquals("[推荐, 最新, 情侣]", shownTexts(main.findViewById(R.id.tab_home_fragment_nav_radioGroup)).toString());
	}

	@Test
	public void createButtonOpensTheCreateMenu() throws Exception {
		MainActivity main = startMain(true).get();
		main.findViewById(R.id.create_ps).performClick();
		idle(100);
		assertTrue(latestPopup().findViewById(R.id.ps_menu_layout1).isShown());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity main = startMain(true).get();
		// The first back press only shows the toast; the second comes straight after, well inside
		// the two seconds, and finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
	}

	@Test
	public void finishBroadcastClosesTheMainScreen() throws Exception {
		MainActivity main = startMain(true).get();
		// A finishReceiver broadcast without the finish extra set to true leaves the screen open;
		// only with it does the screen close.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishReceiver"));
		idle(100);
		assertFalse(main.isFinishing());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishReceiver").putExtra("finish", true));
		idle(100);
		assertTrue(main.isFinishing());
	}
}
