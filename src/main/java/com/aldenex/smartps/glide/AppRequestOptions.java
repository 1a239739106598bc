package com.aldenex.smartps.glide;

import android.graphics.Bitmap;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.b_2;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.g;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;

/**
 * Every override only casts the parent's result to AppRequestOptions so chained calls keep this
 * type. Each cast throws ClassCastException if the parent returns an instance of another class.
 */
public final class AppRequestOptions extends RequestOptions implements Cloneable {
	public AppRequestOptions() {
		super();
	}

	/**
	 * Delegates to c() rather than Object.clone, so the copy is whatever c() returns, already
	 * typed as AppRequestOptions.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return c();
	}

	@Override
	public AppRequestOptions sizeMultiplier(float sizeMultiplier) {
		return (AppRequestOptions) super.sizeMultiplier(sizeMultiplier);
	}

	@Override
	public AppRequestOptions a(int i) {
		return (AppRequestOptions) super.a(i);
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
	public AppRequestOptions a(b_2 value) {
		return (AppRequestOptions) super.a(value);
	}

	@Override
	public AppRequestOptions downsample(DownsampleStrategy strategy) {
		return (AppRequestOptions) super.downsample(strategy);
	}

	@Override
	public AppRequestOptions a(g value) {
		return (AppRequestOptions) super.a(value);
	}

	@Override
	public AppRequestOptions a(boolean b) {
		return (AppRequestOptions) super.a(b);
	}

	@Override
	public AppRequestOptions b(boolean b) {
		return (AppRequestOptions) super.b(b);
	}

	@Override
	public AppRequestOptions c() {
		return (AppRequestOptions) super.c();
	}

	@Override
	public AppRequestOptions c(int i) {
		return (AppRequestOptions) super.c(i);
	}

	@Override
	public AppRequestOptions b(int i) {
		return (AppRequestOptions) super.b(i);
	}

	@Override
	public AppRequestOptions override(int w, int h) {
		return (AppRequestOptions) super.override(w, h);
	}

	@Override
	public AppRequestOptions apply(BaseRequestOptions<?> options) {
		return (AppRequestOptions) super.apply(options);
	}

	@Override
	public AppRequestOptions decode(Class<?> resourceClass) {
		return (AppRequestOptions) super.decode(resourceClass);
	}

	@Override
	public AppRequestOptions f() {
		return (AppRequestOptions) super.f();
	}

	@Override
	public <Y> AppRequestOptions set(Option<Y> option, Y y) {
		return (AppRequestOptions) super.set(option, y);
	}

	@Override
	public AppRequestOptions g() {
		return (AppRequestOptions) super.g();
	}

	@Override
	public AppRequestOptions h() {
		return (AppRequestOptions) super.h();
	}

	@Override
	public AppRequestOptions i() {
		return (AppRequestOptions) super.i();
	}

	@Override
	public AppRequestOptions j() {
		return (AppRequestOptions) super.j();
	}

	@Override
	public AppRequestOptions k() {
		return (AppRequestOptions) super.k();
	}

	@Override
	public AppRequestOptions a(Transformation<Bitmap> transformation) {
		return (AppRequestOptions) super.a(transformation);
	}

	@SafeVarargs
	@Override
	public final AppRequestOptions a(Transformation<Bitmap>... transforms) {
		return (AppRequestOptions) super.a(transforms);
	}

	@Override
	public AppRequestOptions l() {
		return (AppRequestOptions) super.l();
	}
}
