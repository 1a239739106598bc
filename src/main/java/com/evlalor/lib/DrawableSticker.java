package com.evlalor.lib;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.evlalor.transform.model.PsInfo;

/**
 * A picture sticker: the drawable at its intrinsic size, with the PsInfo it was made from.
 */
public class DrawableSticker extends Sticker {

	private final Drawable drawable;
	private final PsInfo psInfo;

	public DrawableSticker(Drawable drawable, PsInfo psInfo) {
		this.drawable = drawable;
		this.psInfo = psInfo;
	}

	public PsInfo getPsInfo() {
		return psInfo;
	}

	@Override
	public int getWidth() {
		return drawable.getIntrinsicWidth();
	}

	@Override
	public int getHeight() {
		return drawable.getIntrinsicHeight();
	}

	@Override
	protected void drawContent(Canvas canvas) {
		drawable.setBounds(0, 0, getWidth(), getHeight());
		drawable.draw(canvas);
	}
}
