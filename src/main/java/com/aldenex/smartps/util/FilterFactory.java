package com.aldenex.smartps.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.Transformation;
import com.evlalor.transform.FilterMapper;
import com.evlalor.transform.model.FilterType;

public class FilterFactory {
    /**
     * Always returns two transformations. [0] is the filter for the type and [1] is the mirror,
     * with pass-through when unused. Callers can apply both unconditionally. FilterMapper builds
     * the same pair for the sticker screens, so it is made there.
     */
    public static Transformation<Bitmap>[] createFilters(Context context, FilterType filterType, boolean mirror) {
        return FilterMapper.createTransformations(context, filterType, mirror);
    }
}
