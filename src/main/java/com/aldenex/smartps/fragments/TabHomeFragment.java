/*
 * Hosts the home screen's scrollable tab bar above a ViewPager of per-tab fragments, with tabs
 * taken from the "tabTitleInfoList" argument. Each tab becomes a RadioButton whose id is its
 * index, and bar and pager drive each other: checking a button sets the pager page and scrolls the
 * bar, while selecting a page clicks its button and asks that page's fragment to load its first
 * data. A line under the bar follows the pager's scroll. Fragments come from two caches chosen by
 * tab type, and createFragmentAt records positions so each tab's first load is triggered only
 * once.
 */
package com.aldenex.smartps.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.customer.controllers.SyncHorizontalScrollView;
import com.renbera.libs.base.BaseFragment;
import com.aldenex.smartps.R;
import com.aldenex.smartps.enums.AdType;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.util.HotFragmentCache;
import com.aldenex.smartps.util.WaterfallFragmentCache;

import java.util.ArrayList;
import java.util.List;

public class TabHomeFragment extends BaseFragment {

	private LayoutInflater inflater;
	private RelativeLayout navBar;
	private RadioGroup navRadioGroup;
	private SyncHorizontalScrollView navScrollView;
	private View navLine;
	private ViewPager viewPager;
	private TabPagerAdapter pagerAdapter;
	/**
	 * Screen width divided by visibleTabCount; used for every button and for the indicator line.
	 */
	private int tabWidth;
	private View rootView;
	/**
	 * At most four tabs share the screen width; lowered to the tab count when there are fewer
	 * tabs.
	 */
	private int visibleTabCount = 4;
	private List<TabTitleInfo> tabTitleInfos = new ArrayList<TabTitleInfo>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Built only once; later calls detach the cached view from its old parent before returning
		// it, since a view can have only one parent.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container, false);
			initLayout(rootView);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	private void initLayout(View v) {
		initViews(v);
	}

