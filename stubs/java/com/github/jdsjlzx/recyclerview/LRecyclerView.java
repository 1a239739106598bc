// Stand-in for LRecyclerView (the JitPack-only library is not served): a RecyclerView that asks
// its OnLoadMoreListener for the next page once the last item shows, and shows "loading", "no
// more" or a tappable network-error line in the LRecyclerViewAdapter's footer.
package com.github.jdsjlzx.recyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnNetWorkErrorListener;

public class LRecyclerView extends RecyclerView {
    private OnLoadMoreListener loadMoreListener;
    private OnNetWorkErrorListener netWorkErrorListener;
    private boolean loadMoreEnabled = true;
    private boolean loading;
    private boolean noMore;
    private boolean netWorkError;
    private String footerText = "";

    public LRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty in this stub, so no pull-down refresh header ever shows; in the LRecyclerView library
     * this call turns its pull-to-refresh on or off.
     */
    public void setPullRefreshEnabled(boolean enabled) {
    }

    public void setLoadMoreEnabled(boolean enabled) {
        loadMoreEnabled = enabled;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    public void setOnNetWorkErrorListener(OnNetWorkErrorListener listener) {
        netWorkErrorListener = listener;
    }

    /** The page has loaded and more pages follow. */
    public void refreshComplete() {
        loading = false;
        netWorkError = false;
        showFooter("");
    }

    /** The page has loaded and it was the last one. */
    public void setNoMore(boolean noMore) {
        loading = false;
        this.noMore = noMore;
        showFooter(noMore ? "没有更多了" : "");
    }

    /** Loading the next page failed; tapping the footer asks the OnNetWorkErrorListener again. */
    public void showNetWorkError() {
        loading = false;
        netWorkError = true;
        showFooter("网络不给力，点击重试");
    }

    private void showFooter(String text) {
        footerText = text;
        if (getAdapter() instanceof LRecyclerViewAdapter) {
            TextView footer = ((LRecyclerViewAdapter) getAdapter()).getFooterView(this);
            footer.setText(text);
            footer.setOnClickListener(netWorkError ? new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (netWorkErrorListener != null) {
                        netWorkError = false;
                        loading = true;
                        showFooter("正在加载…");
                        netWorkErrorListener.reload();
                    }
                }
            } : null);
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        showFooter(footerText);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (loadMoreListener == null || !loadMoreEnabled || loading || noMore || netWorkError || getAdapter() == null) {
            return;
        }
        if (lastVisiblePosition() >= getAdapter().getItemCount() - 1) {
            loading = true;
            showFooter("正在加载…");
            loadMoreListener.onLoadMore();
        }
    }

    private int lastVisiblePosition() {
        LayoutManager layoutManager = getLayoutManager();
        if (layoutManager instanceof StaggeredGridLayoutManager) {
            int last = -1;
            for (int position : ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null)) {
                last = Math.max(last, position);
            }
            return last;
        }
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        return -1;
    }
}
