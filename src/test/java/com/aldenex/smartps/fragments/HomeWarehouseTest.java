/*
 * Robolectric tests of the warehouse tab, whose two pages list saved designs from
 * AppConfig.picturesPsDir and favourites from AppConfig.favoriteDir. Each test writes files into
 * those folders first, starts the main screen, opens the tab and reads what the lists show; later
 * files are announced with the "Storage_Add", "Favorite_Add" and "Favorite_REMOVE" broadcasts
 * instead of reopening the tab. The page helper reaches the tab's child fragments so that reload
 * and refresh can be called directly. emptyFolders must run first because the folders keep files
 * between tests. Several checks read an adapter just after a background load starts, then wait for
 * a new adapter to replace it.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.MainActivity;
import com.aldenex.smartps.activitys.MakeTextureActivity;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.util.AppConfig;
import com.customer.waterfall.MultiColumnListView;
import com.google.gson.Gson;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.net.HttpUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ContentServerRule;

/** The warehouse tab: saved designs and favourites. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeWarehouseTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	/**
	 * The application context, used for sending broadcasts and for the HttpUtils request.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** The storage folders outlive a test, so earlier tests' files are removed first. */
	@Before
	public void emptyFolders() {
		for (String path : new String[]{AppConfig.picturesPsDir, AppConfig.favoriteDir}) {
			File[] files = new File(path).listFiles();
			// listFiles gives null for a folder that does not exist, and the loop condition treats
			// that as empty; only entries directly inside each folder are deleted.
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Writes a 60 by 40 blue JPEG at quality 90 under the given name, creating the folder first;
	 * the name decides whether and how the design is listed.
	 */
	private static File savePicture(String name) throws Exception {
		File dir = new File(AppConfig.picturesPsDir);
		dir.mkdirs();
		File file = new File(dir, name);
		Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	private static File saveFavourite(String name) throws Exception {
		// The encoded name holds the display name, the "none.png" sample and a 600*400 size,
		// separated by dollar signs; the body is only an empty JSON object.
		File file = new File(AppConfig.favoriteDir, RandomUtils.encodeFileName(name + "$none.png$600*400"));
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The warehouse tab's page of the given type. */
	private static <T> T page(MainActivity main, Class<T> type) {
		// Looks up the warehouse fragment by its tag and returns its first child fragment of the
		// requested class, or null if none is attached.
		Fragment warehouse = main.getSupportFragmentManager().findFragmentByTag("warehouseFragment");
		for (Fragment fragment : warehouse.getChildFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) {
				return type.cast(fragment);
			}
		}
		return null;
	}

	/**
	 * Returns the parent of the view showing the title, which the tests treat as the row to click
	 * or to search inside.
	 */
	private static View row(ListView list, String title) {
		return (View) findText(list, title).getParent();
	}

	@Test
	public void savedDesignsAreListedAddedSharedShownAndDeleted() throws Exception {
		savePicture(RandomUtils.encodeFileName("PS_20240101_120000$名片$600*400$") + ".jpg");
		// A picture name without the encoded fields, which the list must leave out.
		savePicture("IMG_0001.jpg");
		MainActivity main = startMain(true).get();
		ListView list = openTab(main, R.id.tabButton3, R.id.stroage_wfListView);
		waitUntil("saved designs", 20000, () -> list.getAdapter() != null);
		// The single row shows both the design's type name and its PS_ name, and IMG_0001.jpg adds
		// nothing.
		assertEquals("[名片, PS_20240101_120000]", shownTexts(list).toString());

		File second = savePicture(RandomUtils.encodeFileName("PS_20240102_080000$艺术签名$400*160$") + ".jpg");
		// The announcement adds the file to the current adapter without a reload; the idle lets
		// the broadcast be delivered.
		context.sendBroadcast(new Intent("Storage_Add").putExtra("filePath", second.getPath()));
		idle(200);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(shownTexts(list).contains("艺术签名"));

		// A tap on the row opens a dialog that shows the design's title.
		row(list, "名片").performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(shownTexts(latestDialog()).contains("名片"));
		ShadowDialog.getLatestDialog().dismiss();

		// The share button brings up a further dialog whose texts include "分享到"; it is polled for
		// because it may appear later.
		row(list, "名片").findViewById(R.id.storage_item_share).performClick();
		waitUntil("share board", 20000, () -> ShadowDialog.getLatestDialog().isShowing()
				&& shownTexts(latestDialog()).contains("分享到"));

		// The delete button opens a popup, and its confirm button deletes the file and drops its
		// row, leaving only the first design's texts.
		row(list, "艺术签名").findViewById(R.id.storage_item_delete).performClick();
		latestPopup().findViewById(R.id.popwindow_storage_delete_button).performClick();
		idle(100);
		assertFalse(second.exists());
		assertEquals("[名片, PS_20240101_120000]", shownTexts(list).toString());
	}

	@Test
	public void favouritesAreListedFromTheirFolderAndOpenAsTemplates() throws Exception {
		// Fetches the first "hot" page through the app's own HttpUtils, so the favourite holds a
		// template the app can parse back.
		String page = HttpUtils.request(context, HttpUtils.getListUrl(context, "hot", 1));
		MakeFileInfo card = MakeFileInfo.getMakFileInfoList(page, false, 1).makeFileInfos.get(0);
		File dir = new File(AppConfig.favoriteDir);
		dir.mkdirs();
		// The name carries the display name, the card's sample and a size, and the body is the
		// card serialized with Gson.
		File favourite = new File(dir, RandomUtils.encodeFileName("我的名片$" + card.sample + "$600*400"));
		Files.write(favourite.toPath(), new Gson().toJson(card).getBytes(StandardCharsets.UTF_8));
		// A plain file with no encoded name; the count of 1 below shows that it is skipped.
		Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes(StandardCharsets.UTF_8));

		MainActivity main = startMain(true).get();
		RadioGroup tabs = openTab(main, R.id.tabButton3, R.id.tab_warehouse_fragment_nav_radioGroup);
		idle(600);
		assertEquals("[收藏图片, 收藏设计]", shownTexts(tabs).toString());
		// The second radio button switches to the favourites page.
		tabs.getChildAt(1).performClick();
		idle(100);
		MultiColumnListView list = main.findViewById(R.id.favorite_wfListView);
		waitUntil("favourites", 20000, () -> findText(list, "我的名片") != null);
		assertEquals(1, list.getAdapter().getCount());

		((View) findText(list, "我的名片").getParent()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MakeTextureActivity.class.getName(), intent.getComponent().getClassName());
		// The editor is started with the stored card, matched by its id.
		assertEquals(card.id, ((MakeFileInfo) intent.getSerializableExtra("MakeFileInfo")).id);
	}

	@Test
	public void reloadedDesignsShowOnceAndOnlyTheAppCanAddOne() throws Exception {
		savePicture(RandomUtils.encodeFileName("PS_20240101_120000$名片$600*400$") + ".jpg");
		MainActivity main = startMain(true).get();
		ListView list = openTab(main, R.id.tabButton3, R.id.stroage_wfListView);
		waitUntil("saved designs", 20000, () -> list.getAdapter() != null);
		ListAdapter first = list.getAdapter();
		// The shown adapter is kept, so a reload that appended to it instead of replacing it would
		// show up as a count of 2.
		page(main, StorageFragment.class).reload();
		Thread.sleep(100); // the worker has listed the folder, off the UI thread
		assertEquals(1, first.getCount());
		// The reload is done once the list holds a different adapter, and that adapter must still
		// show one design.
		waitUntil("reload", 20000, () -> list.getAdapter() != first);
		assertEquals(1, list.getAdapter().getCount());

		File second = savePicture(RandomUtils.encodeFileName("PS_20240102_080000$艺术签名$400*160$") + ".jpg");
		context.sendBroadcast(new Intent("Storage_Add").putExtra("filePath", second.getPath()));
		idle(200);
		assertEquals(2, list.getAdapter().getCount());
		// Every StorageReceiver registered with the application must carry RECEIVER_NOT_EXPORTED,
		// so broadcasts from other apps cannot reach it.
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (wrapper.broadcastReceiver instanceof StorageFragment.StorageReceiver) {
				assertEquals(Context.RECEIVER_NOT_EXPORTED, wrapper.flags & Context.RECEIVER_NOT_EXPORTED);
			}
		}
	}

	@Test
	public void leavingBeforeTheDesignsLoadIsSafe() throws Exception {
		// Passes when nothing is thrown: the main screen is destroyed while the saved designs'
		// first load may still be running, and the sleep and idle let that load finish and post
		// its result afterwards.
		ActivityController<MainActivity> controller = startMain(true);
		openTab(controller.get(), R.id.tabButton3, R.id.stroage_wfListView);
		idle(600);
		controller.pause().stop().destroy(); // while the tab's first load is still running
		Thread.sleep(500);
		idle(100);
	}

	@Test
	public void favouritesReloadOnceAndEachBroadcastCountsOnce() throws Exception {
		MainActivity main = startMain(true).get();
		RadioGroup tabs = openTab(main, R.id.tabButton3, R.id.tab_warehouse_fragment_nav_radioGroup);
		idle(600);
		tabs.getChildAt(1).performClick();
		View tips = main.findViewById(R.id.favorite_tips);
		// With the folder emptied, the favourites page shows its tips view.
		waitUntil("no favourites", 20000, tips::isShown);
		File first = saveFavourite("我的名片");
		// A remove broadcast for a file that the empty list does not show; the refresh below must
		// still list that file once.
		context.sendBroadcast(new Intent("Favorite_REMOVE").putExtra("filePath", first.getPath()));
		idle(100);

		MultiColumnListView list = main.findViewById(R.id.favorite_wfListView);
		FavoriteFragment favourites = page(main, FavoriteFragment.class);
		// The first refresh fills the list; the second must replace the adapter rather than add to
		// it, so both the old and the new adapter show one favourite.
		favourites.refresh();
		waitUntil("favourites", 20000, () -> list.getAdapter() != null);
		ListAdapter shown = list.getAdapter();
		favourites.refresh();
		Thread.sleep(100); // as above
		assertEquals(1, shown.getCount());
		waitUntil("reload", 20000, () -> list.getAdapter() != shown);
		assertEquals(1, list.getAdapter().getCount());
		File second = saveFavourite("艺术签名");
		// The add broadcast brings the count to 2, so a single broadcast adds exactly one row.
		context.sendBroadcast(new Intent("Favorite_Add").putExtra("filePath", second.getPath()));
		idle(100);
		assertEquals(2, list.getAdapter().getCount());
	}
}
