/*
 * Turns the grant array that the activity forwards into one yes or no per request code.
 */
package com.yx.base;

import android.app.Activity;
import android.content.pm.PackageManager;

/**
 * Receives the activity's runtime-permission results and tells the callback, if any, whether all
 * asked permissions were granted.
 */
public class PermissionHelper {

    public interface Callback {
        void onResult(int requestCode, boolean granted);
    }

    private final Callback callback;

    public PermissionHelper(Activity activity, Callback callback) {
        this.callback = callback;
    }

    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        if (callback == null) {
            return;
        }
        // An empty array, which the platform delivers when the request is interrupted, counts as
        // not granted; one denied entry makes the whole answer false.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        callback.onResult(requestCode, granted);
    }
}
