/*
 * Caches child-view lookups in a SparseArray stored as the parent's tag, so that tag must hold
 * nothing else.
 */
package com.aldenex.share;

import android.util.SparseArray;
import android.view.View;

/**
 * Looks up child views and caches them in the parent view's tag.
 */

public class ViewFinder {

    public static <T extends View> T  findView(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        // A null result is cached too but reads back as null, so a missing id is searched again
        // each time.
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }

        return (T) childView;
    }
}
