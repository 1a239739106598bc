package com.evlalor.lib;

import android.view.MotionEvent;

/** Rotates the selected sticker about its centre as its icon is dragged. */
public class RotateIconEvent implements StickerIconListener {

	@Override
	public void onActionDown(StickerView stickerView, MotionEvent event) {
	}

	@Override
	public void onActionMove(StickerView stickerView, MotionEvent event) {
		stickerView.rotateCurrentSticker(event);
	}

	@Override
	public void onActionUp(StickerView stickerView, MotionEvent event) {
	}
}
