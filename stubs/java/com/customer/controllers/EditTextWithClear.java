// Stand-in for com.customer.controllers.EditTextWithClear (a custom widget library that no registry
// serves): an EditText that shows a clear (×) icon at its end while it has text and focus.
package com.customer.controllers;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

public class EditTextWithClear extends EditText {

    /** Called after a tap on the × has cleared the text. */
    public interface OnDeleteClickListener {
        void onDeleteClick();
    }

    private Drawable clearDrawable;
    private OnDeleteClickListener onDeleteClickListener;

    public EditTextWithClear(Context context) {
        this(context, null);
    }

    public EditTextWithClear(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public EditTextWithClear(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        clearDrawable = context.getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel).mutate();
        int size = (int) (24 * context.getResources().getDisplayMetrics().density);
        clearDrawable.setBounds(0, 0, size, size);
        updateClearIcon();
    }

    public void setOnDeleteClickListener(OnDeleteClickListener listener) {
        this.onDeleteClickListener = listener;
    }

    private boolean isClearShown() {
        return clearDrawable != null && clearDrawable.getAlpha() > 0;
    }

    /** The icon keeps its place and only shows or hides, so typing and focus never change the layout. */
    private void updateClearIcon() {
        if (clearDrawable == null) return;
        int alpha = hasFocus() && length() > 0 ? 255 : 0;
        if (getCompoundDrawables()[2] != clearDrawable) {
            Drawable[] drawables = getCompoundDrawables();
            setCompoundDrawables(drawables[0], drawables[1], clearDrawable, drawables[3]);
        }
        if (clearDrawable.getAlpha() != alpha) {
            clearDrawable.setAlpha(alpha);
            invalidate();
        }
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        updateClearIcon();
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, android.graphics.Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    /** The × tap is found here, so the caller's own touch and focus listeners stay in place. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && isClearShown()
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            setText("");
            if (onDeleteClickListener != null) onDeleteClickListener.onDeleteClick();
            return true;
        }
        return super.onTouchEvent(event);
    }
}
