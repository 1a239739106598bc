/*
 * Builds each banner page entirely in code: a full-size ConstraintLayout holding an ImageView that
 * fills it and a small gray title label pinned to the top-left. The picture is loaded by Glide
 * from the app's assets pic folder using TitlePageInfo.picture, and the title comes from the same
 * entry. The page count follows the list size, and the list is held by reference rather than
 * copied.
 */
package com.aldenex.smartps.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.constraint.ConstraintLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.rollviewpager.adapter.StaticPagerAdapter;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.TitlePageInfo;

import java.util.List;

public class BannerPagerAdapter extends StaticPagerAdapter {

    private Context context;
    private List<TitlePageInfo> pageInfos;

    public BannerPagerAdapter(Context context, List<TitlePageInfo> pageInfos) {
        this.context = context;
        this.pageInfos = pageInfos;
    }

    @Override
    public View getView(ViewGroup parent,final int position) {
        // A new view tree is built on every call, and no view is reused.
        ConstraintLayout viewGroup = new ConstraintLayout(parent.getContext());
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        viewGroup.setLayoutParams(layoutParams);

        ImageView imageView = new ImageView(parent.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.MATCH_PARENT, ConstraintLayout.LayoutParams.MATCH_PARENT);
        // The image goes in at index 0 and the label at index 1, so the label is drawn on top of
        // the image.
        viewGroup.addView(imageView, 0, params);

        TextView titleTxtView = new TextView(parent.getContext());
        titleTxtView.setTextColor(Color.GRAY);
        // setPadding and the layout margins below take raw pixels, not dp, while setTextSize(8) is
        // in scaled pixels.
        titleTxtView.setPadding(15, 5, 15, 5);
        titleTxtView.setBackgroundResource(R.drawable.item_topic_bg);
        titleTxtView.setTextSize(8);
        params = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
        // constrain the title label to the parent
        params.startToStart = ConstraintLayout.LayoutParams.PARENT_ID;
        params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        params.leftMargin = 16;
        params.topMargin = 16;
        viewGroup.addView(titleTxtView, 1, params);

        TitlePageInfo pageInfo = pageInfos.get(position);
        String uri = "file:///android_asset/pic/" + pageInfo.picture;
        // Disk caching is turned off, so every load reads the asset again unless Glide still holds
        // the image in its memory cache.
        Glide.with(context).load(Uri.parse(uri)).diskCacheStrategy(DiskCacheStrategy.NONE).into(imageView);
        titleTxtView.setText(pageInfo.title);

        return viewGroup;
    }

    @Override
    public int getCount() {
        return pageInfos.size();
    }
}
