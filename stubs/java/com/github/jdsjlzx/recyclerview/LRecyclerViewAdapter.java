// Stand-in for LRecyclerView's LRecyclerViewAdapter (the JitPack-only library is not served): wraps
// an adapter with header views before its items and a load-more footer after them; headers and
// footer span every column of a staggered grid.
package com.github.jdsjlzx.recyclerview;

import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class LRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_FOOTER = 10000;
    private static final int TYPE_HEADER = 10001;
    private final RecyclerView.Adapter innerAdapter;
    private final List<View> headerViews = new ArrayList<>();
    private TextView footerView;

    public LRecyclerViewAdapter(RecyclerView.Adapter innerAdapter) {
        this.innerAdapter = innerAdapter;
        innerAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
                notifyItemRangeChanged(positionStart + headerViews.size(), itemCount, payload);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headerViews.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headerViews.size(), itemCount);
            }
        });
    }

    public void addHeaderView(View view) {
        headerViews.add(view);
        notifyDataSetChanged();
    }

    public int getHeaderViewsCount() {
        return headerViews.size();
    }

    /** The footer line under the items; LRecyclerView sets its text for the load state. */
    TextView getFooterView(ViewGroup parent) {
        if (footerView == null) {
            footerView = new TextView(parent.getContext());
            footerView.setGravity(Gravity.CENTER);
            footerView.setPadding(0, 30, 0, 30);
            footerView.setTextColor(Color.GRAY);
        }
        return footerView;
    }

    @Override
    public int getItemCount() {
        return headerViews.size() + innerAdapter.getItemCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headerViews.size()) {
            return TYPE_HEADER + position;
        }
        if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }
        return innerAdapter.getItemViewType(position - headerViews.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View fullSpanView;
        if (viewType == TYPE_FOOTER) {
            fullSpanView = getFooterView(parent);
        } else if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
            fullSpanView = headerViews.get(viewType - TYPE_HEADER);
        } else {
            return innerAdapter.onCreateViewHolder(parent, viewType);
        }
        if (fullSpanView.getParent() != null) {
            ((ViewGroup) fullSpanView.getParent()).removeView(fullSpanView);
        }
        StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setFullSpan(true);
        fullSpanView.setLayoutParams(params);
        return new RecyclerView.ViewHolder(fullSpanView) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int innerPosition = position - headerViews.size();
        if (innerPosition >= 0 && innerPosition < innerAdapter.getItemCount()) {
            innerAdapter.onBindViewHolder(holder, innerPosition);
        }
    }
}
