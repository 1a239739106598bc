// Stands in for Umeng share's UMImage: a picture to share, from a bitmap or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class UMImage extends BaseMediaObject {
    public enum CompressStyle { SCALE }

    public CompressStyle compressStyle;
    private final Bitmap bitmap;

    public UMImage(Context context, Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public UMImage(Context context, int drawableRes) {
        this(context, BitmapFactory.decodeResource(context.getResources(), drawableRes));
    }

    @Override
    public String toUrl() {
        return "";
    }

    @Override
    public String toString() {
        return bitmap == null ? "image none" : "image " + bitmap.getWidth() + "x" + bitmap.getHeight();
    }
}
