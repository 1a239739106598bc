/*
 * Starts a Glide load of a URL into an ImageView and wraps any caller listener in one that
 * forwards every success and failure first. After a success, the wrapper sets the view's layout
 * height from the image's proportions at the view's current width. When that height is too tall,
 * it switches the view to cropping instead of stretching.
 */
package com.aldenex.smartps.glide;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renbera.libs.DensityUtils;

public class ImageLoader {

	public static void loadIntoView(final Activity context, String url, final ImageView imageView) {
		loadIntoViewWithListener(context, url, imageView, null);
	}

	public static void loadIntoViewWithListener(final Activity context, String url, final ImageView imageView,
	                                            final RequestListener<Drawable> imageGlideListener) {
		// Both callbacks return false, so Glide still places the image in the view after this
		// listener has run.
		RequestListener<Drawable> glideListener = new RequestListener<Drawable>() {

			@Override
			public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
			                               DataSource dataSource, boolean isFirstResource) {
				if (imageGlideListener != null) {
					imageGlideListener.onResourceReady(resource, model, target, dataSource, isFirstResource);
				}
				// With a null view, the caller's listener is still told of the result before this
				// returns.
				if (imageView == null)
					return false;
				if (imageView.getScaleType() != ScaleType.FIT_XY) {
					imageView.setScaleType(ScaleType.FIT_XY);
				}
				ViewGroup.LayoutParams params = imageView.getLayoutParams();

				// Fit the view height to the image's aspect ratio, capped at half the screen height
				int vw = imageView.getWidth() - imageView.getPaddingLeft() - imageView.getPaddingRight();
				// Example: a content width of 1080 and a 540x960 image give scale 2.0 and vh 1920.
				// On a screen 2000 pixels tall the cap of 1000 applies, and CENTER_CROP shows the
				// middle of the image.
				float scale = (float) vw / (float) resource.getIntrinsicWidth();
				int vh = Math.round(resource.getIntrinsicHeight() * scale);
				if (vh > DensityUtils.getScreenSize(context).height / 2) {
					imageView.setScaleType(ScaleType.CENTER_CROP);
					vh = DensityUtils.getScreenSize(context).height / 2;
				} else {
					imageView.setScaleType(ScaleType.FIT_XY);
				}
				// Padding is added back because the layout height includes it, while vh covers
				// only the content.
				params.height = vh + imageView.getPaddingTop() + imageView.getPaddingBottom();
				imageView.setLayoutParams(params);

				return false;
			}

			@Override
			public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
			                            boolean isFirstResource) {
				if (imageGlideListener != null) {
					imageGlideListener.onLoadFailed(e, model, target, isFirstResource);
				}
				return false;
			}
		};

		Glide.with(context).load(url).listener(glideListener).into(imageView);

	}

}
