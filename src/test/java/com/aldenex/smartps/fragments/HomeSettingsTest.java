/*
 * Checks the settings tab of MainActivity and the screens and dialogs its rows open. Helpers open
 * the tab, find a row by its title prefix, and click it, returning whatever activity it started.
 * Tests then check the stored values in VersionStore, the cache folder and DataCache, and the
 * dialogs, toasts and intents that follow. The cache test first waits for the home pictures to
 * land in the shared cache folder, then pads that folder to a known size, so the shown size can be
 * asserted exactly.
 */
package com.aldenex.smartps.fragments;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.idle;
import static com.aldenex.smartps.HomeTestSupport.openTab;
import static com.aldenex.smartps.HomeTestSupport.latestDialog;
import static com.aldenex.smartps.HomeTestSupport.latestPopup;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.startMain;
import static com.aldenex.smartps.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.AboutActivity;
import com.aldenex.smartps.activitys.AgreementActivity;
import com.aldenex.smartps.activitys.MainActivity;
import com.aldenex.smartps.activitys.OnlineServiceActivity;
import com.aldenex.smartps.activitys.SplashActivity;
import com.aldenex.smartps.glide.MyLibraryGlideModule;
import com.renbera.libs.FileSizeUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.cache.DataCache;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import server.ContentServerRule;

