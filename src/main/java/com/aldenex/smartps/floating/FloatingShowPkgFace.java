/*
 * Floating page that loads an emoji package's detail and shows its images in a three-column grid
 * under a header with the count and description. On show it loads the cover image from the
 * arguments through Glide to learn its intrinsic size, hashes title, URL, size and count into a
 * cache path, then parses detail JSON from that path on a worker thread and builds the adapter on
 * the page handler. The inner adapter repeats the tap-to-launch flow: download the image to a
 * file, pass its path to PaySupportHelper.start, and reopen this page if no start broadcast
 * arrives within 4.9 seconds. onHide sets the destroyed flag, which stops the loader from touching
 * views, and unregisters the adapter's receiver.
 */
package com.aldenex.smartps.floating;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.LoadingBar;
import com.customer.controllers.StrokeTextView;
import com.renbera.libs.base.BaseViewHolder;
import com.renbera.libs.beans.Size;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.evlalor.info.ImageInfo;
import com.aldenex.smartps.R;
import com.aldenex.smartps.utils.AppConstants;
import com.aldenex.smartps.utils.JsonParser;
import com.aldenex.smartps.floating.base.FloatingPage;
import com.aldenex.smartps.floating.helper.FloatingTitleHelper;
import com.aldenex.smartps.javabeans.EmojiDetailInfo;

import lib.common.utils.CommonUtils;
import lib.common.utils.DisplayUtils;
import lib.common.utils.LogUtils;
import lib.paysupport.PaySupportHelper;
import lib.paysupport.listener.PaySupportListener;
import lib.paysupport.model.PaySupportResult;

import java.io.File;
import java.util.List;

public class FloatingShowPkgFace extends FloatingPage {
    private LoadingBar loadingBar;
    private LRecyclerView recyclerView;
    /**
     * Created only when the parsed detail has at least one image; stays null otherwise, which
     * onHide checks.
     */
    private FloatingShowPkgFaceAdapter adapter;
    /**
     * Wraps adapter so a header view can sit above the grid.
     */
    private LRecyclerViewAdapter wrapperAdapter;
    private EmojiDetailInfo detailInfo;
    /**
     * Path of the detail JSON; set in onResourceReady before loadEmojiDetail is posted, so the
     * worker always sees it.
     */
    private String cacheKey;
    /**
     * Assigned by showCountHeader and then added to wrapperAdapter.
     */
    private View headerView;
    /**
     * Set in onHide, cleared in onShow, and checked by the loading thread so that a hidden page's
     * views are not touched.
     */
    private boolean destroyed;

    public FloatingShowPkgFace(FloatingPage parent, Size itemSize) {
        super(parent, itemSize);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_searchresult_layout;
    }

    /**
     * Builds the header as HTML: the count wrapped in red, bold and big tags, a line break, then
     * the description; the page title is set from the same detail.
     */
    private void showCountHeader(EmojiDetailInfo detailInfo) {
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.item_detail_header, null);
        TextView countView = (TextView) headerView.findViewById(R.id.emoji_note);
        countView.setTextSize(12);
        String info = "共<font color='red'><b><big>" + detailInfo.count + "</big></b></font>张<br/>";
        info += detailInfo.description;
        // Html.fromHtml turns the tags into styled spans, and the br tag puts the description on
        // its own line.
        countView.setText(Html.fromHtml(info));

