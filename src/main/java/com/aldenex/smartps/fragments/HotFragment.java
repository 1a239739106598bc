/*
 * Shows one home tab's list of make files, fetching pages on a worker thread and showing them on
 * the UI thread in a LoadMoreListView with a banner or topic header. Arguments are read into
 * tabTitleInfo, position, topicInfo and isFree when the view is first built. loadFlipperData loads
 * the first page and creates the adapter, so it must run before any load-more callback, which
 * appends later pages to that adapter. Both paths share pageNo and result: each non-empty page
 * that is not the last advances pageNo, so the next request asks for the following page. activity,
 * handler and helpers such as openTopic and createAlertDialog are used here but not declared in
 * this class.
 */
package com.aldenex.smartps.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.LoadMoreListView;
import com.customer.controllers.LoadingBar;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.net.HttpUtils;
import com.rollviewpager.OnItemClickListener;
import com.rollviewpager.RollPagerView;
import com.rollviewpager.hintview.ColorPointHintView;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.adapter.BannerPagerAdapter;
import com.aldenex.smartps.base.HomeFragment;
import com.aldenex.smartps.enums.SourceType;
import com.aldenex.smartps.glide.ImageLoader;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.ResultInfo;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TitlePageInfo;
import com.aldenex.smartps.javabeans.TopicInfo;

import java.util.List;

