package com.evlalor.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Layout;
import android.text.StaticLayout;

import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsTextInfo;

/**
 * A text sticker of psInfo.width x psInfo.height: the background drawable, then the text laid out
 * the way AddTextActivity measures it (same paint, &lt;i&gt; wrapper for italic, the box's width),
 * aligned as chosen and centred vertically.
 */
public class TextSticker extends Sticker {

	private final Drawable background;
	private final PsInfo psInfo;
	private final StaticLayout layout;

	public TextSticker(Context context, Drawable background, PsInfo psInfo) {
		this.background = background;
		this.psInfo = psInfo;
		PsTextInfo info = psInfo.textInfo;
		String text = info.isItalic ? "<i>" + info.text + "</i>" : info.text;
		Layout.Alignment alignment = info.alignment != null ? info.alignment : Layout.Alignment.ALIGN_NORMAL;
		layout = new StaticLayout(Html.fromHtml(text), StickerPaints.createTextPaint(context, info),
				Math.max(1, psInfo.width), alignment, 1.0f, 0.0f, true);
	}

	public PsInfo getPsInfo() {
		return psInfo;
	}

	@Override
	public int getWidth() {
		return psInfo.width;
	}

	@Override
	public int getHeight() {
		return psInfo.height;
	}

	@Override
	protected void drawContent(Canvas canvas) {
		background.setBounds(0, 0, getWidth(), getHeight());
		background.draw(canvas);
		canvas.save();
		canvas.clipRect(0, 0, getWidth(), getHeight());
		canvas.translate(0, Math.max(0, (getHeight() - layout.getHeight()) / 2f));
		layout.draw(canvas);
		canvas.restore();
	}
}
