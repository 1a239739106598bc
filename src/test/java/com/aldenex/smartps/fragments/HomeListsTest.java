/*
 * Starts MainActivity against the served lists and checks the home tab's two lists: the waterfall
 * LRecyclerView on the first tab and the hot ListView on the second. Helpers wait until each
 * list's first page is drawn. Tests then switch tabs, scroll to the end to fetch further pages,
 * tap rows and the header's banner and icons, and read back the intents that MainActivity started.
 * Every list load goes over HttpUtils to the content server and lands later, so each check after a
 * load waits through waitUntil.
 */
package com.aldenex.smartps.fragments;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.idle;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.startMain;
import static com.aldenex.smartps.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.MainActivity;
import com.aldenex.smartps.activitys.MakeOnlineActivity;
import com.aldenex.smartps.activitys.MakeTextureActivity;
import com.aldenex.smartps.activitys.ShowTopicActivity;
import com.aldenex.smartps.activitys.WebViewActivity;
import com.aldenex.smartps.enums.AdType;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.TopicInfo;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.renbera.libs.net.HttpUtils;
import com.rollviewpager.RollPagerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import server.ContentServerRule;

/** The home tab's lists: per-tab loading, paging, opening templates and topics. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeListsTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();

	/**
	 * Waits for an entry known to be on the first page, so the list has drawn real rows before the
	 * test goes on.
	 */
	private LRecyclerView loadWaterfall(MainActivity main) throws Exception {
		LRecyclerView list = main.findViewById(R.id.recyclerView);
		waitUntil("first page", 20000, () -> findText(list, "艺术签名") != null);
		return list;
	}

	/**
	 * Tab 1 swaps in the hot list, which counts as loaded once it has an adapter and is shown.
	 */
	private ListView selectHotTab(MainActivity main) throws Exception {
		RadioGroup tabs = main.findViewById(R.id.tab_home_fragment_nav_radioGroup);
		tabs.getChildAt(1).performClick();
		ListView list = main.findViewById(R.id.loadMoreListView);
		waitUntil("hot page", 20000, () -> list.getAdapter() != null && list.isShown());
		return list;
	}

	@Test
	public void eachTabLoadsItsFirstPageOnce() throws Exception {
		// With freeFrontCount at 0 the hot rows show VIP badges, and the test waits for them as
		// the sign that the page is bound.
		serverRule.getServer().setConfValue("freeFrontCount", "0");
		MainActivity main = startMain(true).get();
		LRecyclerView waterfall = loadWaterfall(main);
		ListView hot = selectHotTab(main);
		waitUntil("badges", 20000, () -> shownTexts(hot).contains("VIP"));
		// Three hot rows remain once the header and footer views are taken off.
		assertEquals(3, hot.getAdapter().getCount() - hot.getHeaderViewsCount() - hot.getFooterViewsCount());
		RadioGroup tabs = main.findViewById(R.id.tab_home_fragment_nav_radioGroup);
		// Switching to the first tab and back, with time for any load to run, must neither fetch
		// the first page again nor add headers.
		tabs.getChildAt(0).performClick();
		idle(4000);
		tabs.getChildAt(1).performClick();
		idle(4000);
		assertEquals(1, ((LRecyclerViewAdapter) waterfall.getAdapter()).getHeaderViewsCount());
		assertEquals(1, hot.getHeaderViewsCount());
		// Still 3 rows beside one header and one footer, so the first page was not appended a
		// second time.
		assertEquals(3, hot.getAdapter().getCount() - 2);
	}

	@Test
	public void scrollingLoadsTheNextPageUntilNoMore() throws Exception {
		MainActivity main = startMain(true).get();
		LRecyclerView waterfall = loadWaterfall(main);
		waitUntil("no more", 20000, () -> {
			// Each poll scrolls to the last item, which asks for the next page, until the footer
			// reads that there is no more.
			waterfall.scrollToPosition(waterfall.getAdapter().getItemCount() - 1);
			return findText(waterfall, "没有更多了") != null;
		});
		// One header, five templates across all pages, and the footer.
		assertEquals(1 + 5 + 1, waterfall.getAdapter().getItemCount());

		ListView hot = selectHotTab(main);
		waitUntil("hot no more", 20000, () -> {
			hot.setSelection(hot.getCount() - 1);
			return findText(hot, "没有更多了") != null;
		});
		// Four hot rows in all once every page has loaded, not counting the header and footer.
		assertEquals(4, hot.getAdapter().getCount() - 2);
	}

	@Test
	public void tappingATemplateOpensTheScreenForItsType() throws Exception {
		MainActivity main = startMain(true).get();
		LRecyclerView waterfall = loadWaterfall(main);
		((View) findText(waterfall, "名片").getParent()).performClick();
		Intent made = shadowOf(main).getNextStartedActivity();
		assertEquals(MakeTextureActivity.class.getName(), made.getComponent().getClassName());
		((View) findText(waterfall, "艺术签名").getParent()).performClick();
		assertEquals(MakeOnlineActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		// The tutorial entry is on page 2, so scrolling to the end loads it; it opens a web page
		// with a non-empty url.
		waterfall.scrollToPosition(waterfall.getAdapter().getItemCount() - 1);
		waitUntil("page 2", 20000, () -> findText(waterfall, "使用教程") != null);
		((View) findText(waterfall, "使用教程").getParent()).performClick();
		Intent web = shadowOf(main).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").length() > 0);
	}

	@Test
	public void bannerAndIconsOpenTopics() throws Exception {
		MainActivity main = startMain(true).get();
		loadWaterfall(main);
		RollPagerView banner = main.findViewById(R.id.hot_header_rollPagerView);
		// The banner may have rolled, so the expected topic is picked by the current page; on page
		// 1, for example, that is love.xml with its matching name.
		int page = banner.getViewPager().getCurrentItem();
		long now = SystemClock.uptimeMillis();
		// A down and then an up at the same point, 50 ms apart, make one tap on the banner.
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		banner.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 20, 20, 0));
		TopicInfo topic = (TopicInfo) shadowOf(main).getNextStartedActivity().getSerializableExtra("topicInfo");
		assertEquals(new String[]{"new.xml", "love.xml", "holiday.xml"}[page], topic.xml);
		assertEquals(new String[]{"新品推荐", "情侣签名", "节日海报"}[page], topic.name);

		View icons = main.findViewById(R.id.hot_header_icons);
		// The four icons appear in this order, and the second opens ShowTopicActivity with a
		// waterfall topic.
		assertEquals("[最新, 情侣, 节日, 热门]", shownTexts(icons).toString());
		((View) findText(icons, "情侣").getParent()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTopicActivity.class.getName(), intent.getComponent().getClassName());
		topic = (TopicInfo) intent.getSerializableExtra("topicInfo");
		assertEquals("love.xml", topic.xml);
		assertEquals(AdType.typeWaterfall, topic.type);
		assertTrue(shownTexts(main.findViewById(R.id.hot_header_flipper)).contains("公告"));
	}

	@Test
	public void newPagesAreInsertedAndARecycledRowDropsItsBadge() throws Exception {
		serverRule.getServer().setConfValue("freeFrontCount", "0");
		MainActivity main = startMain(true).get();
		LRecyclerView waterfall = loadWaterfall(main);
		// Counts rows announced through onItemRangeInserted; a total equal to the list's growth
		// shows page 2 arrived as an insertion and not as a full refresh.
		int[] inserted = {0};
		waterfall.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
			@Override
			public void onItemRangeInserted(int positionStart, int itemCount) {
				inserted[0] += itemCount;
			}
		});
		int count = waterfall.getAdapter().getItemCount();
		waterfall.scrollToPosition(count - 1);
		waitUntil("page 2", 20000, () -> findText(waterfall, "使用教程") != null);
		assertEquals(waterfall.getAdapter().getItemCount() - count, inserted[0]);

		ListView hot = selectHotTab(main);
		waitUntil("badges", 20000, () -> shownTexts(hot).contains("VIP"));
		// An existing hot row showing a VIP badge is reused as the recycled view.
		View row = (View) findText(hot, "VIP").getParent();
		HotFragment.HotListAdapter adapter = (HotFragment.HotListAdapter) ((HeaderViewListAdapter) hot.getAdapter()).getWrappedAdapter();
		// Fetches page 1 of the hot list directly and takes its first template, which is free.
		MakeFileInfo free = MakeFileInfo.getMakFileInfoList(HttpUtils.request(main, HttpUtils.getListUrl(main, "hot", 1)), false, 1).makeFileInfos.get(0);
		assertEquals(0, free.price, 0);
		// Its sample now points at a missing image, so the picture load for this row fails.
		free.sample = free.sample.replace("sample.png", "missing.png");
		adapter.appendFiles(Collections.singletonList(free));
		// Rebinding the badged row to the free template must hide the badge even though its
		// picture does not load.
		adapter.getView(adapter.getCount() - 1, row, hot);
		assertEquals(View.GONE, row.findViewById(R.id.hot_item_vip).getVisibility());
	}
}