public class HotFragment extends HomeFragment {
    private HotListAdapter listAdapter;
    private LoadingBar loadingBar;
    private LoadMoreListView listView;
    /**
     * Latest parsed page: written by the worker thread in fetchData and read by the runnable it
     * posts to the UI thread.
     */
    private ResultInfo result;
    private TabTitleInfo tabTitleInfo;
    /**
     * Next page to request, starting at 1; advanced only after a non-empty page that is not the
     * last.
     */
    private int pageNo = 1;
    private TopicInfo topicInfo = null;
    /**
     * Tab index from the arguments; any value above 0 hides the banner in the header.
     */
    private int position;
    /**
     * Passed to the page parser; taken from the tab, then overridden by the topic's flag when a
     * topic is present.
     */
    private boolean isFree;
    /**
     * Kept across view recreations so the list, adapter and header are built only once.
     */
    private View rootView;
    /**
     * Set in onDestroy and checked by addHeader, because fetch callbacks can arrive after the
     * fragment is destroyed.
     */
    private boolean destroyed;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate and bind only on the first call; later calls reuse the cached view.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_hot, container, false);
            onViewReady(rootView);
        }

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned, otherwise adding it again would throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void onViewReady(View view) {
        readArguments();
        bindViews(view);
        LogUtils.log("position = " + position);
    }


    private void addHeader(final TopicInfo topicInfo) {

        // Without a topic the list gets the banner header; with one it gets the topic header
        // instead. Nothing is added once the fragment is destroyed.
        if (destroyed) {
            return;
        }
        if (topicInfo == null) {
            View headView = LayoutInflater.from(activity).inflate(R.layout.hot_listview_header, null);
            headView.setBackgroundColor(ContextCompat.getColor(activity, R.color.wxbackground));
            listView.addHeaderView(headView);
            RollPagerView rollPagerView = (RollPagerView) headView.findViewById(R.id.hot_header_rollPagerView);
            rollPagerView.setHintView(new ColorPointHintView(activity, Color.RED, Color.LTGRAY));

            ConstraintLayout.LayoutParams rollPagerViewLayoutParams =
                    (ConstraintLayout.LayoutParams) rollPagerView.getLayoutParams();
            // The banner height comes from the screen width: it is converted with px2dp, halved,
            // then converted back with dp2px.
            final int fullWidth = DensityUtils.px2dp(activity, DensityUtils.getScreenSize(activity).width);
            final int showWidth = fullWidth / 2;
            final int showHeight = DensityUtils.dp2px(activity, showWidth);
            rollPagerViewLayoutParams.height = showHeight;
            rollPagerView.setLayoutParams(rollPagerViewLayoutParams);

            final List<TitlePageInfo> titlePageInfos = TitlePageInfo.getTitlePageInfoList(activity);
            rollPagerView.setAdapter(new BannerPagerAdapter(activity, titlePageInfos));

            rollPagerView.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(int position) {
                    // The click position indexes the same list given to the banner adapter, so it
                    // matches the page shown.
                    TitlePageInfo titlePageInfo = titlePageInfos.get(position);
                    openTopic(titlePageInfo.title, titlePageInfo.xml, titlePageInfo.type);
                }
            });

            // Tabs after the first keep the header view but hide the banner; loadHotHeader still
            // receives the position.
            if (position > 0) {
                rollPagerView.setVisibility(View.GONE);
            }
            loadHotHeader(headView, position);
        } else {
            // A topic without a size gets no header at all.
            if (topicInfo.size == null) {
                return;
            }
            View headView = LayoutInflater.from(activity).inflate(R.layout.topic_header_view, null);
            headView.setBackgroundColor(Color.WHITE);
            listView.addHeaderView(headView);
            bindTopicItem(headView, topicInfo, result);
        }
    }

    /**
     * Runs runnable after a fetch once tabTitleInfo is known. If the arguments had not yielded it,
     * the arguments are read again after 1.5 s; a second miss records an init failure and offers a
     * restart dialog, and runnable never runs.
     */
    private void loadThenRun(final Runnable runnable) {
        if (tabTitleInfo == null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    readArguments();
                    if (tabTitleInfo == null) {
                        Analytics.trackInitFailure(activity, HotFragment.class.getName());
                        createAlertDialog("提示", "程序初始化失败，请重启软件试试\n\n客服QQ：" + AppInfo.getAppInfo().serviceQQ,
                                "重启", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Restart: release the shared HttpUtils instance, finish
                                        // this activity, then launch this app's own package again.
                                        HttpUtils.getInstance().release();
                                        activity.finish();
                                        RandomUtils.launchApp(activity, activity.getPackageName());
                                    }
                                }, null, null).show();
                    } else {
                        fetchData(runnable);
                    }
                }
            }, 1500);
        } else {
            fetchData(runnable);
        }
    }

    /**
     * Without arguments the fields keep their previous values. When both a tab and a topic are
     * present, isFree ends up as the topic's flag because it is read last.
     */
    private void readArguments() {
        if (getArguments() != null) {
            tabTitleInfo = (TabTitleInfo) getArguments().getSerializable("tabTitleInfo");
            position = getArguments().getInt("position");
            if (tabTitleInfo != null) isFree = tabTitleInfo.isFree;

            topicInfo = (TopicInfo) getArguments().getSerializable("topicInfo");
            if (topicInfo != null) isFree = topicInfo.isFree;

        }
    }

    private void bindViews(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.loadMoreListView);
        loadingBar = (LoadingBar) view.findViewById(R.id.hot_loadingBar);
        // No refresh listener is given, only load-more.
        listView.setRefreshAndLoadListener(null, new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadThenRun(new Runnable() {
                    @Override
                    public void run() {
                        // The loading state is ended first. On an empty page isNoMore is not
                        // checked and pageNo stays, so the next scroll asks for the same page
                        // again.
                        listView.onLoadComplete();
                        if (result.makeFileInfos.size() > 0) {
                            listAdapter.appendFiles(result.makeFileInfos);
                            // On the last page showNoMore is shown and the method returns,
                            // skipping the second onLoadComplete.
                            if (result.isNoMore) {
                                listView.showNoMore();
                                return;
                            } else {
                                pageNo++;
                            }
                        }
                        listView.onLoadComplete();
                    }
                });

            }
        });

        loadingBar.setOnReloadListener(new LoadingBar.OnReloadListener() {
            @Override
            public void onReload(View view) {
                // Reload repeats the whole first-page load, header and new adapter included.
                loadFlipperData();
            }
        });
    }

    /**
     * Each call starts a new thread: it builds the list URL from the tab's xml name with ".xml"
     * removed (a tab xml of "hot.xml" gives "hot") and the current pageNo, waits 3 s, requests,
     * parses, then posts runnable to the UI thread.
     */
    private void fetchData(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = HttpUtils.getListUrl(activity, tabTitleInfo.xml.replace(".xml", ""), pageNo);
                RandomUtils.sleep(3000);
                String response = HttpUtils.request(activity, url);
                // result is replaced by every fetch, so the runnable reads whichever page was
                // parsed last.
                result = MakeFileInfo.getMakFileInfoList(response, isFree, pageNo);
                activity.runOnUiThread(runnable);
            }
        }).start();
    }

    /**
     * Loads the first page; called from the tab host when this tab is first selected and by the
     * reload button. A non-empty page hides the loading bar and builds header and adapter; an
     * empty page shows the reload button instead.
     */
    public void loadFlipperData() {
        loadThenRun(new Runnable() {
            @Override
            public void run() {
                if (result.makeFileInfos.size() > 0) {
                    loadingBar.hide();

                    // The header is added before setAdapter, which older ListView versions
                    // require.
                    addHeader(topicInfo);
                    // The adapter keeps result's list itself, and later pages are appended into
                    // that same list.
                    listAdapter = new HotListAdapter(activity, result.makeFileInfos);
                    listView.setAdapter(listAdapter);
                    if (result.isNoMore) {
                        listView.showNoMore();
                    } else {
                        // Only a page that is not the last advances pageNo and re-enables loading
                        // more.
                        pageNo++;
                        listView.onLoadComplete();
                    }
                } else {
                    loadingBar.showReload();
                }
            }
        });
    }

    /**
     * Rows for the make files, backed by a list it does not copy; appendFiles adds into that list
     * and redraws.
     */
    public class HotListAdapter extends BaseAdapter {
        private List<MakeFileInfo> makeFiles;
        private Context context;

        public HotListAdapter(Context context, List<MakeFileInfo> makeFiles) {
            this.context = context;
            this.makeFiles = makeFiles;
        }

        public void appendFiles(List<MakeFileInfo> moreFiles) {
            this.makeFiles.addAll(moreFiles);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return makeFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, so every call resets the title, badge, image and click listener for
            // the current file.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.hot_listview_item, null);
            }
            final MakeFileInfo file = makeFiles.get(position);
            TextView title = (TextView) ViewUtils.findViewCached(convertView, R.id.hot_item_title);
            final TextView vip = (TextView) ViewUtils.findViewCached(convertView, R.id.hot_item_vip);
            ImageView imageView = (ImageView) ViewUtils.findViewCached(convertView, R.id.hot_item_imageView);

            title.setText(file.title);

            // The badge is set only once the sample image has loaded; until then, and after a
            // failed load, it is hidden as in a new row. Returning false from both callbacks leaves
            // Glide to put the image into the view as usual.
            vip.setVisibility(View.GONE);
            ImageLoader.loadIntoViewWithListener(activity, file.sample, imageView, new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    // Rules in order: free app or price 0 hides the badge; otherwise limitFree
                    // shows "免费", ad shows "AD", ps, video and gif show "VIP", and any other type
                    // hides it. For example a gif priced 5 with limitFree false shows "VIP".
                    AppInfo appInfo = AppInfo.getAppInfo();
                    if (appInfo.isFree || (file.price == 0)) {
                        vip.setVisibility(View.GONE);
                        vip.setText("免费");
                    } else {
                        if (file.limitFree) {
                            vip.setVisibility(View.VISIBLE);
                            vip.setText("免费");
                        } else if (file.type == SourceType.ad) {
                            vip.setVisibility(View.VISIBLE);
                            vip.setText("AD");
                        } else if ((file.type == SourceType.ps) ||
                                (file.type == SourceType.video) ||
                                (file.type == SourceType.gif)) {
                            vip.setText("VIP");
                            vip.setVisibility(View.VISIBLE);
                        } else {
                            vip.setVisibility(View.GONE);
                            vip.setText("免费");
                        }
                    }
                    return false;
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the tapped file with the adapter's context; file is captured per row,
                    // so the listener matches the row's current data.
                    MakeFileInfo.openMakePictureItem(HotListAdapter.this.context, file);
                }
            });

            return convertView;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so pending header work can see the fragment is gone.
        destroyed = true;
    }
}
