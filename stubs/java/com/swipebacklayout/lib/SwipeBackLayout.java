/*
 * Stand-in for SwipeBackLayout of the SwipeBackLayout library (repackaged as com.swipebacklayout,
 * not served by any registry). It holds the activity's content; a drag that starts within the edge
 * size of an enabled edge slides the content away, and past a third of the width (or on a fling)
 * the activity finishes.
 */
package com.swipebacklayout.lib;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The library's layout draws an edge shadow and a dimming scrim beside the dragged content, and
 * offers a settable scroll threshold and swipe listeners. This stub has none of these, and the
 * finish point is fixed at a third of the width.
 */
public class SwipeBackLayout extends FrameLayout {
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
	public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;

	private final ViewDragHelper dragHelper;
	private Activity activity;
	private View content;
	private int edgeFlags = EDGE_LEFT;
	private int edgeSize;
	private int trackingEdge;

	public SwipeBackLayout(Context context) {
		super(context);
		edgeSize = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		dragHelper = ViewDragHelper.create(this, new DragCallback());
	}

	public void setEdgeSize(int size) {
		edgeSize = size;
	}

	/**
	 * EDGE_LEFT, EDGE_RIGHT, both or'ed, or 0 for no swipe.
	 */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		this.edgeFlags = edgeFlags;
	}

	/**
	 * Moves the window's content into this layout.
	 */
	public void attachToActivity(Activity activity) {
		this.activity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		decor.removeView(content);
		addView(content);
		decor.addView(this);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (content == null) return false;
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			trackingEdge = 0;
			if ((edgeFlags & EDGE_LEFT) != 0 && event.getX() <= edgeSize) {
				trackingEdge = EDGE_LEFT;
			} else if ((edgeFlags & EDGE_RIGHT) != 0 && event.getX() >= getWidth() - edgeSize) {
				trackingEdge = EDGE_RIGHT;
			}
		}
		return trackingEdge != 0 && dragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (trackingEdge == 0) return super.onTouchEvent(event);
		dragHelper.processTouchEvent(event);
		return true;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		} else if (content != null && Math.abs(content.getLeft()) >= getWidth() && getWidth() > 0 && !activity.isFinishing()) {
			activity.finish();
			activity.overridePendingTransition(0, 0);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {
		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			return child == content && trackingEdge != 0;
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			return trackingEdge == EDGE_LEFT ? Math.max(0, Math.min(left, getWidth())) : Math.max(-getWidth(), Math.min(left, 0));
		}

		@Override
		public void onViewReleased(View child, float xvel, float yvel) {
			int width = getWidth();
			int target = 0;
			if (trackingEdge == EDGE_LEFT && (xvel > 0 && child.getLeft() > 0 || child.getLeft() > width / 3)) {
				target = width;
			} else if (trackingEdge == EDGE_RIGHT && (xvel < 0 && child.getLeft() < 0 || child.getLeft() < -width / 3)) {
				target = -width;
			}
			dragHelper.settleCapturedViewAt(target, 0);
			invalidate();
		}
	}
}
