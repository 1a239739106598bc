/*
 * Feeds a RecyclerView with a waterfall of picture cards, one per MakeFileInfo. Each card is half
 * the screen wide and as tall as the item's aspect ratio requires, shows light gray until Glide
 * finishes loading the sample, and only then gets its title and price label. Tapping a card opens
 * the item, addItems appends more cards in place, and hideTitles switches every card to an
 * image-only look.
 */
package com.aldenex.smartps.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.StrokeTextView;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.base.ViewUtils;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.enums.SourceType;

import java.util.List;

public class WaterfallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity activity;
    private List<MakeFileInfo> items;
    private boolean hideTitles = false;

    public WaterfallAdapter(Activity context, List<MakeFileInfo> items, boolean hideTitles) {
        this.activity = context;
        this.items = items;
        this.hideTitles = hideTitles;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public WaterfallViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.waterfall_listview_item, null);
        return new WaterfallViewHolder(root);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((WaterfallViewHolder) holder, position);
    }

    public void bindItem(final WaterfallViewHolder holder, int position) {
        final MakeFileInfo item = items.get(position);
        // For example, a 1080 px screen gives w = 540, and an item of 600×900 then gives h = 540 ×
        // 1.5 = 810.
        int w = DensityUtils.getScreenSize(this.activity).width / 2;
        // Casting to float before dividing keeps the fraction; integer division would give 1 for
        // 900/600.
        int h = (int) (w * ((float) (item.size.height) / item.size.width));
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) holder.imageView.getLayoutParams();
        layoutParams.height = h;
        holder.imageView.setLayoutParams(layoutParams);
        holder.imageView.setBackgroundColor(Color.LTGRAY);
        // The title and label are cleared first because holders are recycled, so a card never
        // shows the previous item's text while its image loads.
        holder.titleView.setText("");
        holder.vipLabel.setVisibility(View.GONE);
        Glide.with(this.activity).load(item.sample).listener(new RequestListener<Drawable>() {

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // Returning false lets Glide handle the failure as usual, and the title and label
                // stay empty.
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                holder.titleView.setText(item.title);
                // The label is hidden when the app is free or the item costs 0. Otherwise a
                // limited-free item shows "免费", an ad shows "AD", ps, video or gif items show
                // "VIP", and any other type stays hidden.
                if (!AppInfo.getAppInfo().isFree && item.price != 0) {
                    if (item.limitFree) {
                        holder.vipLabel.setVisibility(View.VISIBLE);
                        holder.vipLabel.setText("免费");
                    } else {
                        if (item.type == SourceType.ad) {
                            holder.vipLabel.setVisibility(View.VISIBLE);
                            holder.vipLabel.setText("AD");
                        } else if (item.type == SourceType.ps || item.type == SourceType.video || item.type == SourceType.gif) {
                            holder.vipLabel.setText("VIP");
                            holder.vipLabel.setVisibility(View.VISIBLE);
                        } else {
                            holder.vipLabel.setVisibility(View.GONE);
                            holder.vipLabel.setText("免费");
                        }
                    }
                } else {
                    holder.vipLabel.setVisibility(View.GONE);
                    holder.vipLabel.setText("免费");
                }
                // Returning false lets Glide still put the drawable into the ImageView.
                return false;
            }
        }).into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MakeFileInfo.openMakePictureItem(activity, item);
            }
        });

        // This runs after the load is started, so in title-hidden mode the title view stays gone
        // even when the text is later filled in.
        if (hideTitles) {
            holder.itemView.setBackgroundColor(Color.LTGRAY);
            holder.titleView.setVisibility(View.GONE);
        } else {
            holder.titleView.setVisibility(View.VISIBLE);
        }
    }

    public void addItems(List<MakeFileInfo> newItems) {
        // The count is read before addAll so it marks where the new items start; for example, 10
        // existing items plus 5 new ones notifies the range (10, 5).
        int start = getItemCount();
        items.addAll(newItems);
        notifyItemRangeInserted(start, newItems.size());
    }

    /**
     * Looks up the image, price label and title views once per inflated card, so binding does not
     * search the view tree again.
     */
    public class WaterfallViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView vipLabel;
        StrokeTextView titleView;

        public WaterfallViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) ViewUtils.findViewCached(itemView, R.id.waterfall_listview_item_imageView);
            vipLabel = (TextView) ViewUtils.findViewCached(itemView, R.id.waterfall_listview_item_vip);
            titleView = (StrokeTextView) ViewUtils.findViewCached(itemView, R.id.waterfall_listview_item_title);
        }
    }
}
