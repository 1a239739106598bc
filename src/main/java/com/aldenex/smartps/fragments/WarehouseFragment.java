/*
 * Shows a two-tab screen: a scrollable strip of radio buttons above a ViewPager that holds a
 * StorageFragment page and a FavoriteFragment page. onCreateView builds the view once, and
 * bindViews sizes the tabs and the underline, builds the buttons, attaches the pager adapter and
 * wires the listeners, in that order. The two controls drive each other: checking a button selects
 * the matching page and scrolls the strip, and selecting a page clicks its button. Each page's
 * fragment is reloaded at most once, because the adapter's shownTabs list records which positions
 * it has already handed out.
 */
package com.aldenex.smartps.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.customer.controllers.SyncHorizontalScrollView;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.base.BaseFragment;
import com.aldenex.smartps.R;

import java.util.ArrayList;
import java.util.List;

public class WarehouseFragment extends BaseFragment {
    private View rootView;
    private LayoutInflater inflater;

    //nav bar
    private RelativeLayout navBar;
    private SyncHorizontalScrollView navScrollView;
    private RadioGroup navRadioGroup;
    private View navLine;

    //viewPager
    private ViewPager viewPager;
    /**
     * Created in bindViews only after buildTabs has run, which is why scheduleRefresh polls until
     * this is non-null.
     */
    private TabPagerAdapter pagerAdapter;
    /**
     * 110 dp in pixels, shared by every tab button and the underline, so the underline's offset
     * maths lines up with the buttons.
     */
    private int tabWidth;
    /**
     * Scroll anchor tab used when there are more titles than this index; with the two titles here
     * the check listener falls back to anchor 0.
     */
    private int anchorIndex = 2;

    //数据
    public String[] tabTitles = new String[]{"收藏图片", "收藏设计"};

    /**
     * Reloads a storage page or refreshes a favorite page. A second call for the same position
     * gets null from getFragmentOnce and does nothing.
     */
    private void refreshTab(int position) {
        Fragment fragment = pagerAdapter.getFragmentOnce(position);
        if (fragment != null && fragment instanceof StorageFragment) {
            ((StorageFragment) fragment).reload();
        } else if (fragment != null && fragment instanceof FavoriteFragment) {
            ((FavoriteFragment) fragment).refresh();
        }
    }

    private void setupViews(View view) {
        bindViews(view);
    }

