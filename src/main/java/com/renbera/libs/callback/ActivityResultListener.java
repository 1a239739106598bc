package com.renbera.libs.callback;

import android.content.Intent;

/**
 * Receives the result of an activity started through BaseActivity.startActivityWithCallback.
 */
public interface ActivityResultListener {
	public void onResult(Intent data);
	public void onCancel();
}
