/*
 * Shows a two-column staggered list of templates for one tab or topic, loaded page by page from
 * the network, with a banner or topic header on top. loadFlipperData loads the first page, builds
 * the list adapter and its header wrapper, and adds the header. Scrolling to the end calls
 * loadNextPage, which appends items to the same adapter. Both go through runWhenLoaded, which
 * waits for the arguments to be read, then through loadDataAsync, which fetches and parses on a
 * worker thread into resultInfo and posts the UI step back. pageIndex advances only after a page
 * reports more to come, so a failed or empty load retries the same page.
 */
package com.aldenex.smartps.fragments;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.customer.controllers.LoadingBar;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.manager.AppManager;
import com.renbera.libs.net.HttpUtils;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.rollviewpager.RollPagerView;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.adapter.BannerPagerAdapter;
import com.aldenex.smartps.adapter.GridItemDecoration;
import com.aldenex.smartps.adapter.WaterfallAdapter;
import com.aldenex.smartps.base.HomeFragment;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.ResultInfo;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TitlePageInfo;
import com.aldenex.smartps.javabeans.TopicInfo;

import java.util.List;

/**
 * 瀑布流
 */
public class WaterfallFragment extends HomeFragment {
    private View rootView;
    private LRecyclerView recyclerView;
    private WaterfallAdapter listAdapter;
    private LRecyclerViewAdapter headerAdapter;
    private LoadingBar loadingBar;

    /**
     * Comes from the arguments. Its xml name selects the list to fetch, and while it is null no
     * load can start.
     */
    private TabTitleInfo tabTitleInfo;
    private TopicInfo topicInfo;
    /**
     * Written on the worker thread in loadDataAsync, and read only by the runnable that thread
     * posts afterwards.
     */
    private ResultInfo resultInfo;
    /**
     * One-based page number sent to getListUrl. It moves forward only after a page that reports
     * more pages.
     */
    private int pageIndex = 1;
    /**
     * Tab position from the arguments, 0 when absent. Any value above 0 hides the banner carousel.
     */
    private int position;
    /**
     * Passed to the parser with each page, and overwritten by the topic's value when a topic is
     * given.
     */
    private boolean free;
    /**
     * Passed to WaterfallAdapter when the first page is shown.
     */
    private boolean hideTitle;
    /**
     * Set in onDestroy and read only by addTopicHeader.
     */
    private boolean destroyed;

    private void initViews(View view) {
        readArguments();

        //1.初始化recyclerView
        recyclerView = view.findViewById(R.id.recyclerView);

        //创建瀑布流
        final StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, items are not moved between columns on their own, which is why
        // the scroll listener invalidates span assignments.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new GridItemDecoration(activity, 0));

        //加载更多 item加载动画
        RecyclerView.ItemAnimator itemAnimator = recyclerView.getItemAnimator();
        if (itemAnimator != null) {
            ((DefaultItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            itemAnimator.setChangeDuration(0L);
        }
        // The animator is removed entirely after the change animations were turned off.
        recyclerView.setItemAnimator(null);

        //禁用下来刷新功能
        recyclerView.setPullRefreshEnabled(false);

        //loadingBar
        loadingBar = (LoadingBar) view.findViewById(R.id.loadingBar);

        //2.监听recyclerView加载更多事件
        recyclerView.setOnLoadMoreListener(new com.github.jdsjlzx.interfaces.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadNextPage();
            }
        });

        //3.监听网络错误事件
        recyclerView.setOnNetWorkErrorListener(new com.github.jdsjlzx.interfaces.OnNetWorkErrorListener() {
            @Override
            public void reload() {
                // The error footer retries the same page, since pageIndex was not advanced.
                loadNextPage();
            }
        });

        //4.监听recyclerView滑动事件
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // One slot per span, two here.
                int[] positions = new int[layoutManager.getSpanCount()];
                layoutManager.findFirstVisibleItemPositions(positions);

                //停止滑动后 刷新布局
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //第一个或者第二个可见
                    if (positions[0] == 1 || positions[1] == 1) {
                        // Once scrolling stops with position 1 first in either column, the columns
                        // are re-laid out.
                        layoutManager.invalidateSpanAssignments();
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        //5.监听reload事件
        loadingBar.setOnReloadListener(new LoadingBar.OnReloadListener() {
            @Override
            public void onReload(View v) {
                // Retries the first-page load after it returned no items.
                loadFlipperData();
            }
        });
    }

    private void addTopicHeader(TopicInfo topicInfo) {
        // Without a topic, a banner header is built. A topic with a size gets a topic header
        // instead, and a topic with no size gets no header. Both branches need headerAdapter
        // already created. Nothing is added once the fragment is destroyed.
        if (destroyed) return;
        if (topicInfo == null) {
            View customHeaderView = LayoutInflater.from(activity).inflate(R.layout.hot_listview_header, null);
            customHeaderView.setBackgroundColor(ContextCompat.getColor(activity, R.color.wxbackground));
            headerAdapter.addHeaderView(customHeaderView);

            RollPagerView rollPagerView = customHeaderView.findViewById(R.id.hot_header_rollPagerView);
            rollPagerView.setHintView(new com.rollviewpager.hintview.ColorPointHintView(activity, Color.RED, Color.LTGRAY));
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) rollPagerView.getLayoutParams();

            // The banner height is half the screen width. For example, a 1080 px screen at density
            // 3 is 360 dp, halved to 180 dp, which gives 540 px. An odd dp width rounds down.
            final int halfWidthDp = DensityUtils.px2dp(activity, DensityUtils.getScreenSize(activity).width) / 2;
            layoutParams.height = DensityUtils.dp2px(activity, halfWidthDp);
            rollPagerView.setLayoutParams(layoutParams);

            final List<TitlePageInfo> pageInfos = TitlePageInfo.getTitlePageInfoList(activity);
            rollPagerView.setAdapter(new BannerPagerAdapter(activity, pageInfos));
            rollPagerView.setOnItemClickListener(new com.rollviewpager.OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The carousel's position indexes the same list that was given to
                    // BannerPagerAdapter.
                    TitlePageInfo titlePageInfo = pageInfos.get(position);
                    openTopic(titlePageInfo.title, titlePageInfo.xml, titlePageInfo.type);
                }
            });

