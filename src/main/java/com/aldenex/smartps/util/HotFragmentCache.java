/*
 * Keeps one HotFragment per tab position, created on the first request and reused while it is
 * still reachable. Entries are weak references in a SparseArrayCompat keyed by position, so a
 * fragment that has been collected is built again with fresh arguments on the next call.
 */
package com.aldenex.smartps.util;

import android.os.Bundle;

import com.renbera.libs.LogUtils;
import com.aldenex.smartps.fragments.HotFragment;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TopicInfo;

import java.lang.ref.WeakReference;

public class HotFragmentCache {
    public android.support.v4.util.SparseArrayCompat<WeakReference<HotFragment>> fragments;

    public HotFragmentCache(int count) {
        fragments = new android.support.v4.util.SparseArrayCompat<>(count);
    }

    /**
     * Returns null both when the position has no entry and when its fragment has been collected.
     */
    private HotFragment getCachedFragment(int index) {
        if (fragments.get(index)!=null) {
            return fragments.get(index).get();
        }
        return null;
    }

    public HotFragment getFragment(TabTitleInfo tabTitleInfo, int index) {
        return getOrCreateFragment(tabTitleInfo, null, index);
    }

    public HotFragment getOrCreateFragment(TabTitleInfo tabTitleInfo, TopicInfo topicInfo, int index) {
        HotFragment hotFragment = getCachedFragment(index);
        // Arguments are set only when the fragment is created. A cached fragment is returned
        // unchanged even if tabTitleInfo or topicInfo differ from the first call.
        if (hotFragment == null) {
            LogUtils.log("第一次HotFragmentCache-------->" + tabTitleInfo);
            hotFragment = new HotFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("tabTitleInfo", tabTitleInfo);
            if (topicInfo != null) {
                bundle.putSerializable("topicInfo", topicInfo);
            }
            // The index is also stored in the arguments under "position".
            bundle.putInt("position", index);
            hotFragment.setArguments(bundle);
            fragments.put(index, new WeakReference<HotFragment>(hotFragment));
        }
        LogUtils.log("缓存HotFragmentCache-------->" + tabTitleInfo);
        return hotFragment;
    }
}
