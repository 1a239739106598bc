package com.evlalor.lib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.MediaScannerConnection;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.evlalor.transform.model.PsInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the background view(s) as children and draws the stickers over them. A touch selects the
 * top sticker under it and drags it; the icons drawn at the selected sticker's corners get the
 * touches that start on them.
 */
public class StickerView extends FrameLayout {

	/** addStickerAt positions, as flags. */
	public static final int CENTER = 1, TOP = 2, LEFT = 4, RIGHT = 8, BOTTOM = 16;

	private final List<Sticker> stickers = new ArrayList<>();
	private List<StickerIcon> icons = new ArrayList<>();
	private Sticker currentSticker;
	private StickerIcon currentIcon;
	private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float touchRadius;
	/** State when the current touch went down. */
	private final Matrix downMatrix = new Matrix();
	private float downX, downY;
	private PointF downCenter;

	public StickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		touchRadius = 16 * getResources().getDisplayMetrics().density;
		borderPaint.setColor(Color.WHITE);
		borderPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
	}

	public void setIcons(List<StickerIcon> icons) {
		this.icons = new ArrayList<>(icons);
		invalidate();
	}

	public Sticker getCurrentSticker() {
		return currentSticker;
	}

	public int getStickerCount() {
		return stickers.size();
	}

	/** Adds the sticker in the middle, scaled to fit half the view, and selects it. */
	public void addSticker(final Sticker sticker) {
		if (getWidth() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					addSticker(sticker);
				}
			});
			return;
		}
		float fit = Math.min(getWidth(), getHeight()) / 2f / Math.max(sticker.getWidth(), sticker.getHeight());
		place(sticker, CENTER, 0, 0, fit, 0);
	}

	/**
	 * Adds the sticker at a position (CENTER, or TOP/LEFT/RIGHT/BOTTOM flags), moved by the
	 * placement's x/y pixels, scaled by its scale and rotated by its degree, and selects it.
	 */
	public void addStickerAt(final Sticker sticker, final int position, final PsInfo placement) {
		if (getWidth() == 0) {
			post(new Runnable() {
				@Override
				public void run() {
					addStickerAt(sticker, position, placement);
				}
			});
			return;
		}
		place(sticker, position, placement.x, placement.y, placement.scale, placement.degree);
	}

	private void place(Sticker sticker, int position, float x, float y, float scale, float degree) {
		float left = (getWidth() - sticker.getWidth()) / 2f;
		float top = (getHeight() - sticker.getHeight()) / 2f;
		if ((position & TOP) != 0) top = 0;
		if ((position & BOTTOM) != 0) top = getHeight() - sticker.getHeight();
		if ((position & LEFT) != 0) left = 0;
		if ((position & RIGHT) != 0) left = getWidth() - sticker.getWidth();
		sticker.matrix.setTranslate(left + x, top + y);
		PointF center = sticker.center();
		sticker.matrix.postScale(scale, scale, center.x, center.y);
		sticker.matrix.postRotate(degree, center.x, center.y);
		stickers.add(sticker);
		currentSticker = sticker;
		invalidate();
	}

	/** Puts the sticker in place of the selected one, keeping its centre, scale and rotation. */
	public boolean replace(Sticker sticker) {
		int index = stickers.indexOf(currentSticker);
		if (index < 0) {
			return false;
		}
		sticker.matrix.set(currentSticker.matrix);
		sticker.matrix.preTranslate((currentSticker.getWidth() - sticker.getWidth()) / 2f,
				(currentSticker.getHeight() - sticker.getHeight()) / 2f);
		stickers.set(index, sticker);
		currentSticker = sticker;
		invalidate();
		return true;
	}

	public void removeCurrentSticker() {
		stickers.remove(currentSticker);
		currentSticker = null;
		invalidate();
	}

	/** Scales the selected sticker about its centre by how far the touch moved from it. */
	public void scaleCurrentSticker(MotionEvent event) {
		float from = distance(downCenter, downX, downY);
		if (currentSticker != null && from > 0) {
			float factor = distance(downCenter, event.getX(), event.getY()) / from;
			currentSticker.matrix.set(downMatrix);
			currentSticker.matrix.postScale(factor, factor, downCenter.x, downCenter.y);
			invalidate();
		}
	}

	/** Rotates the selected sticker about its centre by the angle the touch turned around it. */
	public void rotateCurrentSticker(MotionEvent event) {
		if (currentSticker != null) {
			double from = Math.atan2(downY - downCenter.y, downX - downCenter.x);
			double to = Math.atan2(event.getY() - downCenter.y, event.getX() - downCenter.x);
			currentSticker.matrix.set(downMatrix);
			currentSticker.matrix.postRotate((float) Math.toDegrees(to - from), downCenter.x, downCenter.y);
			invalidate();
		}
	}

	private static float distance(PointF center, float x, float y) {
		return (float) Math.hypot(x - center.x, y - center.y);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		drawStickers(canvas, true);
	}

	private void drawStickers(Canvas canvas, boolean withControls) {
		for (Sticker sticker : stickers) {
			sticker.draw(canvas);
		}
		if (withControls && currentSticker != null) {
			PointF[] corners = {currentSticker.map(0, 0), currentSticker.map(currentSticker.getWidth(), 0),
					currentSticker.map(0, currentSticker.getHeight()),
					currentSticker.map(currentSticker.getWidth(), currentSticker.getHeight())};
			int[][] edges = {{0, 1}, {1, 3}, {3, 2}, {2, 0}};
			for (int[] edge : edges) {
				canvas.drawLine(corners[edge[0]].x, corners[edge[0]].y, corners[edge[1]].x, corners[edge[1]].y, borderPaint);
			}
			for (StickerIcon icon : icons) {
				icon.draw(canvas, corners[icon.position].x, corners[icon.position].y);
			}
		}
	}

	private StickerIcon findIcon(float x, float y) {
		if (currentSticker != null) {
			for (StickerIcon icon : icons) {
				if (icon.isHit(x, y, touchRadius)) {
					return icon;
				}
			}
		}
		return null;
	}

	private Sticker findSticker(float x, float y) {
		for (int i = stickers.size() - 1; i >= 0; i--) {
			if (stickers.get(i).contains(x, y)) {
				return stickers.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return event.getAction() == MotionEvent.ACTION_DOWN
				&& (findIcon(event.getX(), event.getY()) != null || findSticker(event.getX(), event.getY()) != null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				currentIcon = findIcon(downX, downY);
				if (currentIcon == null) {
					currentSticker = findSticker(downX, downY);
				}
				if (currentSticker != null) {
					downMatrix.set(currentSticker.matrix);
					downCenter = currentSticker.center();
				}
				if (currentIcon != null && currentIcon.iconEvent != null) {
					currentIcon.iconEvent.onActionDown(this, event);
				}
				invalidate();
				return currentSticker != null;
			case MotionEvent.ACTION_MOVE:
				if (currentIcon != null && currentIcon.iconEvent != null) {
					currentIcon.iconEvent.onActionMove(this, event);
				} else if (currentIcon == null && currentSticker != null) {
					currentSticker.matrix.set(downMatrix);
					currentSticker.matrix.postTranslate(event.getX() - downX, event.getY() - downY);
					invalidate();
				}
				return true;
			case MotionEvent.ACTION_UP:
				if (currentIcon != null && currentIcon.iconEvent != null) {
					currentIcon.iconEvent.onActionUp(this, event);
				}
				currentIcon = null;
				return true;
		}
		return true;
	}

	/**
	 * Writes what the view shows, without the selection controls, as a JPEG (transparent parts
	 * white), then has the gallery scan it. Returns once the file is written; may run on a worker
	 * thread.
	 */
	public void save(File file) {
		Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == VISIBLE) {
				canvas.save();
				canvas.translate(child.getLeft(), child.getTop());
				child.draw(canvas);
				canvas.restore();
			}
		}
		drawStickers(canvas, false);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
		} catch (IOException e) {
			Log.e("StickerView", "cannot write " + file, e);
			return;
		}
		bitmap.recycle();
		MediaScannerConnection.scanFile(getContext(), new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
	}
}
