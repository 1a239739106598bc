/*
 * Drives HttpUtils against a ContentServer that ContentServerRule runs for each test. It checks
 * the paged JSON lists and topics, the empty text returned when the server is gone, the font page
 * link, and the post-then-download flow of the online section. URLs come from HttpUtils' own
 * builders, so the tests also check that those builders point at the rule's server. page parses
 * the text from request as a JSON object, so any text that is not JSON fails the test.
 */
package com.renbera.libs.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import server.ContentServer;
import server.ContentServerRule;

/** HttpUtils against the content server stand-in on a loopback port. */
@RunWith(RobolectricTestRunner.class)
public class LibraryHttpUtilsTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	private final Context context = RuntimeEnvironment.getApplication();

	private JSONObject page(String url) throws Exception {
		return new JSONObject(HttpUtils.request(context, url));
	}

	@Test
	public void listPagesCarryTotalAndNoMoreAndCoverTheListOnce() throws Exception {
		// Two pages of the hot list: with total 5 and ContentServer.PAGE_SIZE items on the first
		// page, the second holds the rest and carries info noMore, and together the ids come out
		// in server order with none repeated.
		JSONObject first = page(HttpUtils.getListUrl(context, "hot", 1));
		JSONObject second = page(HttpUtils.getListUrl(context, "hot", 2));
		assertEquals(5, first.getInt("total"));
		assertEquals(ContentServer.PAGE_SIZE, first.getJSONArray("list").length());
		assertFalse("noMore".equals(first.getString("info")));
		assertEquals("noMore", second.getString("info"));
		List<String> ids = new ArrayList<>();
		for (JSONObject page : new JSONObject[]{first, second}) {
			JSONArray list = page.getJSONArray("list");
			for (int i = 0; i < list.length(); i++) ids.add(list.getJSONObject(i).getString("id"));
		}
		assertEquals("[ps-card, online-sign, ps-poster, online-art, url-guide]", ids.toString());
		// Addresses in the data point back at this server.
		assertTrue(first.getJSONArray("list").getJSONObject(0).getString("picture").startsWith(serverRule.getBaseUrl()));
		// An unknown list name yields text containing not find instead of JSON, so request is
		// called directly rather than page.
		assertTrue(HttpUtils.request(context, HttpUtils.getListUrl(context, "no-such-tab", 1)).contains("not find"));
	}

	@Test
	public void topicPagesNameListsTheServerHas() throws Exception {
		JSONObject topics = page(HttpUtils.getTopicUrl(context, 1));
		assertEquals("noMore", topics.getString("info"));
		JSONArray list = topics.getJSONArray("list");
		// Topics fit on one page, so total equals the list length; each entry's xml field, minus
		// its .xml suffix, must name a list whose first page is not empty.
		assertEquals(topics.getInt("total"), list.length());
		for (int i = 0; i < list.length(); i++) {
			String listName = list.getJSONObject(i).getString("xml").replace(".xml", "");
			assertTrue(page(HttpUtils.getListUrl(context, listName, 1)).getJSONArray("list").length() > 0);
		}
		// A page number past the end gives an empty list rather than an error.
		assertEquals(0, page(HttpUtils.getTopicUrl(context, 9)).getJSONArray("list").length());
	}

	@Test
	public void failedRequestsGiveEmptyText() {
		String url = HttpUtils.getListUrl(context, "hot", 1);
		// Stopping the server before the calls makes both connections fail; request and post must
		// then return the empty string instead of throwing.
		serverRule.getServer().stop();
		assertEquals("", HttpUtils.request(context, url));
		assertEquals("", HttpUtils.post(url, "a=1", "agent"));
	}

	@Test
	public void fontPageLinksTheFontFile() {
		// The page for a known font links the file under fonts/ on the rule's server, while an
		// unknown font gives a page with no anchor at all.
		String html = HttpUtils.get(context, HttpUtils.getFontUrl(context, "DejaVuSansMono.ttf"), false);
		assertTrue(html.contains("href='" + serverRule.getBaseUrl() + "fonts/DejaVuSansMono.ttf'"));
		assertFalse(HttpUtils.get(context, HttpUtils.getFontUrl(context, "none.ttf"), false).contains("</a>"));
	}

	@Test
	public void onlineNameIsPostedAndItsPictureDownloaded() throws Exception {
		String online = serverRule.getBaseUrl() + "online/";
		String response = HttpUtils.post(online + "make", "name=Tom&id=sign", online, online, "k=v", "agent");
		assertTrue(response.contains("制作成功"));
		// The success page embeds the picture path in an src attribute, which the matcher pulls
		// out and resolves against the online base.
		Matcher matcher = Pattern.compile("src='(.*?)'").matcher(response);
		assertTrue(matcher.find());
		File dest = new File(context.getFilesDir(), "tmp/Tom-sign.tmp");
		HttpUtils.download(online + matcher.group(1), dest.getPath(), online, online, "k=v", "agent");
		BufferedImage picture = ImageIO.read(dest);
		assertEquals(400, picture.getWidth());
		assertEquals(160, picture.getHeight());
		boolean drawn = false;
		for (int x = 0; x < picture.getWidth(); x++) {
			// Row 80 is the middle of the 160-pixel-high picture; with alpha masked off, any pixel
			// there that is not pure white means the name was drawn.
			if ((picture.getRGB(x, 80) & 0xFFFFFF) != 0xFFFFFF) drawn = true;
		}
		assertTrue("the name is drawn across the middle", drawn);
		// GET form, and an id the service lacks gives a page without the success marker.
		assertTrue(HttpUtils.get(online + "make?name=Ann&id=art", online, online, null).contains("制作成功"));
		assertFalse(HttpUtils.get(online + "make?name=Ann&id=nothing").contains("制作成功"));
		// For an id the service lacks, download must leave no file at the destination.
		HttpUtils.download(online + "pic?name=Ann&id=nothing", dest.getPath() + "2", null, null, null, null);
		assertFalse(new File(dest.getPath() + "2").exists());
	}
}
