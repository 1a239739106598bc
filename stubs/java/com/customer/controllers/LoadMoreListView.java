// Stand-in for the customer widget library's LoadMoreListView (not served by any registry): a
// ListView that asks for the next page once its last row shows, with a "loading"/"no more" footer.
package com.customer.controllers;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private final TextView footer;
    private OnLoadMoreListener loadMoreListener;
    private boolean loading;
    private boolean noMore;

    public LoadMoreListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, 30, 0, 30);
        footer.setTextColor(Color.GRAY);
        footer.setText("正在加载…");
        footer.setVisibility(GONE);
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    /**
     * Only the load-more listener is kept; the refresh listener is dropped, so this stub never
     * calls onRefresh.
     */
    public void setRefreshAndLoadListener(OnRefreshListener refreshListener, OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void onLoadComplete() {
        loading = false;
        if (!noMore) {
            footer.setVisibility(GONE);
        }
    }

    public void showNoMore() {
        loading = false;
        noMore = true;
        footer.setText("没有更多了");
        footer.setVisibility(VISIBLE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        noMore = false;
        loading = false;
        footer.setText("正在加载…");
        footer.setVisibility(GONE);
        super.setAdapter(adapter);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (loadMoreListener == null || loading || noMore || getAdapter() == null) {
            return;
        }
        if (visibleItemCount > 0 && totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
                && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            footer.setText("正在加载…");
            footer.setVisibility(VISIBLE);
            loadMoreListener.onLoadMore();
        }
    }
}
