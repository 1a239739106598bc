// Stands in for Umeng share's SocializeImageView: an ImageView on a background of one shape whose colour
// darkens while pressed.
package com.umeng.socialize.shareboard;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Each colour or shape change rebuilds a pressed/normal background in the current shape, which is
 * a rectangle by default; both colours stay 0, transparent, until setBackgroundColor is called.
 */
public class SocializeImageView extends ImageView {
    public static final int BG_SHAPE_CIRCULAR = GradientDrawable.OVAL;

    private int normalColor;
    private int pressedColor;
    private int shape = GradientDrawable.RECTANGLE;

    public SocializeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setBackgroundColor(int normalColor, int pressedColor) {
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
        updateBackground();
    }

    public void setBackgroundShape(int shape) {
        this.shape = shape;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, shapeOf(pressedColor));
        background.addState(new int[0], shapeOf(normalColor));
        setBackground(background);
    }

    private GradientDrawable shapeOf(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(shape);
        drawable.setColor(color);
        return drawable;
    }
}
