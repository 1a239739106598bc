/* Stand-in for the crop view library's callback with the cropped bitmap. */
package com.cropimageview.callback;

import android.graphics.Bitmap;

public interface CropBitmapCallback {
	void onSuccess(Bitmap cropped);

	void onError(Throwable e);
}
