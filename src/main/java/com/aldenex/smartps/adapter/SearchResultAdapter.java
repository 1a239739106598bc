/*
 * Shows search results as image cells sized from the parent floating page, and on a tap resolves
 * the image to a local file and hands its path to PaySupportHelper.start. A broadcast receiver
 * registered in the constructor sets appLaunched when PaySupportHelper recognises its start
 * intent. A check that runs 4.9 seconds after start reads that flag to decide whether to warn the
 * user and reopen the parent page. The canLaunch flag allows one launch at a time and is set back
 * by each listener callback or by a failed file lookup, and the owner must call unregisterReceiver
 * when done.
 */
package com.aldenex.smartps.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.renbera.libs.base.BaseViewHolder;
import com.renbera.libs.beans.Size;
import com.aldenex.smartps.R;
import com.aldenex.smartps.floating.FloatingPageOpener;
import com.aldenex.smartps.floating.base.FloatingPage;
import com.aldenex.smartps.javabeans.SearchResult;

import lib.common.utils.DisplayUtils;
import lib.paysupport.PaySupportHelper;
import lib.paysupport.listener.PaySupportListener;
import lib.paysupport.model.PaySupportResult;

import java.io.File;
import java.util.List;

public class SearchResultAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private Context context;
    private List<SearchResult> results;
    private StartAppReceiver receiver;
    private FloatingPage parentPage;
    /**
     * Size of the parent page, read once in the constructor; each cell's width is half of its
     * width.
     */
    private Size itemSize;
    /**
     * Written by StartAppReceiver when a start broadcast arrives and read by the delayed check;
     * cleared at the start of each tap.
     */
    private boolean appLaunched;
    /**
     * Blocks further taps while a launch is pending; set false on a tap and back to true by any
     * PaySupportListener callback or an exception while getting the file.
     */
    private boolean canLaunch = true;

    public SearchResultAdapter(Context context, List<SearchResult> results, FloatingPage parentPage) {
        this.context = context;
        this.results = results;
        this.parentPage = parentPage;
        itemSize = parentPage.getSize();
        // Registration happens at construction, so every adapter holds a receiver until
        // unregisterReceiver is called.
        registerReceiver();
    }

    private void registerReceiver() {
        receiver = new StartAppReceiver();
        IntentFilter filter = new IntentFilter();
        // Filters on the action PaySupportHelper reports; the receiver still asks isStartIntent
        // about each delivered intent.
        filter.addAction(PaySupportHelper.getInstance(context).getStartAction());
        context.registerReceiver(receiver, filter);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, final int position) {
        ImageView imageView = holder.getView(R.id.photo_view);
        final SearchResult result = results.get(position);
        int width = itemSize.width/2;
        // Keeps the image's aspect ratio: with a page width of 720 the cell is 360 wide, and a
        // 400x600 result gives 360 * 1.5 = 540. The float cast stops integer division from
        // truncating the ratio.
        int imageHeight = (int) (width * (result.height / (float)result.width));
        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
        // The computed height goes through dp2px, so it is treated as a dp value.
        lp.height = DisplayUtils.dp2px(context, imageHeight);
        imageView.setLayoutParams(lp);
        imageView.setBackgroundColor(Color.WHITE);

        RequestBuilder<Drawable> rb;
        // Values starting with http load remotely; anything else is taken as a local file path.
        if (result.picUrl.startsWith("http")){
            rb = Glide.with(context).load(result.picUrl);
        }else {
            rb = Glide.with(context).load(new File(result.picUrl));
        }
        rb.error(R.drawable.err_image)
                .centerCrop()
                .into(imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                appLaunched = false;
                // Return early while an earlier launch has not yet reported back.
                if (!canLaunch) return;
                canLaunch = false;
                // FutureTarget.get blocks, so resolving the file runs off the main thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final File file;
                            if (result.picUrl.startsWith("http")){
                                // Asks Glide for the image as a File; get() waits until it is
                                // ready and throws if loading fails, which lands in the catch
                                // below.
                                FutureTarget<File> target = Glide.with(context).asFile().load(result.picUrl).submit();
                                file = target.get();
                            }else {
                                file = new File(result.picUrl);
                            }

                            // Posting to the item view moves back to the main thread before
                            // starting the launch and creating the Handler, so that Handler uses
                            // the main looper.
                            holder.itemView.post(new Runnable() {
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
                                            // appLaunched is cleared on each tap, so only a
                                            // broadcast received since this tap counts.
                                            if (!appLaunched){
                                                Toast.makeText(context, "无法启动界面", Toast.LENGTH_LONG).show();
                                                FloatingPageOpener opener = new FloatingPageOpener(parentPage, parentPage.getSize());
                                                opener.show(null);
                                            }
                                        }
                                    }, 4900L);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            // Re-enables taps after a failed lookup so the cell is not stuck.
                            canLaunch = true;
                        }
                    }
                }).start();
            }
        });
    }

    /**
     * Appends to the shared list and notifies only the new range starting at the old count; with
     * 10 items and 5 new ones, positions 10 to 14 are inserted.
     */
    public void addResults(List<SearchResult> list) {
        int lastPos = getItemCount();
        results.addAll(list);
        notifyItemRangeInserted(lastPos, list.size());
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_result_layout, parent, false);
        return new BaseViewHolder(view);
    }

    public class StartAppReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isStartIntent, not the action filter alone, decides whether the intent counts as a
            // launch.
            if (PaySupportHelper.getInstance(context).isStartIntent(intent)) {
                appLaunched = true;
            }
        }
    }

    /**
     * The constructor registered the receiver on the context, so the owner must call this to
     * release it.
     */
    public void unregisterReceiver() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }
}