	/**
	 * Button ids equal the tab index, which the group listener uses as both pager page and child
	 * index. The checked button's text grows from 14 to 16.
	 */
	private void buildTabs() {
		navRadioGroup.removeAllViews();
		for (int i = 0; i < tabTitleInfos.size(); i++) {
			final RadioButton radioButton = (RadioButton) inflater.inflate(R.layout.nav_radiogroup_item, null);
			radioButton.setId(i);
			radioButton.setTextSize(14);
			radioButton.setText(tabTitleInfos.get(i).name);
			radioButton.setLayoutParams(new ViewGroup.LayoutParams(tabWidth, ViewGroup.LayoutParams.MATCH_PARENT));
			navRadioGroup.addView(radioButton);

			radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					radioButton.setTextSize(isChecked ? 16 : 14);
				}
			});
		}

		// Clicks the first button 10 ms later, after bindListeners has attached the group
		// listener, so checking it selects page 0 and scrolls the bar.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				RadioButton radioButton = (RadioButton) navRadioGroup.getChildAt(0);
				radioButton.performClick();
			}
		}, 10);
	}

	private void initViews(View view) {
		if (getArguments() != null) {
			this.tabTitleInfos = (List<TabTitleInfo>) getArguments().getSerializable("tabTitleInfoList");
		}

		navBar = (RelativeLayout) view.findViewById(R.id.tab_home_fragment_nav_bar);
		navScrollView = (SyncHorizontalScrollView) view.findViewById(R.id.tab_home_fragment_nav_hsv);
		navRadioGroup = (RadioGroup) view.findViewById(R.id.tab_home_fragment_nav_radioGroup);
		navLine = view.findViewById(R.id.tab_home_fragment_nav_line);
		viewPager = (ViewPager) view.findViewById(R.id.tab_home_fragment_viewPager);

		//获取屏幕分辨率
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		if (tabTitleInfos.size() < visibleTabCount) //每页个数
		{
			visibleTabCount = tabTitleInfos.size();
		}
		// For example a 1080 px screen with six tabs shows four, so each tab and the line are 270
		// px; with three tabs each is 360 px.
		tabWidth = metric.widthPixels / visibleTabCount;
		ViewGroup.LayoutParams layoutParams = navLine.getLayoutParams();
		layoutParams.width = tabWidth;
		navLine.setLayoutParams(layoutParams);

		navScrollView.init(navBar, null, null, activity);
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		buildTabs();

		pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		bindListeners(view);
	}

	private void bindListeners(View view) {
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) navLine.getLayoutParams();
				// The line moves by whole tab widths: halfway from page 1 to page 2 with 270 px
				// tabs puts it at 1.5 × 270 = 405 px.
				lp.leftMargin = (int) ((position + positionOffset) * navLine.getWidth());
				navLine.setLayoutParams(lp);
			}

			@Override
			public void onPageSelected(int position) {

				// Clicking the button keeps the bar in step with a swipe; refreshFragment then
				// loads data only the first time this position is seen.
				if (navRadioGroup != null && navRadioGroup.getChildCount() > position) {
					((RadioButton) navRadioGroup.getChildAt(position)).performClick();

					refreshFragment(position);
				}
			}

		});

		navRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			@SuppressLint("ResourceType")
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The bar is scrolled so the checked tab sits relative to anchor tab 2, or tab 0
				// when all tabs fit. With 270 px tabs and six of them, checking tab 4 (left 1080)
				// scrolls to 1080 − 540 + 270 = 810; tabs 0 and 1 use 0 in place of their own left
				// edge.
				int anchorIndex = (tabTitleInfos.size() <= visibleTabCount ? 0 : 2);
				if (navRadioGroup.getChildAt(checkedId) != null) {
					viewPager.setCurrentItem(checkedId);
					navScrollView.smoothScrollTo(
							(checkedId > 1 ? navRadioGroup.getChildAt(checkedId).getLeft() : 0)
									- navRadioGroup.getChildAt(anchorIndex).getLeft()
									+ tabWidth, 0);
				}
			}
		});
	}

	/**
	 * createFragmentAt returns a fragment only on the first call for a position, so
	 * loadFlipperData runs once per tab; both fragment kinds expose it.
	 */
	private void refreshFragment(int position) {
		Fragment fragment = pagerAdapter.createFragmentAt(position);
		if (fragment != null && fragment instanceof WaterfallFragment) {
			WaterfallFragment waterfallFragment = (WaterfallFragment) fragment;
			waterfallFragment.loadFlipperData();
		} else if (fragment != null && fragment instanceof HotFragment) {
			HotFragment hotFragment = (HotFragment) fragment;
			hotFragment.loadFlipperData();
		}
	}

	public class TabPagerAdapter extends FragmentPagerAdapter {
		/**
		 * Positions whose fragment has already been handed to refreshFragment.
		 */
		List<Integer> createdPositions;
		HotFragmentCache defaultFactory;
		WaterfallFragmentCache specialFactory;

		TabPagerAdapter(FragmentManager fm) {
			super(fm);
			createdPositions = new ArrayList<Integer>();
			// Each cache is sized to the tab count; tabs of type typeDefault use the hot cache and
			// all others the waterfall cache.
			defaultFactory = new HotFragmentCache(tabTitleInfos.size());
			specialFactory = new WaterfallFragmentCache(tabTitleInfos.size());
		}

		@Override
		public Fragment getItem(int position) {

			if (tabTitleInfos.get(position).type == AdType.typeDefault) {
				return defaultFactory.getFragment(tabTitleInfos.get(position), position);
			} else {
				return specialFactory.getFragment(tabTitleInfos.get(position), position);
			}
		}

		// Returns null when the fragment for this position was already handed out
		public Fragment createFragmentAt(int position) {
			if (createdPositions.contains(position)) {
				return null;
			} else {
				createdPositions.add(position);

				if (tabTitleInfos.get(position).type == AdType.typeDefault) {
					return defaultFactory.getFragment(tabTitleInfos.get(position), position);
				} else {
					return specialFactory.getFragment(tabTitleInfos.get(position), position);
				}
			}
		}

		@Override
		public int getCount() {
			return tabTitleInfos.size();
		}
	}
	// Retries until the pager adapter has been created
	public void loadFirstPage()
	{
		// Checks every 500 ms; once the adapter exists, refreshes position 0, which loads the
		// first tab unless it was already loaded.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
			if (pagerAdapter == null)
			{
				loadFirstPage();
			} else {
				refreshFragment(0);
			}
			}
		},500);
	}
}
