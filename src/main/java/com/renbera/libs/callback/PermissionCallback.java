package com.renbera.libs.callback;

/**
 * Told by BaseActivity.checkPermissions once every requested permission is granted.
 */
public interface PermissionCallback {
	public void onGranted();
}
