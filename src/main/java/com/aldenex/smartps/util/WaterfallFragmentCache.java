/*
 * Keeps one WaterfallFragment per tab position, created on the first request and reused while it
 * is still reachable. Entries are weak references in a SparseArrayCompat keyed by position, so a
 * fragment that has been collected is rebuilt with new arguments on the next call.
 */
package com.aldenex.smartps.util;

import android.os.Bundle;

import com.renbera.libs.LogUtils;
import com.aldenex.smartps.fragments.WaterfallFragment;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TopicInfo;

import java.lang.ref.WeakReference;

public class WaterfallFragmentCache {
    public android.support.v4.util.SparseArrayCompat<WeakReference<WaterfallFragment>> fragments;

    public WaterfallFragmentCache(int count) {
        fragments = new android.support.v4.util.SparseArrayCompat<>(count);
    }

    /**
     * Returns null when the position has no entry or when its fragment has been collected.
     */
    private WaterfallFragment getCachedFragment(int index) {
        if (fragments.get(index)!=null) {
            return fragments.get(index).get();
        }
        return null;
    }
    /**
     * Passes no topic, so a fragment created through this call has no topicInfo in its arguments.
     */
    public WaterfallFragment getFragment(TabTitleInfo tabTitleInfo, int index) {
        return getOrCreateFragment(tabTitleInfo, null, index);
    }
    public WaterfallFragment getOrCreateFragment(TabTitleInfo tabTitleInfo, TopicInfo topicInfo, int index) {
        WaterfallFragment waterfallFragment = getCachedFragment(index);
        // Arguments are fixed at creation. A cached fragment is returned as it is even if this
        // call passes other tab or topic data.
        if (waterfallFragment == null) {
            LogUtils.log("第一次WaterfallFragmentCache-------->" + tabTitleInfo);
            waterfallFragment = new WaterfallFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("tabTitleInfo", tabTitleInfo);
            if (topicInfo != null) {
                bundle.putSerializable("topicInfo", topicInfo);
            }
            // The index is also stored in the arguments under "position".
            bundle.putInt("position", index);
            waterfallFragment.setArguments(bundle);
            fragments.put(index, new WeakReference<WaterfallFragment>(waterfallFragment));
        }
        LogUtils.log("缓存WaterfallFragmentCache-------->" + tabTitleInfo);
        return waterfallFragment;
    }
}
