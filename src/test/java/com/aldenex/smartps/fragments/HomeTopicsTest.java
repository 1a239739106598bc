/*
 * Robolectric tests that start the main screen, switch to the topics tab and follow a tapped topic
 * into ShowTopicActivity, with ContentServerRule in place for the content. A tap on a row is only
 * recorded as a started intent, so each topic screen is built by hand from that intent and its
 * serialized TopicInfo extra. One topic must come up as a paged list and another as a waterfall,
 * each with its header filled in. A second test builds a topic screen directly and checks that
 * only a "finishReceiver" broadcast whose "finish" extra is true makes it finish.
 */
package com.aldenex.smartps.fragments;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.idle;
import static com.aldenex.smartps.HomeTestSupport.openTab;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.startMain;
import static com.aldenex.smartps.HomeTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.MainActivity;
import com.aldenex.smartps.activitys.ShowTopicActivity;
import com.aldenex.smartps.javabeans.TopicInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import server.ContentServerRule;

/** The topics tab and the topic screen it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeTopicsTest {
	/**
	 * JUnit makes a new instance of this class for every test method, so each method runs inside
	 * its own pass of the rule.
	 */
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();

	/**
	 * Clicks the parent of the view showing the name, which is the row, then asserts that the next
	 * recorded start targets ShowTopicActivity; the intent is returned so the caller can read its
	 * extras or launch the screen with it.
	 */
	private Intent openTopic(MainActivity main, ListView topics, String name) {
		((View) findText(topics, name).getParent()).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(ShowTopicActivity.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void topicsOpenWithTheirTemplatesInTheLayoutTheirTypeNames() throws Exception {
		MainActivity main = startMain(true).get();
		ListView topics = openTab(main, R.id.tabButton2, R.id.topic_listview);
		assertEquals("专题", main.getTitle().toString());
		waitUntil("topics", 20000, () -> findText(topics, "节日海报") != null);
		// One adapter entry beyond the topics is subtracted, so the first page must hold exactly 2
		// topics.
		assertEquals(2, topics.getAdapter().getCount() - 1);
		// The scroll to the last row sits inside the polled check, so it is repeated until the end
		// text appears.
		waitUntil("no more", 5000, () -> {
			topics.setSelection(topics.getCount() - 1);
			return findText(topics, "没有更多了") != null;
		});

		Intent holiday = openTopic(main, topics, "节日海报");
		TopicInfo info = (TopicInfo) holiday.getSerializableExtra("topicInfo");
		assertEquals("holiday.xml", info.xml);
		assertEquals(600, info.size.width);
		// setup runs the screen through create, start and resume, so it reads its TopicInfo and
		// starts loading before the wait below.
		ShowTopicActivity screen = Robolectric.buildActivity(ShowTopicActivity.class, holiday).setup().get();
		assertEquals("节日海报", screen.getTitle().toString());
		ListView list = screen.findViewById(R.id.loadMoreListView);
		waitUntil("topic list", 20000, () -> list.getAdapter() != null);
		assertEquals("节日海报", ((android.widget.TextView) screen.findViewById(R.id.topic_header_title)).getText().toString());
		assertEquals("共2个模版", ((android.widget.TextView) screen.findViewById(R.id.topic_header_total)).getText().toString());
		// Two entries beyond the templates are subtracted, which leaves the 2 templates the header
		// reports.
		assertEquals(2, list.getAdapter().getCount() - 2);
		assertNull(screen.findViewById(R.id.recyclerView));

		ShowTopicActivity love = Robolectric.buildActivity(ShowTopicActivity.class, openTopic(main, topics, "情侣签名")).setup().get();
		View waterfall = love.findViewById(R.id.recyclerView);
		// Either template name ends the wait, since any shown item proves the waterfall has
		// loaded.
		waitUntil("waterfall topic", 20000, () -> findText(waterfall, "艺术签名") != null || findText(waterfall, "名片") != null);
		assertNull(love.findViewById(R.id.loadMoreListView));
		assertEquals("情侣签名", ((android.widget.TextView) love.findViewById(R.id.topic_header_title)).getText().toString());
	}

	@Test
	public void finishBroadcastClosesTheTopicScreen() throws Exception {
		TopicInfo topicInfo = new TopicInfo();
		topicInfo.name = "最新";
		topicInfo.xml = "new.xml";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowTopicActivity.class).putExtra("topicInfo", topicInfo);
		ShowTopicActivity screen = Robolectric.buildActivity(ShowTopicActivity.class, intent).setup().get();
		// Idling lets the queued broadcast reach the receiver before isFinishing is read; a false
		// extra must leave the screen open.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishReceiver").putExtra("finish", false));
		idle(100);
		assertFalse(screen.isFinishing());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent("finishReceiver").putExtra("finish", true));
		idle(100);
		assertTrue(screen.isFinishing());
	}
}
