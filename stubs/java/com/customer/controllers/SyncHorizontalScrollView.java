// Stand-in for the customer widget library's SyncHorizontalScrollView (not served by any
// registry): a HorizontalScrollView over a tab bar that shows its optional edge arrows while more
// tabs lie beyond that edge.
package com.customer.controllers;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;

public class SyncHorizontalScrollView extends HorizontalScrollView {
    private View navBar;
    private ImageView leftArrow;
    private ImageView rightArrow;

    public SyncHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(View navBar, ImageView leftArrow, ImageView rightArrow, Activity activity) {
        this.navBar = navBar;
        this.leftArrow = leftArrow;
        this.rightArrow = rightArrow;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (navBar == null || getChildCount() == 0) {
            return;
        }
        if (leftArrow != null) {
            leftArrow.setVisibility(l > 0 ? VISIBLE : GONE);
        }
        if (rightArrow != null) {
            rightArrow.setVisibility(l + getWidth() < getChildAt(0).getWidth() ? VISIBLE : GONE);
        }
    }
}
