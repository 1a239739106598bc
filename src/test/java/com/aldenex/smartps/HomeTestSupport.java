/*
 * Provides the waiting and view-searching helpers that the home and start tests share. waitUntil
 * advances the main looper in steps until a condition holds, and startMain builds MainActivity
 * after granting permissions. findText and shownTexts walk the view tree through collect.
 */
package com.aldenex.smartps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.aldenex.smartps.activitys.MainActivity;
import com.customer.controllers.LoadingBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Drives the start and tab screens in tests and in the start command. */
public class HomeTestSupport {

	/** Runs the main looper (its clock moving in 100 ms steps) until the condition holds. */
	public static void waitUntil(String what, long timeoutMillis, Callable<Boolean> condition) throws Exception {
		// The deadline is real time, while each pass also advances the looper 100 ms; with at
		// least 20 ms of real time per pass, a 5000 ms wait may cover up to 250 passes, or 25 s of
		// looper time.
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return;
			}
			// Lets background threads make progress between looper steps.
			Thread.sleep(20);
		}
		// fail throws an AssertionError, so the caller never returns on a timeout.
		fail("timed out waiting: " + what);
	}

	/** Runs the main looper for the given time of its clock. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Taps a tab button of the main screen and returns the view with the given id once its page shows it. */
	public static <T extends View> T openTab(MainActivity main, int tabId, int viewId) throws Exception {
		main.findViewById(tabId).performClick();
		// The page's view may be created later than the click, so the id is polled.
		waitUntil("tab", 5000, () -> main.findViewById(viewId) != null);
		return main.findViewById(viewId);
	}

	/** The content of the popup window shown last. */
	public static View latestPopup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The window of the dialog shown last. */
	public static View latestDialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/** The permissions a user grants when the app asks. */
	public static void grantPermissions() {
		Application application = RuntimeEnvironment.getApplication();
		shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
	}

	/** Starts MainActivity as the splash does and waits for the config to load (or fail). */
	public static ActivityController<MainActivity> startMain(boolean expectLoaded) throws Exception {
		grantPermissions();
		final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
		final LoadingBar loadingBar = controller.get().findViewById(R.id.main_loadingBar);
		// Found while still hidden, since findText also searches hidden views, then polled with
		// isShown in the failure case.
		final View reload = findText(loadingBar, "重新加载");
		// expectLoaded picks the end state: the loading bar hidden, or the reload text shown.
		waitUntil("config", 20000, () -> expectLoaded ? loadingBar.isHidden() : reload.isShown());
		return controller;
	}

	/** The first shown view under root whose text is text (null when there is none). */
	public static View findText(View root, String text) {
		// false means hidden views are searched too, which lets startMain hold the reload text
		// before it appears.
		for (View view : shownTextViews(root, false)) {
			if (text.equals(((TextView) view).getText().toString())) {
				return view;
			}
		}
		return null;
	}

	/** The texts of the shown text views under root, in layout order. */
	public static List<String> shownTexts(View root) {
		List<String> texts = new ArrayList<>();
		for (View view : shownTextViews(root, true)) {
			// Trims and drops blank texts, so empty labels do not pad the list.
			String text = ((TextView) view).getText().toString().trim();
			if (text.length() > 0) {
				texts.add(text);
			}
		}
		return texts;
	}

	private static List<View> shownTextViews(View root, boolean onlyShown) {
		List<View> views = new ArrayList<>();
		collect(root, onlyShown, views);
		return views;
	}

	private static void collect(View view, boolean onlyShown, List<View> views) {
		// A view that is INVISIBLE or GONE is skipped with its whole subtree.
		if (onlyShown && view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			views.add(view);
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			// Depth-first, parent before children, which gives layout order.
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), onlyShown, views);
			}
		}
	}
}