            // The banner is hidden for later tabs, but the rest of the header is still loaded.
            if (this.position > 0) rollPagerView.setVisibility(View.GONE);

            loadHotHeader(customHeaderView, this.position);

        } else if (topicInfo.size != null) {
            View customHeaderView = LayoutInflater.from(activity).inflate(R.layout.topic_header_view, null);
            customHeaderView.setBackgroundColor(Color.WHITE);
            headerAdapter.addHeaderView(customHeaderView);
            bindTopicItem(customHeaderView, topicInfo, resultInfo);
        }
    }

    private void runWhenLoaded(final Runnable runnable) {
        // Gives the arguments 1.5 s to arrive and reads them again. If they are still missing, the
        // load stops and a dialog offers a restart.
        if (tabTitleInfo == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readArguments();

                    //当前页的参数初始化失败
                    if (tabTitleInfo == null) {
                        Analytics.trackInitFailure(activity, WaterfallFragment.class.getName());

                        String msg = "程序初始化失败，请重启软件试试" + "\n\n客服QQ：" + AppInfo.getAppInfo().serviceQQ;
                        createAlertDialog("提示", msg, "重启", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes every activity that AppManager tracks and this one, then
                                // relaunches the app from its own package name.
                                AppManager.getInstance().finishAll();
                                activity.finish();
                                RandomUtils.launchApp(activity, activity.getPackageName());
                            }
                        }, null, null).show();

                        return;
                    }

                    // From here on tabTitleInfo is non-null, which loadDataAsync needs.
                    loadDataAsync(runnable);
                }
            }, 1500);

        } else {
            loadDataAsync(runnable);
        }
    }

    private void readArguments() {
        // Without arguments the fields keep their previous values.
        if (getArguments() != null) {
            //栏目标签信息
            tabTitleInfo = (TabTitleInfo) getArguments().getSerializable("tabTitleInfo");
            position = getArguments().getInt("position");

            if (tabTitleInfo != null) {
                hideTitle = tabTitleInfo.isHideTitle;
                free = tabTitleInfo.isFree;
            }

            //专题信息
            topicInfo = (TopicInfo) getArguments().getSerializable("topicInfo");

            // When both are given, the topic's flags override the tab's.
            if (topicInfo != null) {
                hideTitle = topicInfo.isHideTitle;
                free = topicInfo.isFree;
            }
        }
    }


    private void loadDataAsync(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Removes every ".xml" in the name to get the list name.
                String fileName = tabTitleInfo.xml.replace(".xml", "");

                //1.加载模板数据
                String url = HttpUtils.getListUrl(activity, fileName, pageIndex);
                // Waits 3 s on the worker thread before the request.
                RandomUtils.sleep(3000L);

                String response = HttpUtils.request(activity, url);

                //2.解析
                resultInfo = MakeFileInfo.getMakFileInfoList(response, free, pageIndex);

                // The UI step runs only after resultInfo has been replaced.
                activity.runOnUiThread(runnable);
            }
        }).start();
    }

    private void loadNextPage() {
        runWhenLoaded(new Runnable() {
            @Override
            public void run() {

                // An empty page shows the network error footer, and its reload calls this method
                // again for the same page.
                if (resultInfo.makeFileInfos.size() > 0) {
                    //加载数据
                    listAdapter.addItems(resultInfo.makeFileInfos);

                    //是否是最后一页
                    if (resultInfo.isNoMore) {
                        //1.没有更多数据和更多页
                        recyclerView.setNoMore(true);

                    } else {
                        //2.还有数据和更多页
                        pageIndex++;
                        // Only a page that reports more to come moves pageIndex on, so the next
                        // load-more asks for the next page.
                        recyclerView.refreshComplete();
                    }

                } else {
                    recyclerView.showNetWorkError();
                }
            }
        });
    }

    /**
     * Loads the first page. Each successful call builds a new list adapter and header wrapper and
     * gives them to the list.
     */
    public void loadFlipperData() {
        runWhenLoaded(new Runnable() {
            @Override
            public void run() {
                if (resultInfo.makeFileInfos.size() > 0) {
                    listAdapter = new WaterfallAdapter(activity, resultInfo.makeFileInfos, hideTitle);
                    headerAdapter = new LRecyclerViewAdapter(listAdapter);

                    // The header needs headerAdapter, so it is added after the wrapper is created
                    // and before it is set on the list.
                    addTopicHeader(topicInfo);
                    recyclerView.setAdapter(headerAdapter);

                    //关闭loadingBar
                    loadingBar.hide();

                    //是否有更多页
                    if (resultInfo.isNoMore) {
                        //1.没有更多数据和更多页
                        recyclerView.setNoMore(true);

                    } else {
                        //2.还有数据和更多页
                        pageIndex++;
                        recyclerView.refreshComplete();
                    }
                } else {
                    // Shows the reload button, whose listener calls this method again.
                    loadingBar.showReload();
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built once, so views and listeners are set up once per fragment instance.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_waterfall, container, false);
            initViews(rootView);
        }

        // Detaches the cached view from its previous container before returning it.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Stops addTopicHeader from adding headers once the fragment is destroyed.
        destroyed = true;
    }
}
