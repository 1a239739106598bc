// Stand-in for RollViewPager's item click listener (the repackaged banner library is not served).
package com.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
