/*
 * Stand-in for ColorPickerView's ColorPanelView: a box filled with its colour inside a grey border.
 */
package com.colorpickerview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class ColorPanelView extends View {

	private int color = Color.BLACK;
	private final Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint border = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ColorPanelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		border.setStyle(Paint.Style.STROKE);
		border.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
		border.setColor(Color.GRAY);
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		fill.setColor(color);
		canvas.drawRect(0, 0, getWidth(), getHeight(), fill);
		canvas.drawRect(0, 0, getWidth(), getHeight(), border);
	}
}
