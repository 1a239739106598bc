package com.evlalor.lib;

import android.view.MotionEvent;

/** Scales the selected sticker about its centre as its icon is dragged. */
public class ScaleIconEvent implements StickerIconListener {

	@Override
	public void onActionDown(StickerView stickerView, MotionEvent event) {
	}

	@Override
	public void onActionMove(StickerView stickerView, MotionEvent event) {
		stickerView.scaleCurrentSticker(event);
	}

	@Override
	public void onActionUp(StickerView stickerView, MotionEvent event) {
	}
}
