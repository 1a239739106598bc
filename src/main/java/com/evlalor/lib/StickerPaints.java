package com.evlalor.lib;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;

import com.evlalor.transform.model.PsTextInfo;

/**
 * The paint text stickers are drawn and measured with.
 */
public class StickerPaints {

	/**
	 * Colour, size (fontSize in sp), bold and underline from the text info. shadowEnabled is the
	 * text screen's "空心" (hollow) switch: the letters are drawn as outlines. Italic comes from the
	 * &lt;i&gt; wrapper around the text, not from the paint.
	 */
	public static TextPaint createTextPaint(Context context, PsTextInfo info) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(info.fontColor);
		paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, info.fontSize,
				context.getResources().getDisplayMetrics()));
		paint.setFakeBoldText(info.isBoldText);
		paint.setUnderlineText(info.isUnderline);
		if (info.shadowEnabled) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(Math.max(1f, paint.getTextSize() / 20));
		}
		return paint;
	}
}
