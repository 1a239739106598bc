/*
 * Keeps pending callbacks keyed by request code from start until the activity forwards its
 * onActivityResult arguments to handleResult.
 */
package com.yx.base;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import sdk.pay.callback.ResultCallback;

/**
 * Starts activities for result and hands each result to the callback it was started with, once.
 */
public class ActivityResultHelper {

    private final SparseArray<ResultCallback> callbacks = new SparseArray<>();

    public void start(Activity activity, Intent intent, ResultCallback callback) {
        // Request codes must fit in 16 bits for a FragmentActivity.
        int requestCode = callback.hashCode() & 0xffff;
        // Codes clash when the low 16 bits match: hashes 0x12345678 and 0x00015678 both give
        // 0x5678, and the later callback replaces the earlier one.
        callbacks.put(requestCode, callback);
        activity.startActivityForResult(intent, requestCode);
    }

    public void handleResult(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = callbacks.get(requestCode);
        if (callback != null) {
            // Removed before onResult, so each callback fires once, and one that starts another
            // activity from onResult keeps its new entry.
            callbacks.remove(requestCode);
            callback.onResult(resultCode, data);
        }
    }
}
