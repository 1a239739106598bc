// Stand-in for RollViewPager's HintView (the repackaged banner library is not served): the page
// indicator a RollPagerView shows over its pages.
package com.rollviewpager.hintview;

public interface HintView {
    void initView(int length, int gravity);

    void setCurrent(int current);
}