        FloatingTitleHelper.setTitle(this, detailInfo.title);
    }

    /**
     * Loads the cover image only to learn its size; submit() starts the request without a view,
     * and both callbacks return false so Glide's normal handling continues.
     */
    private void loadImage(final String imageUrl, final String title, final String count) {
        Glide.with(getContext()).load(imageUrl).listener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // The loading bar is updated through the page handler rather than on the
                // listener's calling thread.
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        loadingBar.loadFailed();
                    }
                });
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // Joins title, URL, width*height and count with $; title A, URL U, a 200x300 image
                // and count 12 give A$U$200*300$12, so any change in these changes the hashed
                // input.
                String str = title + "$" + imageUrl + "$" + resource.getIntrinsicWidth() + "*" + resource.getIntrinsicHeight() + "$" + count;
                // The hash is appended to AppConstants.INFO_PATH to name the cached detail file
                // that loadEmojiDetail parses.
                cacheKey = AppConstants.INFO_PATH + CommonUtils.hash(str);
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // Posted only after cacheKey is set, so the parser reads the key for this
                        // image.
                        loadEmojiDetail();
                    }
                });
                return false;
            }
        }).submit();
    }

    private void initViews() {
        loadingBar = (LoadingBar) rootView.findViewById(R.id.loading_bar);
        recyclerView = (LRecyclerView) rootView.findViewById(R.id.result_recycler_view);
        // Three columns; the adapter divides the page width by 3 to size each cell to match.
        CommonUtils.setGridLayoutManager(getContext(), recyclerView, 3);
        recyclerView.setPullRefreshEnabled(false);
        // Arguments must hold imageUrl, title and count; they feed both the cover load and the
        // cache key.
        loadImage(getArguments().getString("imageUrl"), getArguments().getString("title"), getArguments().getString("count"));
    }

    private void loadEmojiDetail() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Parsing runs on this worker thread; detailInfo is written here and read in the
                // runnable posted below.
                detailInfo = JsonParser.parse(cacheKey, EmojiDetailInfo.class);
                // The flag is checked after parsing, so a page hidden while parsing posts no view
                // updates.
                if (destroyed) {
                    return;// 当前页面已销毁
                }
                getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        // An empty image list shows the failure state instead of an empty grid.
                        if (detailInfo.imageInfoList.size() > 0) {
                            adapter = new FloatingShowPkgFaceAdapter(getContext(), detailInfo.imageInfoList);
                            wrapperAdapter = new LRecyclerViewAdapter(adapter);
                            // Must run before addHeaderView because it assigns headerView.
                            showCountHeader(detailInfo);
                            wrapperAdapter.addHeaderView(headerView);
                            recyclerView.setAdapter(wrapperAdapter);
                            // Load-more is switched off once the adapter is set; pull refresh was
                            // already off in initViews.
                            recyclerView.setLoadMoreEnabled(false);
                            loadingBar.loadSuccess();
                        } else {
                            loadingBar.loadFailed();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    public void onShow(FloatingPage parent, Bundle args) {
        super.onShow(parent, args);
        // Cleared before initViews so the load started by this show is not discarded.
        destroyed = false;
        initViews();
    }

    @Override
    public void onHide(FloatingPage targetPage) {
        super.onHide(targetPage);
        // adapter is null if the detail never loaded or had no images, so there is no receiver to
        // release.
        if (adapter != null) {
            adapter.unregisterReceiver();
        }
        destroyed = true;
    }

    public void showPage(Bundle args){
        // Reruns onShow with this page as its own parent, which reloads everything from args.
        onShow(this, args);
    }

    /**
     * Grid adapter for the detail images with its own receiver and its own appLaunched and
     * canLaunch flags, following the same launch flow as the search result cells.
     */
    public class FloatingShowPkgFaceAdapter extends RecyclerView.Adapter<BaseViewHolder> {
        private Context context;
        private boolean canLaunch = true;
        private List<ImageInfo> images;
        private StartAppReceiver receiver;
        /**
         * Set by StartAppReceiver and read by the delayed check; cleared at the start of each tap.
         */
        private boolean appLaunched;

        public FloatingShowPkgFaceAdapter(Context context, List<ImageInfo> images){
            this.context = context;
            this.images = images;
            registerReceiver();
        }

        private void registerReceiver() {
            receiver = new StartAppReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(PaySupportHelper.getInstance(context).getStartAction());
            context.registerReceiver(receiver, filter);
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, final int position) {
            ConstraintLayout layout = holder.getView(R.id.itemRoot);
            ImageView imageView = holder.getView(R.id.image);
            StrokeTextView strokeTextView = holder.getView(R.id.text);
            ImageButton imageButton = holder.getView(R.id.play);
            ImageInfo item = images.get(position);
            // Cell width is a third of the page width less 4 dp; a 1080 wide page with dp2px(4) of
            // 8 gives 360 - 8 = 352.
            int newWidth = (int) (getSize().width/3 - DisplayUtils.dp2px(context, 4.0f));
            // Keeps the aspect ratio with integer math: a 200x300 image gives 300 * 352 / 200 =
            // 528; multiplying before dividing limits truncation.
            int newHeight = item.height * newWidth / item.width;
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) imageView.getLayoutParams();
            // The height goes through dp2px, so it is treated as a dp value.
            lp.height = DisplayUtils.dp2px(context, newHeight);
            LogUtils.log(item.width + "*" + item.height + "   " + newWidth + "x" + newHeight);
            imageView.setLayoutParams(lp);
            imageView.setBackgroundColor(Color.WHITE);
            final RequestBuilder<Drawable> rb;
            // The image's name field is the URL for both display and the file download on tap.
            final String url = item.name;
            rb = Glide.with(context).load(url);
            rb.error(R.drawable.err_image)
                    .fitCenter()
                    .into(imageView);
            // The play button and text overlay are hidden for every cell.
            imageButton.setVisibility(View.GONE);
            strokeTextView.setVisibility(View.GONE);

            // The whole cell, not only the image, takes the tap.
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    appLaunched = false;
                    // Return early while an earlier launch has not yet reported back.
                    if (!canLaunch) return;
                    canLaunch = false;
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                final File file;
                                // Blocks until Glide delivers the image as a file, hence the
                                // worker thread; a failure throws into the catch.
                                FutureTarget<File> target = Glide.with(context).asFile().load(url).submit();
                                file = target.get();
                                // The launch and the delayed check run on the page handler's
                                // thread; the new Handler inside takes that thread's looper.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        PaySupportHelper.getInstance(context).start(file.getAbsolutePath(), new PaySupportListener() {
                                            @Override
                                            public void onSuccess(PaySupportResult result) {
                                                canLaunch = true;
                                            }

                                            @Override
                                            public void onFailure(PaySupportResult result) {
                                                canLaunch = true;
                                            }

                                            @Override
                                            public void onError(String error) {
                                                canLaunch = true;
                                            }
                                        });
                                        // 超时仍未收到启动广播时提示并重新打开页面
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Reopens this page, not a parent, using its own
                                                // size; show receives no arguments.
                                                if (!appLaunched){
                                                    Toast.makeText(context, "无法启动界面", Toast.LENGTH_LONG).show();
                                                    FloatingPageOpener opener = new FloatingPageOpener(FloatingShowPkgFace.this, FloatingShowPkgFace.this.getSize());
                                                    opener.show(null);
                                                }
                                            }
                                        }, 4900L);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Re-enables taps after a failed download so the cell is not
                                // stuck.
                                canLaunch = true;
                            }
                        }
                    }).start();
                }
            });
        }


        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_show_emoji_pkg_layout, null);
            return new BaseViewHolder(view);
        }

        public void unregisterReceiver() {
            // The field is nulled after unregistering, so a second call, such as from another
            // onHide, does nothing.
            if (receiver != null) {
                context.unregisterReceiver(receiver);
                receiver = null;
            }
        }

        public class StartAppReceiver extends BroadcastReceiver {
            @Override
            public void onReceive(Context context, Intent intent) {
                LogUtils.log("-------------->StartAppReceiver");
                // isStartIntent, not the action filter alone, decides whether the intent counts as
                // a launch.
                if (PaySupportHelper.getInstance(context).isStartIntent(intent)) {
                    appLaunched = true;
                }
            }
        }
    }
}
