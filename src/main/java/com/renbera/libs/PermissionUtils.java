package com.renbera.libs;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks; requests use code 110, the only one BaseActivity handles.
 */
public class PermissionUtils {
	public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

	public static final int REQUEST_CODE = 110;

	public static boolean hasPermission(Context context, String permission) {
		return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
	}

	public static void requestPermissions(Activity activity, String[] permissions) {
		ActivityCompat.requestPermissions(activity, permissions, REQUEST_CODE);
	}
}
