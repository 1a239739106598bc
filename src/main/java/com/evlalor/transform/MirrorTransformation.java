/*
 * A Glide bitmap transformation that flips the decoded image left to right (HORIZONTAL) or top to
 * bottom (VERTICAL) with a scaling Matrix. The orientation set at construction drives the flip,
 * the disk cache key, equals and hashCode, so two instances with the same orientation count as the
 * same transformation; the no-argument constructor picks VERTICAL.
 */
package com.evlalor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;

import java.security.MessageDigest;

import jp.wasabeef.glide.transformations.BitmapTransformation;

/**
 * 水平/垂直变换。
 *
 */
public class MirrorTransformation extends BitmapTransformation {
    private static final String ID = "jp.wasabeef.glide.transformations.MirrorTransFormation.1";

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private int orientation;

    public MirrorTransformation(){
        this(MirrorTransformation.VERTICAL);
    }

    public MirrorTransformation(int orientation) {
        super();
        this.orientation = orientation;
    }

    @Override protected Bitmap transform(Context context, BitmapPool pool, Bitmap sourceBitmap,
                                 int outWidth, int outHeight) {
        return mirror(sourceBitmap, this.orientation);
    }

    public Bitmap mirror(Bitmap source, int orientation) {
        Matrix matrix = new Matrix();
        // setScale replaces the whole matrix, so exactly one flip applies; any other orientation
        // value leaves the identity matrix and no flip.
        if (orientation == HORIZONTAL)
            matrix.setScale(-1, 1);
        if (orientation == VERTICAL)
            matrix.setScale(1, -1);

        // outWidth and outHeight are ignored, so the result keeps the source size.
        return Bitmap.createBitmap(source, 0, 0, source.getWidth()
                , source.getHeight(), matrix, true);
    }

    @Override public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + orientation).getBytes(CHARSET));
    }

    @Override public boolean equals(Object o) {
        return o instanceof MirrorTransformation
                && ((MirrorTransformation) o).orientation == orientation;
    }

    @Override public int hashCode() {
        return ID.hashCode() + orientation;
    }
}
