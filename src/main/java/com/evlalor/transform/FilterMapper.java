package com.evlalor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;

import com.bumptech.glide.load.b.v;
import com.bumptech.glide.load.m;
import com.evlalor.transform.model.FilterType;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

import jp.a.a.a.a.d;
import jp.a.a.a.a.e;
import jp.a.a.a.a.f;
import jp.a.a.a.a.g;
import jp.a.a.a.a.h;
import jp.a.a.a.a.i;
import jp.a.a.a.a.j;
import jp.a.a.a.a.k;

public class FilterMapper {
    public String name;
    public FilterType type;

    /**
     * name must not be null. The first match wins, and no match gives None.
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
     * Returns an empty string when no mapping holds the type.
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
     * filterNames must follow FilterType declaration order, index 0 naming None; fewer names than
     * constants throws IndexOutOfBoundsException, and extra names are ignored.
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

    /**
     * Always returns two non-null entries: the filter at index 0 and the mirror at index 1.
     */
    public static m<Bitmap>[] createTransformations(Context context, FilterType filterType, boolean mirrored){
        m<Bitmap>[] transformations = new m[2];
        // Pass-through that returns the resource unchanged and adds nothing to the digest; it
        // fills any slot that has no effect.
        m<Bitmap> streamlineTransformation = new m<Bitmap>() {
            @Override
            public void a(MessageDigest messageDigest) {

            }

            @Override
            public v<Bitmap> a(Context context, v<Bitmap> resource, int outWidth, int outHeight) {
                return resource;
            }
        };
        m<Bitmap> filterTransformation = streamlineTransformation;
        // None, and any type without a case, keeps the pass-through.
        switch(filterType){
            case Contrast:
                filterTransformation = new jp.a.a.a.a.b_2(3F);
                break;
            case Invert:
                filterTransformation = new d();
                break;
            case Pixelation:
                filterTransformation = new f(10F);
                break;
            case Sketch:
                filterTransformation = new h();
                break;
            case Swirl:
                filterTransformation = new i(0.9f, 1f
                        , new PointF(0.5f, 0.5f));
                break;
            case Brightness:
                filterTransformation = new jp.a.a.a.a.a_2(0.5F);
                break;
            case Kuwahara:
                filterTransformation = new e(10);
                break;
            case Toon:
                filterTransformation = new j(0.2F, 10F);
                break;
            case ColorFilte:
                filterTransformation = new jp.a.a.a.b_2(0x4500CCCC);
                break;
            case Sepia:
                filterTransformation = new g(1F);
                break;
            case Vignette:
                filterTransformation = new k();
                break;
            case Grayscale:
                filterTransformation = new jp.a.a.a.c_2();
                break;
        }

        m<Bitmap> mirrorTransformation = streamlineTransformation;
        // Mirroring is always horizontal here.
        if(mirrored){
            mirrorTransformation = new MirrorTransformation(MirrorTransformation.HORIZONTAL);
        }

        transformations[0] = filterTransformation;
        transformations[1] = mirrorTransformation;
        return transformations;
    }
}
