/*
 * Runs FileDownloader against ContentServer's font file and checks what its ResultCallback
 * reports. A normal download gives rising progress codes ending at 100 and then onDone; a cancel
 * at the first code leaves neither the file nor a .part file; a missing file gives onFail. The
 * download runs off the test thread, so the callbacks write into copy-on-write lists and
 * awaitFinished polls isFinished before anything is asserted.
 */
package com.renbera.libs.net.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.renbera.libs.callback.ResultCallback;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ContentServer;
import server.ContentServerRule;

/** FileDownloader fetching the font file from the content server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LibraryFileDownloaderTest {
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();
	private Activity activity;
	private File dest;
	private final List<Integer> codes = new CopyOnWriteArrayList<>();
	private final List<String> events = new CopyOnWriteArrayList<>();
	private FileDownloader downloader;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).create().get();
		dest = new File(activity.getFilesDir(), "fonts/DejaVuSansMono.ttf");
		downloader = new FileDownloader(activity);
	}

	private ResultCallback recorder(final boolean cancelAtFirstCode) {
		return new ResultCallback() {
			@Override
			public void onCode(int code) {
				codes.add(code);
				// Cancelling inside the first onCode means exactly one code is recorded and
				// neither onDone nor onFail follows, as the cancel test asserts.
				if (cancelAtFirstCode) downloader.cancel();
			}

			@Override
			public void onText(String text) {
			}

			@Override
			public void onDone() {
				events.add("done");
			}

			@Override
			public void onFail(String msg) {
				events.add("fail");
			}
		};
	}

	private void awaitFinished() throws InterruptedException {
		// Polls every 50 ms for at most 200 rounds, about ten seconds, then asserts, so a hung
		// download fails the test instead of blocking it.
		for (int i = 0; i < 200 && !downloader.isFinished(); i++) Thread.sleep(50);
		assertTrue(downloader.isFinished());
	}

	@Test
	public void downloadReportsRisingProgressThenDone() throws Exception {
		assertTrue("finished before any download", downloader.isFinished());
		downloader.download(serverRule.getBaseUrl() + "fonts/DejaVuSansMono.ttf", dest.getPath(), recorder(false));
		awaitFinished();
		assertEquals("[done]", events.toString());
		assertTrue(codes.size() > 2);
		// Each code must be strictly greater than the one before, so a repeated percentage would
		// fail the test.
		for (int i = 1; i < codes.size(); i++) assertTrue(codes.get(i) > codes.get(i - 1));
		assertEquals(100, (int) codes.get(codes.size() - 1));
		// The saved file must match the server's copy under ContentServer.defaultDataDir byte for
		// byte.
		byte[] served = Files.readAllBytes(new File(ContentServer.defaultDataDir(), "fonts/DejaVuSansMono.ttf").toPath());
		assertArrayEquals(served, Files.readAllBytes(dest.toPath()));
	}

	@Test
	public void cancelStopsTheTransferAndLeavesNoFile() throws Exception {
		downloader.download(serverRule.getBaseUrl() + "fonts/DejaVuSansMono.ttf", dest.getPath(), recorder(true));
		awaitFinished();
		assertEquals(1, codes.size());
		assertTrue(events.isEmpty());
		assertFalse(dest.exists());
		// The partial file next to the destination must also be removed on cancel.
		assertFalse(new File(dest.getPath() + ".part").exists());
	}

	@Test
	public void missingFileFailsAndFinishes() throws Exception {
		downloader.download(serverRule.getBaseUrl() + "fonts/none.ttf", dest.getPath(), recorder(false));
		awaitFinished();
		assertEquals("[fail]", events.toString());
		assertFalse(dest.exists());
	}
}
