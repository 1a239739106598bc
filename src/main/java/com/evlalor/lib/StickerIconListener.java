package com.evlalor.lib;

import android.view.MotionEvent;

/**
 * Told about a touch that started on a StickerIcon of the selected sticker.
 */
public interface StickerIconListener {
	void onActionDown(StickerView stickerView, MotionEvent event);

	void onActionMove(StickerView stickerView, MotionEvent event);

	void onActionUp(StickerView stickerView, MotionEvent event);
}
