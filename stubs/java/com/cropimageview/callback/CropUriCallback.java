package com.cropimageview.callback;

import android.net.Uri;

/** Stand-in for the crop view library's callback with the saved file's Uri. */
public interface CropUriCallback {
	void onSuccess(Uri uri);

	void onError(Throwable e);
}
