package com.renbera.libs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells listeners when the soft keyboard opens or closes, judged from how much of the window's
 * height the visible frame loses (more than a quarter counts as the keyboard).
 */
public class SoftKeyboardWatcher implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface OnKeyboardListener {
		void onKeyboardHidden();
		void onKeyboardShown(int height);
	}

	private final View rootView;
	private final List<OnKeyboardListener> listeners = new ArrayList<>();
	private boolean shown;

	public SoftKeyboardWatcher(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void addKeyboardListener(OnKeyboardListener listener) {
		listeners.add(listener);
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		int fullHeight = rootView.getRootView().getHeight();
		int keyboardHeight = fullHeight - visible.bottom;
		if (!shown && keyboardHeight > fullHeight / 4) {
			shown = true;
			for (OnKeyboardListener listener : listeners) listener.onKeyboardShown(keyboardHeight);
		} else if (shown && keyboardHeight <= fullHeight / 4) {
			shown = false;
			for (OnKeyboardListener listener : listeners) listener.onKeyboardHidden();
		}
	}
}
