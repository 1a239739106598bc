/*
 * Shared helpers for the home list fragments. openTopic builds a TopicInfo on the fly and starts
 * ShowTopicActivity with it. loadHotHeader fills a header view with icon buttons, whose clicks
 * lead back to openTopic, and with rotating notices that open WebViewActivity. bindTopicItem fills
 * a topic cover header; all of them work on a view that is already inflated.
 */
package com.aldenex.smartps.base;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.ShowTopicActivity;
import com.aldenex.smartps.activitys.WebViewActivity;
import com.aldenex.smartps.glide.ImageLoader;
import com.aldenex.smartps.javabeans.FlipperInfo;
import com.aldenex.smartps.javabeans.IconButton;
import com.aldenex.smartps.javabeans.ResultInfo;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TopicInfo;
import com.bumptech.glide.Glide;
import com.renbera.libs.base.BaseFragment;

import java.util.List;

/**
 * Base of the home lists (HotFragment, WaterfallFragment): opens topics and fills the list
 * headers.
 */
public abstract class HomeFragment extends BaseFragment {

	/**
	 * Opens a topic named by a banner or an icon. The topic has no size, so its list shows no
	 * topic header.
	 */
	public void openTopic(String title, String xml, String type) {
		TopicInfo topicInfo = new TopicInfo();
		topicInfo.name = title;
		topicInfo.xml = xml;
		// The type string goes through TabTitleInfo.getShowType, the same mapping that topic pages
		// use for their "type" field.
		topicInfo.type = TabTitleInfo.getShowType(type);
		Intent intent = new Intent(activity, ShowTopicActivity.class);
		Bundle bundle = new Bundle();
		// TopicInfo is Serializable, so it can travel in the bundle under the key "topicInfo".
		bundle.putSerializable("topicInfo", topicInfo);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Fills the header below the banner: this tab's page of icons from iconTab.xml and the notice
	 * line from data/broadcastInfo.xml.
	 */
	public void loadHotHeader(View headView, int position) {
		LinearLayout iconRow = (LinearLayout) headView.findViewById(R.id.hot_header_icons);
		// Clearing first means a second call on the same header replaces the icons instead of
		// adding another set.
		iconRow.removeAllViews();
		List<IconButton> iconButtons = IconButton.getIconButton(activity, position);
		// Declared final so each click listener captures the title, xml and type of its own icon.
		for (final IconButton iconButton : iconButtons) {
			View item = LayoutInflater.from(activity).inflate(R.layout.hot_header_icon_item, iconRow, false);
			((TextView) item.findViewById(R.id.hot_header_icon_title)).setText(iconButton.title);
			Glide.with(activity).load(iconButton.icon).into((ImageView) item.findViewById(R.id.hot_header_icon_image));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openTopic(iconButton.title, iconButton.xml, iconButton.type);
				}
			});
			iconRow.addView(item);
		}

		ViewFlipper flipper = (ViewFlipper) headView.findViewById(R.id.hot_header_flipper);
		// The flipper is cleared for the same reason, so a refill does not duplicate the notices.
		flipper.removeAllViews();
		for (final FlipperInfo info : FlipperInfo.initData(activity)) {
			View line = LayoutInflater.from(activity).inflate(R.layout.hot_header_flipper_item, flipper, false);
			TextView hotText = (TextView) line.findViewById(R.id.hot_header_flipper_hot);
			hotText.setText(info.hotText);
			hotText.setTextColor(info.hotColor);
			((TextView) line.findViewById(R.id.hot_header_flipper_title)).setText(info.titleText);
			((TextView) line.findViewById(R.id.hot_header_flipper_description)).setText(info.descriptionText);
			line.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, WebViewActivity.class);
					// The notice's url is passed as the "url" extra that WebViewActivity loads.
					intent.putExtra("url", info.url);
					startActivity(intent);
				}
			});
			flipper.addView(line);
		}
		// Flipping starts only with two or more notices; a single notice stays still, and with
		// none the flipper stays empty.
		if (flipper.getChildCount() > 1) {
			flipper.startFlipping();
		}
	}

	/**
	 * Fills the topic header: the cover sized by the topic's size, its name, its description and
	 * the number of templates it holds.
	 */
	public void bindTopicItem(View headView, TopicInfo topicInfo, ResultInfo result) {
		ImageView titlePage = (ImageView) headView.findViewById(R.id.topic_header_titlePage);
		int width = activity.getResources().getDisplayMetrics().widthPixels;
		ViewGroup.LayoutParams params = titlePage.getLayoutParams();
		// The height keeps the cover's aspect at full screen width: a size of 750*300 on a
		// 1080-pixel-wide screen gives 1080*300/750 = 432. Math.max guards against a zero width,
		// and topicInfo.size must be non-null.
		params.height = width * topicInfo.size.height / Math.max(topicInfo.size.width, 1);
		titlePage.setLayoutParams(params);
		// The description below is read as HTML, with null shown as empty, and the count is the
		// server total from ResultInfo, not the number of items on this page.
		ImageLoader.loadIntoView(activity, topicInfo.titlePage, titlePage);
		((TextView) headView.findViewById(R.id.topic_header_title)).setText(topicInfo.name);
		((TextView) headView.findViewById(R.id.topic_header_description)).setText(Html.fromHtml(topicInfo.description == null ? "" : topicInfo.description));
		((TextView) headView.findViewById(R.id.topic_header_total)).setText("共" + result.total + "个模版");
	}
}
