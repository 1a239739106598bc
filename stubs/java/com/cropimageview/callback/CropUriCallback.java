/* Stand-in for the crop view library's callback with the saved file's Uri. */
package com.cropimageview.callback;

import android.net.Uri;

public interface CropUriCallback {
	void onSuccess(Uri uri);

	void onError(Throwable e);
}
