// Stand-in for LRecyclerView's OnLoadMoreListener (the JitPack-only library is not served).
package com.github.jdsjlzx.interfaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
