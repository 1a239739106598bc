/*
 * Stand-in for SimpleCropView's CropImageView: shows the picture with a crop frame of the chosen
 * ratio that is moved by dragging and resized from its corners; crops (and rotates) the picture
 * and writes it to a file on a worker thread.
 */
package com.cropimageview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cropimageview.callback.CropBitmapCallback;
import com.cropimageview.callback.CropUriCallback;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageView extends ImageView {

	/**
	 * This stub has no FIT_IMAGE, CIRCLE or CIRCLE_SQUARE modes, which SimpleCropView's CropMode
	 * offers.
	 */
	public enum CropMode { FREE, SQUARE, RATIO_3_4, RATIO_4_3, RATIO_9_16, RATIO_16_9, CUSTOM }

	public enum RotationType {
		ROTATE_90D(90), ROTATE_180D(180), ROTATE_270D(270);

		final int degrees;

		RotationType(int degrees) {
			this.degrees = degrees;
		}
	}

	private CropMode cropMode = CropMode.FREE;
	private int customRatioX = 1, customRatioY = 1;
	private int outputWidth, outputHeight;
	private Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.PNG;
	private int rotation;
	/** The frame, as fractions of the (rotated) picture's width and height. */
	private final RectF frame = new RectF(0, 0, 1, 1);
	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Handler uiHandler = new Handler(Looper.getMainLooper());
	private float lastX, lastY;
	private boolean resizing;

	public CropImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(Color.WHITE);
		framePaint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
	}

	public void setCropMode(CropMode mode) {
		cropMode = mode;
		resetFrame();
	}

	public void setCustomRatio(int ratioX, int ratioY) {
		customRatioX = ratioX;
		customRatioY = ratioY;
		resetFrame();
	}

	public void setOutputSize(int width, int height) {
		outputWidth = width;
		outputHeight = height;
	}

	public void setCompressFormat(Bitmap.CompressFormat format) {
		compressFormat = format;
	}

	public void rotateImage(RotationType type) {
		rotation = (rotation + type.degrees) % 360;
		resetFrame();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (frame != null) {
			// the ImageView constructor may set a drawable before the fields exist
			resetFrame();
		}
	}

	/** Width / height of the frame wanted by the mode, or 0 for a free frame. */
	private float ratio() {
		switch (cropMode) {
			case SQUARE: return 1f;
			case RATIO_3_4: return 3f / 4;
			case RATIO_4_3: return 4f / 3;
			case RATIO_9_16: return 9f / 16;
			case RATIO_16_9: return 16f / 9;
			case CUSTOM: return (float) customRatioX / customRatioY;
			default: return 0;
		}
	}

	private Bitmap source() {
		Drawable drawable = getDrawable();
		if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		drawable.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
		drawable.draw(new Canvas(bitmap));
		return bitmap;
	}

	private float[] rotatedSize() {
		Drawable d = getDrawable();
		float w = d.getIntrinsicWidth(), h = d.getIntrinsicHeight();
		return rotation % 180 == 0 ? new float[]{w, h} : new float[]{h, w};
	}

	/** The largest centred frame of the wanted ratio. */
	private void resetFrame() {
		frame.set(0, 0, 1, 1);
		if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0 && ratio() > 0) {
			float[] size = rotatedSize();
			float widthFraction = Math.min(1f, size[1] * ratio() / size[0]);
			float heightFraction = Math.min(1f, size[0] / ratio() / size[1]);
			frame.set((1 - widthFraction) / 2, (1 - heightFraction) / 2, (1 + widthFraction) / 2, (1 + heightFraction) / 2);
		}
		updateImageMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateImageMatrix();
	}

	/** The picture rotated and fitted into the view; also maps the frame to the screen. */
	private Matrix displayMatrix() {
		Matrix matrix = new Matrix();
		Drawable d = getDrawable();
		if (d == null || getWidth() == 0 || d.getIntrinsicWidth() <= 0) {
			return matrix;
		}
		float[] size = rotatedSize();
		matrix.postRotate(rotation);
		RectF bounds = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		matrix.mapRect(bounds);
		matrix.postTranslate(-bounds.left, -bounds.top);
		float scale = Math.min(getWidth() / size[0], getHeight() / size[1]);
		matrix.postScale(scale, scale);
		matrix.postTranslate((getWidth() - size[0] * scale) / 2, (getHeight() - size[1] * scale) / 2);
		return matrix;
	}

	private void updateImageMatrix() {
		setImageMatrix(displayMatrix());
		invalidate();
	}

	private RectF frameOnScreen() {
		float[] size = rotatedSize();
		float scale = Math.min(getWidth() / size[0], getHeight() / size[1]);
		RectF rect = new RectF(frame.left * size[0] * scale, frame.top * size[1] * scale, frame.right * size[0] * scale, frame.bottom * size[1] * scale);
		rect.offset((getWidth() - size[0] * scale) / 2, (getHeight() - size[1] * scale) / 2);
		return rect;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (getDrawable() != null && getDrawable().getIntrinsicWidth() > 0) {
			canvas.drawRect(frameOnScreen(), framePaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null || getDrawable().getIntrinsicWidth() <= 0) {
			return false;
		}
		RectF onScreen = frameOnScreen();
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				float corner = 24 * getResources().getDisplayMetrics().density;
				// Only the bottom-right corner starts a resize here, unlike SimpleCropView, which
				// has a handle at each corner of the frame.
				resizing = Math.abs(event.getX() - onScreen.right) < corner && Math.abs(event.getY() - onScreen.bottom) < corner;
				lastX = event.getX();
				lastY = event.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				float dx = (event.getX() - lastX) / onScreen.width() * frame.width();
				float dy = (event.getY() - lastY) / onScreen.height() * frame.height();
				lastX = event.getX();
				lastY = event.getY();
				if (resizing) {
					resizeFrame(dx, dy);
				} else {
					float moveX = Math.max(-frame.left, Math.min(1 - frame.right, dx));
					float moveY = Math.max(-frame.top, Math.min(1 - frame.bottom, dy));
					frame.offset(moveX, moveY);
				}
				invalidate();
				return true;
		}
		return true;
	}

	/** Moves the bottom-right corner, keeping the mode's ratio and the frame inside the picture. */
	private void resizeFrame(float dx, float dy) {
		float minimum = 0.1f;
		float right = Math.max(frame.left + minimum, Math.min(1, frame.right + dx));
		float bottom = Math.max(frame.top + minimum, Math.min(1, frame.bottom + dy));
		if (ratio() > 0) {
			float[] size = rotatedSize();
			float height = (right - frame.left) * size[0] / ratio() / size[1];
			if (frame.top + height > 1) {
				height = 1 - frame.top;
				right = frame.left + height * size[1] * ratio() / size[0];
			}
			bottom = frame.top + height;
		}
		frame.right = right;
		frame.bottom = bottom;
	}

	/**
	 * Crops on a worker thread and writes the result to saveUri (a file Uri) in the chosen format;
	 * the callbacks run on the UI thread.
	 */
	public void startCrop(final Uri saveUri, final CropBitmapCallback cropCallback, final CropUriCallback saveCallback) {
		final Bitmap source = source();
		final RectF fractions = new RectF(frame);
		final int degrees = rotation;
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (source == null) {
					post(cropCallback, new IllegalStateException("no image to crop"));
					return;
				}
				Matrix rotate = new Matrix();
				rotate.setRotate(degrees);
				Bitmap rotated = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), rotate, true);
				int left = Math.round(fractions.left * rotated.getWidth());
				int top = Math.round(fractions.top * rotated.getHeight());
				int width = Math.max(1, Math.min(rotated.getWidth() - left, Math.round(fractions.width() * rotated.getWidth())));
				int height = Math.max(1, Math.min(rotated.getHeight() - top, Math.round(fractions.height() * rotated.getHeight())));
				Bitmap cropped = Bitmap.createBitmap(rotated, left, top, width, height);
				if (outputWidth > 0 && outputHeight > 0) {
					cropped = Bitmap.createScaledBitmap(cropped, outputWidth, outputHeight, true);
				}
				final Bitmap result = cropped;
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						cropCallback.onSuccess(result);
					}
				});
				// Opens saveUri's path as a plain file, so only file Uris work here.
				// SimpleCropView writes through the ContentResolver, which also accepts content
				// Uris.
				try (FileOutputStream out = new FileOutputStream(saveUri.getPath())) {
					result.compress(compressFormat, 95, out);
				} catch (IOException e) {
					post(saveCallback, e);
					return;
				}
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						saveCallback.onSuccess(saveUri);
					}
				});
			}
		}).start();
	}

	private void post(final Object callback, final Throwable error) {
		uiHandler.post(new Runnable() {
			@Override
			public void run() {
				if (callback instanceof CropBitmapCallback) {
					((CropBitmapCallback) callback).onError(error);
				} else {
					((CropUriCallback) callback).onError(error);
				}
			}
		});
	}
}
