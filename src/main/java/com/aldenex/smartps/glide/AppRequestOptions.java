/*
 * Gives Glide's RequestOptions covariant return types, so option chains started from
 * AppRequestOptions keep that type, which is the type AppRequestManager.setRequestOptions stores.
 * Each method calls the parent and casts the result, relying on the parent returning this object
 * or a copy of the same class. None of the methods adds behavior. The class is final, so every
 * instance is exactly this class.
 */
package com.aldenex.smartps.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

public final class AppRequestOptions extends RequestOptions implements Cloneable {
	/**
	 * Starts from the parent's default options. Settings from another object are added with apply,
	 * as AppRequestManager does.
	 */
	public AppRequestOptions() {
		super();
	}

	@Override
	public AppRequestOptions clone() {
		return (AppRequestOptions) super.clone();
	}

	@Override
	public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
		return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@Override
	public AppRequestOptions placeholder(int resourceId) {
		return (AppRequestOptions) super.placeholder(resourceId);
	}

	@Override
	public AppRequestOptions priority(Priority priority) {
		return (AppRequestOptions) super.priority(priority);
	}

	@Override
	public AppRequestOptions diskCacheStrategy(DiskCacheStrategy diskCacheStrategy) {
		return (AppRequestOptions) super.diskCacheStrategy(diskCacheStrategy);
	}

	@Override
	public AppRequestOptions format(DecodeFormat value) {
		return (AppRequestOptions) super.format(value);
	}

	@Override
	public AppRequestOptions downsample(DownsampleStrategy strategy) {
		return (AppRequestOptions) super.downsample(strategy);
	}

	@Override
	public AppRequestOptions signature(Key value) {
		return (AppRequestOptions) super.signature(value);
	}

	@Override
	public AppRequestOptions onlyRetrieveFromCache(boolean flag) {
		return (AppRequestOptions) super.onlyRetrieveFromCache(flag);
	}

	@Override
	public AppRequestOptions skipMemoryCache(boolean flag) {
		return (AppRequestOptions) super.skipMemoryCache(flag);
	}

	@Override
	public AppRequestOptions error(int resourceId) {
		return (AppRequestOptions) super.error(resourceId);
	}

	@Override
	public AppRequestOptions fallback(int resourceId) {
		return (AppRequestOptions) super.fallback(resourceId);
	}

	/**
	 * Sets a fixed pixel size, for example override(200, 100) loads at 200x100 whatever size the
	 * target measures.
	 */
	@Override
	public AppRequestOptions override(int width, int height) {
		return (AppRequestOptions) super.override(width, height);
	}

	/**
	 * Settings present in the given options overwrite the matching ones here, and all other
	 * settings stay as they were.
	 */
	@Override
	public AppRequestOptions apply(BaseRequestOptions<?> options) {
		return (AppRequestOptions) super.apply(options);
	}

	@Override
	public AppRequestOptions decode(Class<?> resourceClass) {
		return (AppRequestOptions) super.decode(resourceClass);
	}

	@Override
	public AppRequestOptions optionalCenterCrop() {
		return (AppRequestOptions) super.optionalCenterCrop();
	}

	@Override
	public <Y> AppRequestOptions set(Option<Y> option, Y value) {
		return (AppRequestOptions) super.set(option, value);
	}

	@Override
	public AppRequestOptions centerCrop() {
		return (AppRequestOptions) super.centerCrop();
	}

	@Override
	public AppRequestOptions optionalFitCenter() {
		return (AppRequestOptions) super.optionalFitCenter();
	}

	@Override
	public AppRequestOptions fitCenter() {
		return (AppRequestOptions) super.fitCenter();
	}

	@Override
	public AppRequestOptions optionalCenterInside() {
		return (AppRequestOptions) super.optionalCenterInside();
	}

	/**
	 * Locks these options in the parent, so later setter calls are refused unless auto-cloning is
	 * on. Use clone() to get a copy that can be changed.
	 */
	@Override
	public AppRequestOptions lock() {
		return (AppRequestOptions) super.lock();
	}

	@Override
	public AppRequestOptions transform(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.transform(transformation);
	}

	@SafeVarargs
	@Override
	public final AppRequestOptions transform(Transformation<Bitmap>... transforms) {
		return (AppRequestOptions) super.transform(transforms);
	}

	/**
	 * autoClone locks the options and makes later setter calls work on a fresh copy. The cast
	 * holds because that copy keeps this class.
	 */
	@Override
	public AppRequestOptions autoClone() {
		return (AppRequestOptions) super.autoClone();
	}
}
