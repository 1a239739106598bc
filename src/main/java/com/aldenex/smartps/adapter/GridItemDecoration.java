/*
 * Adds spacing between cells of a staggered grid, converting the spacing from dp to pixels on
 * every call. The view's layout params must be StaggeredGridLayoutManager params, or the cast
 * fails.
 */
package com.aldenex.smartps.adapter;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.TypedValue;
import android.view.View;

public class GridItemDecoration extends RecyclerView.ItemDecoration {

    private int spacing;
    private Context context;

    public GridItemDecoration(Context context, int spacing) {
        this.context = context;
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int spanIndex = ((StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams()).getSpanIndex();
        int spacingPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, spacing, context.getResources().getDisplayMetrics());
        // An even span index gets no left offset and an odd one gets the full spacing, so with two
        // spans the gap appears only between the columns; every item also gets bottom spacing. For
        // example, spacing 8 at density 2 gives 16 px.
        if (spanIndex % 2 == 0) {
            outRect.left = 0;
        } else {
            outRect.left = spacingPx;
        }
        outRect.bottom = spacingPx;
    }
}
