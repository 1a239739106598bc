/*
 * Pairs each FilterType with a display name and turns a FilterType plus a mirror flag into the
 * Glide bitmap transformations that previews apply. buildMappings pairs the enum constants with a
 * name list supplied by the caller, matching them by position. The three lookup methods search
 * that list linearly and fall back to None, an empty name or index 0. createTransformations
 * returns an array of length 2, filter first and mirror second, using a shared no-op
 * transformation for any slot that needs no change.
 */
package com.evlalor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.Resource;
import com.evlalor.transform.model.FilterType;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.wasabeef.glide.transformations.ColorFilterTransformation;
import jp.wasabeef.glide.transformations.GrayscaleTransformation;
import jp.wasabeef.glide.transformations.gpu.BrightnessFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ContrastFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.InvertFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.KuwaharaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.PixelationFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SepiaFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SketchFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.SwirlFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.ToonFilterTransformation;
import jp.wasabeef.glide.transformations.gpu.VignetteFilterTransformation;

public class FilterMapper {
    public String name;
    public FilterType type;

    /**
     * name must be non-null, since equals is called on it; the first mapping with that name wins,
     * and no match gives None.
     */
    public static FilterType findTypeByName(String name, List<FilterMapper> mappings){
        for(FilterMapper mapper: mappings){
            if(name.equals(mapper.name)){
                return mapper.type;
            }
        }

        return FilterType.None;
    }

    /**
     * Compares enum identity; with no match it returns an empty string.
     */
    public static String findNameByType(FilterType filterType, List<FilterMapper> mappings){
        for(FilterMapper mapper: mappings){
            if(filterType==mapper.type){
                return mapper.name;
            }
        }

        return "";
    }

    /**
     * The position of the type's mapping, which is its entry in a spinner built from the same
     * names; 0 (None) when no mapping holds the type.
     */
    public static int indexOfType(FilterType filterType, List<FilterMapper> mappings){
        for(int i = 0; i < mappings.size(); i++){
            if(filterType==mappings.get(i).type){
                return i;
            }
        }

        return 0;
    }

    /**
     * filterNames must hold at least as many names as FilterType has constants, in enum
     * declaration order; name i labels constant i, extra names are ignored, and a shorter list
     * throws IndexOutOfBoundsException.
     */
    public static List<FilterMapper> buildMappings(List<String> filterNames){
        List<FilterMapper> list = new ArrayList<>();
        FilterType[] filterTypes = FilterType.class.getEnumConstants();
        for (int i = 0; i < filterTypes.length; i++) {
            FilterType type = filterTypes[i];
            String name = filterNames.get(i);
            FilterMapper mapper = new FilterMapper();
            mapper.name = name;
            mapper.type = type;
            list.add(mapper);
        }

        return list;
    }

    public static Transformation<Bitmap>[] createTransformations(Context context, FilterType filterType, boolean mirrored){
        // Created as a raw array because Java cannot create a generic array; it holds exactly
        // these two slots.
        Transformation<Bitmap>[] transformations = new Transformation[2];
        // A no-op transformation that returns its input and adds nothing to the disk cache key.
        Transformation<Bitmap> passThroughTransformation = new Transformation<Bitmap>() {
            @Override
            public void updateDiskCacheKey(MessageDigest messageDigest) {

            }

            @Override
            public Resource<Bitmap> transform(Context context, Resource<Bitmap> resource, int outWidth, int outHeight) {
                return resource;
            }
        };
        Transformation<Bitmap> filterTransformation = passThroughTransformation;
        // None matches no case and keeps the no-op.
        switch(filterType){
            case Contrast:
                filterTransformation = new ContrastFilterTransformation(3F);
                break;
            case Invert:
                filterTransformation = new InvertFilterTransformation();
                break;
            case Pixelation:
                filterTransformation = new PixelationFilterTransformation(10F);
                break;
            case Sketch:
                filterTransformation = new SketchFilterTransformation();
                break;
            case Swirl:
                filterTransformation = new SwirlFilterTransformation(0.9f, 1f
                        , new PointF(0.5f, 0.5f));
                break;
            case Brightness:
                filterTransformation = new BrightnessFilterTransformation(0.5F);
                break;
            case Kuwahara:
                filterTransformation = new KuwaharaFilterTransformation(10);
                break;
            case Toon:
                filterTransformation = new ToonFilterTransformation(0.2F, 10F);
                break;
            case ColorFilte:
                filterTransformation = new ColorFilterTransformation(0x4500CCCC);
                break;
            case Sepia:
                filterTransformation = new SepiaFilterTransformation(1F);
                break;
            case Vignette:
                filterTransformation = new VignetteFilterTransformation();
                break;
            case Grayscale:
                filterTransformation = new GrayscaleTransformation();
                break;
        }

        Transformation<Bitmap> mirrorTransformation = passThroughTransformation;
        // Only horizontal flips are produced here; an unmirrored request gets the no-op.
        if(mirrored){
            mirrorTransformation = new MirrorTransformation(MirrorTransformation.HORIZONTAL);
        }

        // Glide applies the array in order, so the filter runs before the flip.
        transformations[0] = filterTransformation;
        transformations[1] = mirrorTransformation;
        return transformations;
    }
}
