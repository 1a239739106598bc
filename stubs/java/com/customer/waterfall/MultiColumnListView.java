// Stand-in for the customer waterfall library's MultiColumnListView (not served by any registry):
// a two-column staggered list in a ScrollView; each adapter row goes to the shorter column and the
// columns are rebuilt when the adapter's data changes.
package com.customer.waterfall;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ScrollView;

public class MultiColumnListView extends ScrollView {
    private final LinearLayout[] columns = new LinearLayout[2];
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillColumns();
        }

        @Override
        public void onInvalidated() {
            fillColumns();
        }
    };

    public MultiColumnListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        for (int i = 0; i < columns.length; i++) {
            columns[i] = new LinearLayout(context);
            columns[i].setOrientation(LinearLayout.VERTICAL);
            row.addView(columns[i], new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        fillColumns();
    }

    public ListAdapter getAdapter() {
        return adapter;
    }

    private void fillColumns() {
        int[] heights = new int[columns.length];
        for (LinearLayout column : columns) {
            column.removeAllViews();
        }
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            int target = heights[1] < heights[0] ? 1 : 0;
            View item = adapter.getView(i, null, columns[target]);
            columns[target].addView(item);
            item.measure(MeasureSpec.makeMeasureSpec(Math.max(getWidth() / 2, 1), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            heights[target] += item.getMeasuredHeight() + 1;
        }
    }
}
