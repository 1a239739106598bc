/*
 * Uses HomeTestSupport.waitUntil for every wait, so the main looper's clock is driven forward
 * while real time bounds each step. The splash and main activities are separate Robolectric
 * controllers, joined by the intent the splash started.
 */
package com.aldenex.smartps;

import static com.aldenex.smartps.HomeTestSupport.findText;
import static com.aldenex.smartps.HomeTestSupport.grantPermissions;
import static com.aldenex.smartps.HomeTestSupport.shownTexts;
import static com.aldenex.smartps.HomeTestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.aldenex.smartps.activitys.MainActivity;
import com.aldenex.smartps.activitys.SplashActivity;
import com.customer.controllers.LoadingBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import server.ContentServerRule;

/**
 * The start command (README): starts the app under Robolectric with the content server stand-in,
 * doing only the host's part (grant the permissions, launch SplashActivity, start what it opens,
 * run the looper until the home tab shows), then prints the screen's texts (also to
 * target/start-screen.txt, since surefire keeps test output in its reports) and saves the screen as
 * target/start-screen.png. Not a test: run it with -Dtest=HomeStartCommand.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeStartCommand {
	/**
	 * As a JUnit rule it wraps start, so what it provides exists before the splash runs and is
	 * released after.
	 */
	@Rule
	public final ContentServerRule serverRule = new ContentServerRule();

	@Test
	public void start() throws Exception {
		grantPermissions();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// peek leaves the intent queued, so the following get still returns it.
		waitUntil("splash", 30000, () -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		// Built from the splash's own intent, so any extras it set reach MainActivity.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		LoadingBar loadingBar = main.findViewById(R.id.main_loadingBar);
		// The recycler view can be absent until the home tab inflates, so it is null-checked
		// before findText searches it.
		waitUntil("home tab", 60000, () -> loadingBar.isHidden() && main.findViewById(R.id.recyclerView) != null
				&& findText(main.findViewById(R.id.recyclerView), "艺术签名") != null);
		View screen = main.getWindow().getDecorView();
		String texts = "Visible texts: " + shownTexts(screen);
		System.out.println(texts);
		// The qualifiers fix a 360x640 dp screen at xhdpi (2x), so the picture is about 720x1280
		// pixels; native graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to " + png.getAbsolutePath());
		// Written as UTF-8 so the Chinese texts survive in the file.
		Files.write(new File("target", "start-screen.txt").toPath(), (texts + "\n").getBytes(StandardCharsets.UTF_8));
	}
}
