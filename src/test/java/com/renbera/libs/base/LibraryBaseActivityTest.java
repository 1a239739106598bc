/*
 * Drives BaseActivity through Robolectric's shadows to check three pieces.
 * startActivityWithCallback gives each listener its own request code and removes it on delivery.
 * checkPermissions requests the missing permissions, and a refusal opens a dialog whose buttons
 * retry or open the app's settings. AppManager tracks every created activity so finishAll can
 * close them. The tests feed results with receiveResult and onRequestPermissionsResult, then read
 * back what was started or requested.
 */
package com.renbera.libs.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.renbera.libs.PermissionUtils;
import com.renbera.libs.callback.ActivityResultListener;
import com.renbera.libs.callback.PermissionCallback;
import com.renbera.libs.manager.AppManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** BaseActivity's result dispatch by request code, its permission check and retry dialog, AppManager. */
@RunWith(RobolectricTestRunner.class)
public class LibraryBaseActivityTest {
	/**
	 * JUnit creates a new instance per test method, so this log starts empty in every test.
	 */
	private final List<String> events = new ArrayList<>();

	private ActivityResultListener listener(final String name) {
		return new ActivityResultListener() {
			@Override
			public void onResult(Intent data) {
				// Records the "path" extra so the log shows which result reached which listener.
				events.add(name + " result " + data.getStringExtra("path"));
			}

			@Override
			public void onCancel() {
				events.add(name + " cancel");
			}
		};
	}

	@Test
	public void resultsGoToTheListenerOfTheirRequestCodeOnce() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(activity);

		activity.startActivityWithCallback(new Intent("crop"), listener("crop"));
		ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
		activity.startActivityWithCallback(new Intent("pick"), listener("pick"));
		ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
		// Each pending listener needs its own code, or a result could reach the wrong one.
		assertTrue(crop.requestCode != pick.requestCode);
		assertTrue(crop.requestCode <= 0xffff);

		// Results arrive in a different order from the starts, which shows dispatch follows the
		// request code rather than the call order.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/p.jpg"));
		shadow.receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// Delivered once: a second result for the same code reaches nobody; other codes are ignored.
		shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().putExtra("path", "/again.jpg"));
		activity.startActivityWithCallback(new Intent("other"), listener("other"));
		// Result code 5 is neither RESULT_OK nor RESULT_CANCELED, and the "other" listener gets
		// nothing for it.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 5, new Intent());
		assertEquals(List.of("pick result /p.jpg", "crop cancel"), events);

		// Without a listener the activity is started plainly.
		activity.startActivityWithCallback(new Intent("plain"), null);
		ShadowActivity.IntentForResult plain = shadow.getNextStartedActivityForResult();
		assertEquals("plain", plain.intent.getAction());
		// A request code of -1 means a plain start with no result expected.
		assertEquals(-1, plain.requestCode);
	}

	@Test
	public void missingPermissionsAreRequestedAndARefusalShowsTheRetryDialog() {
		ActivityController<BaseActivity> controller = Robolectric.buildActivity(BaseActivity.class).setup();
		BaseActivity activity = controller.get();
		ShadowActivity shadow = shadowOf(activity);
		String[] permissions = PermissionUtils.PERMISSIONS;
		PermissionCallback callback = new PermissionCallback() {
			@Override
			public void onGranted() {
				events.add("granted");
			}
		};

		// Not asked: nothing is requested and the callback still completes.
		activity.checkPermissions(permissions, false, callback);
		assertEquals(List.of("granted"), events);
		assertNull(shadow.getLastRequestedPermission());

		activity.checkPermissions(permissions, true, callback);
		ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
		// 110 is the request code that onRequestPermissionsResult answers below as
		// PermissionUtils.REQUEST_CODE.
		assertEquals(110, request.requestCode);
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

		// Refused: the retry dialog asks again.
		activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("软件缺少必要的权限，软件部分功能会无法运行。", shadowOf(dialog).getMessage().toString());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's work is posted to the main looper, so it must be run before the new request
		// can be seen.
		ShadowLooper.idleMainLooper();
		// A new request object shows the retry asked again rather than leaving the first request
		// as the latest.
		assertNotSame(request, shadow.getLastRequestedPermission());
		assertEquals(110, shadow.getLastRequestedPermission().requestCode);

		// Granted on the retry: the check runs again and ends in onGranted.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
		activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of("granted", "granted"), events);

		// Another request code is not handled.
		ShadowAlertDialog.reset();
		activity.onRequestPermissionsResult(111, permissions, new int[]{PackageManager.PERMISSION_DENIED});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void settingsButtonOpensTheAppDetailsAndFinishes() {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A null callback is accepted; only the dialog path is tested here.
		activity.checkPermissions(PermissionUtils.PERMISSIONS, true, null);
		activity.onRequestPermissionsResult(PermissionUtils.REQUEST_CODE, PermissionUtils.PERMISSIONS, new int[]{PackageManager.PERMISSION_DENIED});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The neutral button opens the system's details page for this package and finishes the
		// activity.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		ShadowLooper.idleMainLooper();
		Intent settings = shadowOf(activity).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		assertEquals("package:" + activity.getPackageName(), settings.getDataString());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void appManagerFinishesEveryOpenActivity() {
		BaseActivity first = Robolectric.buildActivity(BaseActivity.class).setup().get();
		BaseActivity second = Robolectric.buildActivity(BaseActivity.class).setup().get();

		AppManager.getInstance().finishAll();
		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
	}
}
