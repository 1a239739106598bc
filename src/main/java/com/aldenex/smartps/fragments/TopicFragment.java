/*
 * Lists topics in a paged LoadMoreListView: each page is fetched and parsed on a worker thread
 * into result, then a runnable on the UI thread builds or extends the adapter. The first page
 * loads as soon as the views are bound, the reload button repeats that load, and scrolling to the
 * end fetches the next page. pageNo advances after each non-empty page that is not the last.
 * Tapping a row opens ShowTopicActivity with that topic.
 */
package com.aldenex.smartps.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.customer.controllers.LoadMoreListView;
import com.customer.controllers.LoadingBar;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseFragment;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.net.HttpUtils;
import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.ShowTopicActivity;
import com.aldenex.smartps.glide.ImageLoader;
import com.aldenex.smartps.javabeans.ResultTopic;
import com.aldenex.smartps.javabeans.TopicInfo;

import java.util.List;

public class TopicFragment extends BaseFragment {
    private TopicListAdapter adapter;
    private LoadingBar loadingBar;
    private LoadMoreListView listView;
    /**
     * Latest parsed page, written by the worker thread and read by the runnable posted to the UI
     * thread.
     */
    private ResultTopic result;
    /**
     * Next page to request, starting at 1.
     */
    private int pageNo = 1;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Built once; the cached view is detached from its old parent before it is returned, since
        // a view can have only one parent.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_topic, container, false);
            onViewReady(rootView);
        }

        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void onViewReady(View view) {
        bindViews(view);
    }

    /**
     * Each call starts a new thread that requests the current page, waits 3 s after the response,
     * parses it into result, then posts runnable to the UI thread.
     */
    private void fetchTopics(final Runnable runnable) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String url = HttpUtils.getTopicUrl(activity, pageNo);
                String response = HttpUtils.request(activity, url);
                RandomUtils.sleep(3000);
                result = TopicInfo.getTopicInfo(response);
                activity.runOnUiThread(runnable);
            }
        }).start();
    }

    private void bindViews(View view) {
        listView = (LoadMoreListView) view.findViewById(R.id.topic_listview);
        loadingBar = (LoadingBar) view.findViewById(R.id.topic_loadingBar);
        listView.setRefreshAndLoadListener(null, new LoadMoreListView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                fetchTopics(new Runnable() {
                    @Override
                    public void run() {
                        // An empty page leaves pageNo unchanged, so the next scroll asks for the
                        // same page; on the last page the method returns after showNoMore.
                        listView.onLoadComplete();
                        if (result.topicInfoList.size() > 0) {
                            // adapter is created by refreshList, so this path relies on the first
                            // page having loaded.
                            adapter.appendTopics(result.topicInfoList);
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

        // The first page is requested during binding, before the reload listener is attached.
        refreshList();

        loadingBar.setOnReloadListener(new LoadingBar.OnReloadListener() {
            @Override
            public void onReload(View view) {
                refreshList();
            }
        });
    }

    /**
     * Loads a page into a new adapter that replaces any earlier one. pageNo is not reset, so a
     * reload after an empty result asks for that same page again.
     */
    private void refreshList() {
        fetchTopics(new Runnable() {
            @Override
            public void run() {
                if (result.topicInfoList.size() > 0) {
                    loadingBar.hide();
                    adapter = new TopicListAdapter(activity, result.topicInfoList);
                    listView.setAdapter(adapter);
                    if (result.isNoMore) {
                        listView.showNoMore();
                    } else {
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
     * Rows for the topics, backed by the list it is given; appendTopics adds into that list and
     * redraws.
     */
    public class TopicListAdapter extends BaseAdapter {
        private List<TopicInfo> topics;
        private Context context;

        public TopicListAdapter(Context context, List<TopicInfo> topics) {
            this.context = context;
            this.topics = topics;
        }

        public void appendTopics(List<TopicInfo> moreTopics) {
            this.topics.addAll(moreTopics);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return topics.size();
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
            // Rows are reused, so each call sets the image, title, description and click listener
            // for the current topic.
            if (convertView == null) {
                convertView = LayoutInflater.from(this.context).inflate(R.layout.topic_listview_item, null);
            }
            final TopicInfo topicInfo = topics.get(position);
            TextView title = (TextView) ViewUtils.findViewCached(convertView, R.id.topic_item_title);
            ImageView titlePage = (ImageView) ViewUtils.findViewCached(convertView, R.id.topic_item_titlePage);
            TextView description = (TextView) ViewUtils.findViewCached(convertView, R.id.topic_item_description);

            ImageLoader.loadIntoView(activity, topicInfo.titlePage, titlePage);
            title.setText(topicInfo.name);
            // The description is parsed as HTML into styled text.
            description.setText(Html.fromHtml(topicInfo.description));

            description.setVisibility(View.GONE);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(context, ShowTopicActivity.class);
                    Bundle bundle = new Bundle();
                    // The topic travels to ShowTopicActivity as a Serializable extra under the key
                    // "topicInfo".
                    bundle.putSerializable("topicInfo", topicInfo);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
}
