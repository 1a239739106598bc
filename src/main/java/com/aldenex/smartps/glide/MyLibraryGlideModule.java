package com.aldenex.smartps.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.AppGlideModule;

import java.io.File;

/**
 * Glide app module that puts the disk cache in a folder under the app's external cache directory,
 * or under its internal one when external storage is unavailable.
 */
public class MyLibraryGlideModule extends AppGlideModule {

	public MyLibraryGlideModule() {
		super();
	}

	/**
	 * Returns the same folder that applyOptions hands to the disk cache, so both places must keep
	 * the "GlideCacheDir" name in sync.
	 */
	public static String getCachePath(Context context) {
		return buildCachePath(context, "GlideCacheDir");
	}


	private static String buildCachePath(Context context, String cacheDir) {

		File externalCacheDir = context.getExternalCacheDir();
		return (externalCacheDir != null ? externalCacheDir : context.getCacheDir()) + "/" + cacheDir;
	}

	@Override
	public void registerComponents(Context context, Glide glide, Registry registry) {
		super.registerComponents(context, glide, registry);
	}

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		super.applyOptions(context, builder);

		String cacheDir = buildCachePath(context, "GlideCacheDir");

		// 500 * 1024 * 1024 = 524,288,000 bytes, which still fits in an int.
		builder.setDiskCache(new DiskLruCacheFactory(cacheDir, /*cache size*/500 * 1024 * 1024));
	}
}