    private void buildTabs() {
        navRadioGroup.removeAllViews();
        for (int i = 0; i < tabTitles.length; i++) {
            // Inflated with no parent, so the layout's own size is dropped. The next lines set it:
            // fixed width by full height.
            final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
            // The id equals the index, so the group listener's checkedId doubles as the pager
            // position.
            radioButton.setId(i);
            radioButton.setTextSize(14);
            radioButton.setText(tabTitles[i]);
            radioButton.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
            navRadioGroup.addView(radioButton);
            radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The checked tab grows to 16 and unchecked tabs return to 14.
                    radioButton.setTextSize(isChecked ? 16 : 14);
                }
            });
        }

        // Deferred by 10 ms. Clicking the first button checks it, which fires the group listener
        // to select page 0. buildTabs runs before the adapter exists, so scheduleRefresh retries
        // until it does.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                //设置第一个导航项为默认显示
                ((RadioButton) navRadioGroup.getChildAt(0)).performClick();

                scheduleRefresh();
            }
        }, 10);
    }

    private void bindViews(View view) {
        navBar = view.findViewById(R.id.tab_warehouse_fragment_nav_bar);
        navScrollView = view.findViewById(R.id.tab_warehouse_fragment_nav_hsv);
        navRadioGroup = view.findViewById(R.id.tab_warehouse_fragment_nav_radioGroup);
        navLine = view.findViewById(R.id.tab_warehouse_fragment_nav_line);
        viewPager = view.findViewById(R.id.tab_warehouse_fragment_viewPager);

        // The underline gets the same width as one tab, so it covers exactly one button.
        tabWidth = DensityUtils.dp2px(activity, 110.0F);
        ViewGroup.LayoutParams layoutParams = navLine.getLayoutParams();
        layoutParams.width = tabWidth;
        navLine.setLayoutParams(layoutParams);
        navScrollView.init(navBar, null, null, activity);

        // Must be set before buildTabs, which inflates every button with it.
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //构建顶部菜单
        buildTabs();

        //初始化ViewPager内容部分
        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        //监听事件
        bindListeners(view);
    }

    private void bindListeners(View view) {
        //ViewPager
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The underline slides with the swipe. For example, with a 330 px line, a swipe
                // halfway from page 0 gives a margin of (0 + 0.5) * 330 = 165, and resting on page
                // 1 gives 330.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) navLine
                        .getLayoutParams();
                layoutParams.leftMargin = (int) ((position + positionOffset) * navLine
                        .getWidth());
                navLine.setLayoutParams(layoutParams);
            }

            @Override
            public void onPageSelected(int position) {
                // Guards against a page with no button. Clicking an already checked button leaves
                // the check unchanged, so the group listener does not fire again and the two
                // listeners do not loop.
                if (navRadioGroup == null || navRadioGroup.getChildCount() <= position) return;
                ((RadioButton) navRadioGroup.getChildAt(position)).performClick();
                refreshTab(position);
            }
        });

        //RadioGroup
        navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("ResourceType")
            @Override
            public void onCheckedChanged(RadioGroup group, final int checkedId) {
                //如果少于一个一屏 则从左侧开始
                int anchorIndex = tabTitles.length <= WarehouseFragment.this.anchorIndex ? 0 : 2;
                // With two titles, 2 <= 2 gives an anchor of 0. With more titles than the field's
                // value, tab 2 becomes the anchor.
                if (navRadioGroup.getChildAt(checkedId) != null) {
                    viewPager.setCurrentItem(checkedId);
                    // For example, with the anchor at 0 and the first button at left 0, tabs 0 and
                    // 1 both give 0 - 0 + tabWidth = tabWidth. With four equal tabs and anchor 2,
                    // tab 3 gives 3w - 2w + w = 2w.
                    int scrollX = (checkedId > 1 ? navRadioGroup.getChildAt(checkedId).getLeft() : 0)
                            - navRadioGroup.getChildAt(anchorIndex).getLeft()
                            + tabWidth;
                    navScrollView.smoothScrollTo(scrollX, 0);
                }
            }
        });
    }

    /**
     * Polls every 500 ms until the adapter exists, then refreshes page 0. Because of
     * getFragmentOnce, a later selection of page 0 does not refresh it again.
     */
    public void scheduleRefresh() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (pagerAdapter == null) {
                    scheduleRefresh();
                    return;
                }

                //加载第一个Tab的数据
                refreshTab(0);
            }
        }, 500);
    }

    /**
     * Keeps its own references to the two page fragments, which getItem builds lazily, so that
     * refreshTab can reach them.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {
        List<Integer> shownTabs = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        private StorageFragment storageFragment;
        private FavoriteFragment favoriteFragment;

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                if (storageFragment == null) storageFragment = new StorageFragment();
                return storageFragment;

            } else if (position == 1) {
                if (favoriteFragment == null) favoriteFragment = new FavoriteFragment();
                return favoriteFragment;

            } else {
                return null;
            }
        }

        /**
         * The first call for a position returns the cached fragment, which is still null if
         * getItem has not built it yet, and records the position. Every later call for that
         * position returns null.
         */
        public Fragment getFragmentOnce(int position) {
            if (shownTabs.contains(position)) return null;
            shownTabs.add(position);

            if (position == 0) {
                return storageFragment;

            } else if (position == 1) {
                return favoriteFragment;

            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            // Follows the title count, but getItem() only builds pages 0 and 1. A new title needs a
            // matching branch there.
            return WarehouseFragment.this.tabTitles.length;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is kept across calls, so views and listeners are set up only once per
        // fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_warehouse, container, false);

            setupViews(rootView);
        }

        // Detaches the cached view from its previous container so it can be returned and attached
        // again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }
}
