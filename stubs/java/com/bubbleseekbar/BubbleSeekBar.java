/*
 * Stand-in for BubbleSeekBar: a seek bar from 0 to 100 that reports progress while moving and when
 * the thumb is released.
 */
package com.bubbleseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class BubbleSeekBar extends SeekBar {

	public interface OnProgressChangedListener {
		void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

		void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

		void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
	}

	private OnProgressChangedListener listener;

	public BubbleSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The range is fixed at 0 to 100. BubbleSeekBar reads its range from the bsb_min and
		// bsb_max attributes, which this stub ignores.
		setMax(100);
		setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				if (listener != null) {
					listener.onProgressChanged(BubbleSeekBar.this, progress, progress, fromUser);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (listener != null) {
					listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgress());
					listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgress(), true);
				}
			}
		});
	}

	public void setOnProgressChangedListener(OnProgressChangedListener listener) {
		this.listener = listener;
	}
}
