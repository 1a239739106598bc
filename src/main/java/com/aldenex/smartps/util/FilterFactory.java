package com.aldenex.smartps.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.evlalor.transform.MirrorTransformation;
import com.evlalor.transform.model.FilterType;

import java.security.MessageDigest;

public class FilterFactory {
    /**
     * Always returns two transformations. [0] is the filter for the type and [1] is the mirror,
     * with pass-through when unused. Callers can apply both unconditionally.
     */
    public static Transformation<Bitmap>[] createFilters(Context context, FilterType filterType, boolean mirror) {
        Transformation<Bitmap>[] filters = new Transformation[2];
        // Returns its input unchanged and adds nothing to the disk cache key.
        Transformation<Bitmap> emptyFilter = new Transformation<Bitmap>() {
            @Override
            public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
                return resource;
            }

            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {

            }
        };
        Transformation<Bitmap> filter;
        switch (filterType) {
            case Contrast:
                filter = new jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation(3.0f);
                break;

            case Sepia:
                filter = new jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation(1.0f);
                break;

            case Toon:
                filter = new jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation(0.2f, 10.0f);
                break;

            case Sketch:
                filter = new jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation();
                break;
            case Vignette:
                filter = new jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation();
                break;

            case Pixelation:
                filter = new jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation(10.0f);
                break;

            case Invert:
                filter = new jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation();
                break;

            case Grayscale:
                filter = new jp.wasabeef.glide.transformations.GrayscaleTransformation();
                break;

            case Swirl:
                filter = new jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation(0.9f, 1.0f, new PointF(0.5f, 0.5f));
                break;

            case ColorFilte:
                filter = new jp.wasabeef.glide.transformations.ColorFilterTransformation(0x4500CCCC);
                break;

            case Brightness:
                filter = new jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation(0.5f);
                break;

            case Kuwahara:
                filter = new jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation(10);
                break;

            // Any type not listed falls back to pass-through.
            default:
                filter = emptyFilter;
                break;
        }

        if (mirror) {
            filters[1] = new MirrorTransformation(0);
        } else {
            filters[1] = emptyFilter;
        }

        filters[0] = filter;
        return filters;
    }
}