/** The settings tab and the screens its rows open. */
@RunWith(RobolectricTestRunner.class)
public class HomeSettingsTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	/**
	 * The application context, where the VersionStore values are read and written.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	private ListView openSettings(MainActivity main) throws Exception {
		// Tab button 4 opens settings, and the list counts as ready once it is bound and shown.
		ListView list = openTab(main, R.id.tabButton4, R.id.about_listview);
		waitUntil("settings", 20000, () -> list.getAdapter() != null && list.isShown());
		return list;
	}

	/**
	 * Starts at 1 to skip the header row. Each row is built fresh through getView and matched on
	 * its first text by prefix, so titles followed by a value still match. A missing title fails
	 * with an AssertionError naming it.
	 */
	private static int rowOf(ListView list, String title) {
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (shownTexts(list.getAdapter().getView(i, null, list)).get(0).startsWith(title)) {
				return i;
			}
		}
		throw new AssertionError(title);
	}

	private static String cacheRow(ListView list) {
		// The second text of the cache row holds the size line.
		return shownTexts(list.getAdapter().getView(rowOf(list, "清理缓存"), null, list)).get(1);
	}

	/** The home page's pictures go to the same cache folder: the test lets them land before sizing it. */
	private static boolean picturesShown(View view) {
		// Walks the view tree: an item image without a drawable fails the check, while other
		// leaves and empty groups pass, so true means every waterfall picture in view has loaded.
		if (view.getId() == R.id.waterfall_listview_item_imageView) {
			return ((ImageView) view).getDrawable() != null;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (!picturesShown(((ViewGroup) view).getChildAt(i))) {
				return false;
			}
		}
		return true;
	}

	private static Intent tap(MainActivity main, ListView list, String title) {
		// Clicks the row and returns the activity it started, or null when the row opens a dialog
		// instead.
		shadowOf(list).performItemClick(rowOf(list, title));
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void rowsOpenTheirScreens() throws Exception {
		// Setting all_key before start makes the version row show the VIP suffix; with no level
		// stored, the quality row reads as high definition.
		VersionStore.putBoolean(context, "all_key", true);
		MainActivity main = startMain(true).get();
		ListView list = openSettings(main);
		assertEquals("设置", main.getTitle().toString());
		assertTrue(shownTexts(list).contains("软件版本-VIP"));
		assertTrue(shownTexts(list).contains("图片质量-高清"));

		Intent agreement = tap(main, list, "用户协议");
		assertEquals(AgreementActivity.class.getName(), agreement.getComponent().getClassName());
		AgreementActivity agreementScreen = Robolectric.buildActivity(AgreementActivity.class, agreement).setup().get();
		String text = shownTexts(agreementScreen.findViewById(R.id.agreement_text)).get(0);
		// The agreement text starts with the app's title and has its app_name placeholder
		// replaced.
		assertTrue(text, text.startsWith("在线PS 用户协议") && !text.contains("app_name"));

		// Rating opens the market view for the app's own package.
		Intent market = tap(main, list, "市场评分");
		assertEquals(Intent.ACTION_VIEW, market.getAction());
		assertEquals("market://details?id=com.aldenex.smartps", market.getDataString());

		Intent service = tap(main, list, "联系客服");
		assertEquals(OnlineServiceActivity.class.getName(), service.getComponent().getClassName());
		// The service screen is told that it was opened from settings.
		assertTrue(service.getBooleanExtra("origin_about", false));

		Intent about = tap(main, list, "关于我们");
		assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
		AboutActivity aboutScreen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
		assertTrue(shownTexts(aboutScreen.findViewById(android.R.id.content)).contains("在线PS v1.0"));

		// Sharing starts no activity and shows the share dialog instead.
		assertNull(tap(main, list, "分享应用"));
		assertTrue(shownTexts(latestDialog()).contains("分享到"));
	}

	@Test
	public void pictureQualityIsStoredAndTheAppRestarts() throws Exception {
		MainActivity main = startMain(true).get();
		ListView list = openSettings(main);
		assertTrue(shownTexts(list).contains("软件版本"));
		tap(main, list, "图片质量");
		// Choosing HD asks for a restart, and cancelling leaves the stored level unchanged.
		latestPopup().findViewById(R.id.picture_level_hd).performClick();
		assertTrue(shownTexts(latestDialog()).contains("重启软件后生效"));
		findText(latestDialog(), "取消").performClick();
		idle(100);
		assertEquals("", VersionStore.getString(context, "pictureLevel"));

		tap(main, list, "图片质量");
		// Choosing SD and restarting stores sd at once; 2.6 seconds later the main screen finishes
		// and the splash screen is started.
		latestPopup().findViewById(R.id.picture_level_sd).performClick();
		findText(latestDialog(), "重启").performClick();
		idle(100);
		assertEquals("sd", VersionStore.getString(context, "pictureLevel"));
		idle(2600);
		assertTrue(main.isFinishing());
		assertEquals(SplashActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void cacheSizeIsShownAndClearedDataOnlyOrWithImagesUntilEmptySaysNoCache() throws Exception {
		MainActivity main = startMain(true).get();
		// The home pictures are cached into the same folder, so waiting for them keeps late writes
		// from changing the measured size.
		waitUntil("home pictures", 20000, () -> findText(main.findViewById(R.id.recyclerView), "艺术签名") != null
				&& picturesShown(main.findViewById(R.id.recyclerView)));
		// 4096 characters are stored under the data-cache key page, so the first shown size is
		// more than the pictures alone.
		DataCache.getInstance().put("page", "x".repeat(4096), 600);
		File cache = new File(MyLibraryGlideModule.getCachePath(main));
		File image = new File(cache, "picture.0");
		image.getParentFile().mkdirs();
		// With the home pictures beside it, the picture folder holds 10 KB.
		Files.write(image.toPath(), new byte[10240 - (int) FileSizeUtils.getSize(cache.getPath())]);
		ListView list = openSettings(main);
		String size = cacheRow(list);
		assertFalse(size, size.equals("缓存大小：0KB"));

		tap(main, list, "清理缓存");
		// Clearing data empties only the data cache, and the picture file stays.
		findText(latestDialog(), "清理数据").performClick();
		idle(100);
		assertNull(DataCache.getInstance().get("page"));
		assertTrue(image.exists());

		// The row refreshes in the background; once it changes, it shows exactly the 10 KB of
		// pictures.
		waitUntil("size", 10000, () -> cacheRow(list).startsWith("缓存大小：") && !cacheRow(list).equals(size));
		assertEquals("缓存大小：10KB", cacheRow(list));
		// Forgetting earlier dialogs makes latestDialog return the one that this tap opens.
		ShadowDialog.reset();
		tap(main, list, "清理缓存");
		findText(latestDialog(), "清理全部").performClick();
		idle(100);
		// Clearing everything deletes the pictures too, and the row falls to 0KB.
		waitUntil("cleared", 10000, () -> !image.exists() && cacheRow(list).equals("缓存大小：0KB"));
		tap(main, list, "清理缓存");
		// With nothing cached, the row only shows a toast.
		assertEquals("无缓存", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void sixTapsOnTheHeaderShowTheConfig() throws Exception {
		MainActivity main = startMain(true).get();
		ListView list = openSettings(main);
		// Clearing the dialog record lets the next check prove that the first five header taps
		// open nothing.
		ShadowDialog.reset();
		for (int i = 0; i < 5; i++) {
			shadowOf(list).performItemClick(0);
		}
		assertNull(ShadowDialog.getLatestDialog());
		// The sixth tap opens a dialog listing the loaded config.
		shadowOf(list).performItemClick(0);
		List<String> texts = shownTexts(latestDialog());
		assertTrue(texts.toString(), texts.contains("information") && texts.toString().contains("123456789"));
	}
}
