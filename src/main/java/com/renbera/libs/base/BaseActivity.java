/*
 * Base activity that registers itself with AppManager for its lifetime and adds swipe-back,
 * one-shot result callbacks and a permission flow. startActivityWithCallback stores a listener
 * under a request code, and onActivityResult looks it up, removes it and calls it.
 * checkPermissions records the permission list and callback. onRequestPermissionsResult reuses
 * them to retry, or to report success once every permission is held, so checkPermissions must run
 * before a permission result arrives.
 */
package com.renbera.libs.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import com.renbera.libs.DensityUtils;
import com.renbera.libs.PermissionUtils;
import com.renbera.libs.callback.ActivityResultListener;
import com.renbera.libs.callback.PermissionCallback;
import com.renbera.libs.manager.AppManager;
import com.swipebacklayout.lib.SwipeBackLayout;
import com.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity {

	/**
	 * Points to this instance once onCreate runs; createAlertDialog and the permission checks use
	 * it, so they need onCreate to have run first.
	 */
	public BaseActivity activity;
	/**
	 * Created with the looper of the constructing thread, which for an activity is the main
	 * thread, so posted work runs on the UI thread.
	 */
	public Handler handler = new Handler();

	private boolean finishOnDenied = true;

	/**
	 * Maps request codes from startActivityWithCallback to their listeners; each entry is removed
	 * when its result arrives.
	 */
	private SparseArray<ActivityResultListener> resultCallbacks = new SparseArray<ActivityResultListener>();

	/**
	 * Last list and callback given to checkPermissions, reused by the denial dialog's retry button
	 * and by the all-granted path.
	 */
	private String[] permissionList;
	public PermissionCallback permissionCallback;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		AppManager.getInstance().addActivity(this);
		// 35 dp is converted to pixels for this screen's density, and that sets how far from the
		// edge a swipe-back drag may start.
		getSwipeBackLayout().setEdgeSize(DensityUtils.dp2px(getApplicationContext(), 35.0F));
		// Keeps the soft keyboard closed when the activity opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getInstance().removeActivity(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The listener is removed before dispatch, so each one fires once; result codes other than
		// OK and CANCELED are dropped without a call.
		ActivityResultListener listener = resultCallbacks.get(requestCode);
		resultCallbacks.remove(requestCode);

		if (listener != null) {
			switch (resultCode) {
				case Activity.RESULT_CANCELED:
					listener.onCancel();
					break;
				case Activity.RESULT_OK:
					listener.onResult(intent);
					break;
			}
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The up arrow finishes the activity, but the item still goes to super and the method
		// returns super's answer.
		if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == PermissionUtils.REQUEST_CODE) {
			// An empty grantResults means the request was interrupted, and nothing is shown;
			// grants are read again through hasPermission instead of from grantResults.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && grantResults.length > 0) {
				boolean result = true;
				for (String permission: permissions) {
					if (!PermissionUtils.hasPermission(activity, permission)) {
						result = false;
						break;
					}
				}

				if (!result) {
					AlertDialog.Builder builder = createAlertDialog("温馨提示", "软件缺少必要的权限，软件部分功能会无法运行。", "重新获取", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							checkPermissions(permissionList, true, permissionCallback);
						}
					}, "取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (finishOnDenied) {
								finish();
							}
						}
					});
					// Opens this app's details page in system settings as a new task; the activity
					// then finishes when finishOnDenied is set, as Cancel does.
					builder.setNeutralButton("系统设置", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent();
							intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getPackageName(), null);
							intent.setData(uri);
							startActivity(intent);

							if (finishOnDenied) {
								finish();
							}
						}
					});
					builder.setCancelable(false);
					builder.create().show();
				} else {
					// Everything is granted, so the repeated check ends in callback.onGranted().
					checkPermissions(permissionList, true, permissionCallback);
				}
			}
		}
	}

	public void startActivityWithCallback(Intent intent, ActivityResultListener listener) {
		if (listener != null) {
			// request codes must fit in the lower 16 bits
			int key = listener.hashCode() & 0x0000ffff;
			resultCallbacks.append(key, listener);
			startActivityForResult(intent, key);
		} else {
			// Without a listener the activity is started plainly, and no result comes back here.
			startActivity(intent);
		}
	}

	public void setActionBarVisible(boolean visible) {
		if (visible) {
			// Showing also turns on the up arrow, whose tap finishes the activity through
			// onOptionsItemSelected; with no action bar, both branches do nothing.
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.show();
			}
		} else {
			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.hide();
			}
		}
	}

	public View inflateActionBarView(int layoutId, boolean centerTitle) {
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated without a parent, so the XML root's layout params are not used; the
			// MATCH_PARENT, centered params below are used instead.
			View view = inflater.inflate(layoutId, null);
			ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setCustomView(view, params);
			// With centerTitle true, the up arrow stays beside the custom view; with false, only
			// the custom view is shown.
			int displayOptions = centerTitle ? ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_HOME_AS_UP : ActionBar.DISPLAY_SHOW_CUSTOM;
			actionBar.setDisplayOptions(displayOptions);
			// The custom view's parent must be a Toolbar, so the action bar has to come from one;
			// zero insets let the view span the full bar width.
			Toolbar parent = (Toolbar) view.getParent();
			parent.setContentInsetsAbsolute(0, 0);
			return view;
		}

		return null;
	}

	public AlertDialog.Builder createAlertDialog(String title, String message, String positive, DialogInterface.OnClickListener positiveCallback, String negative, DialogInterface.OnClickListener negativeCallback) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(positive, positiveCallback)
				.setCancelable(false);
		// Without negative text there is only a positive button; back or an outside tap can't
		// dismiss the dialog, and the caller must show it.
		if (negative != null) {
			builder.setNegativeButton(negative, negativeCallback);
		}

		return builder;
	}

	public void setSwipeEdgeTracking(boolean enable) {
		// true allows swiping from the left edge only; 0 turns off tracking on every edge.
		getSwipeBackLayout().setEdgeTrackingEnabled(enable ? SwipeBackLayout.EDGE_LEFT : 0);
	}

	public void checkPermissions(String[] permissions, boolean asked, PermissionCallback callback) {
		// The list is stored before the null check, so a null list is recorded and then the call
		// throws.
		permissionList = permissions;
		if (permissions == null) {
			throw new RuntimeException("not setPermissionList. checkPermission must before setPermissionList.");
		}

		permissionCallback = callback;

		boolean result = true;
		for (String permission: permissions) {
			if (!PermissionUtils.hasPermission(activity, permission)) {
				result = false;
				break;
			}
		}

		// A request goes out only when some permission is missing and asked is true; otherwise
		// onGranted runs when a callback is given, which includes an empty list.
		if (!result && asked) {
			PermissionUtils.requestPermissions(this, permissions);
		} else if (callback != null) {
			callback.onGranted();
		}
	}
}
