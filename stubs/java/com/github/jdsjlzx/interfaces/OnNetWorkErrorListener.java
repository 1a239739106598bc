// Stand-in for LRecyclerView's OnNetWorkErrorListener (the JitPack-only library is not served).
package com.github.jdsjlzx.interfaces;

public interface OnNetWorkErrorListener {
    void reload();
}
