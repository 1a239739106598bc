/*
 * Hosts one topic's content list as either a hot-style or a waterfall-style fragment, chosen by
 * the topic's type. It also listens for a private "finishReceiver" broadcast that can close the
 * activity. The receiver is registered in initView() and unregistered in onDestroy(). Shortly
 * after the fragment transaction commits, a delayed task starts loading the flipper data of
 * whichever fragment was added.
 */
package com.aldenex.smartps.activitys;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.renbera.libs.base.BaseActivity;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.enums.AdType;
import com.aldenex.smartps.fragments.HotFragment;
import com.aldenex.smartps.fragments.WaterfallFragment;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.javabeans.TopicInfo;
import com.aldenex.smartps.util.HotFragmentCache;
import com.aldenex.smartps.util.WaterfallFragmentCache;

public class ShowTopicActivity extends BaseActivity {
	private HotFragment hotFragment;
	private WaterfallFragment waterfallFragment;
	private FragmentManager fragmentManager;
	private FinishReceiver receiver;

	/**
	 * Closes the activity only for the "finishReceiver" action with its "finish" extra set to
	 * true; a missing extra counts as false.
	 */
	public class FinishReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			if (intent.getAction() != null && intent.getAction().equals("finishReceiver")) {
				boolean isFinish = intent.getBooleanExtra("finish", false);
				if (isFinish) { runOnUiThread(new Runnable() {
					@Override
					public void run() {
						finish();
					}
				});
				}
			}
		}
	}

	private void initView() {
		setActionBarVisible(true);
		receiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter("finishReceiver");
		// From API 33 the receiver is registered as not exported, so only broadcasts from this app
		// reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver, intentFilter);
		}
		// Assumes the Intent carries a TopicInfo under "topicInfo", since its name is read at
		// once.
		final TopicInfo topicInfo = (TopicInfo) getIntent().getSerializableExtra("topicInfo");
		setTitle(topicInfo.name);
		final TabTitleInfo tabTitleInfo = new TabTitleInfo();
		tabTitleInfo.xml = topicInfo.xml;
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Exactly one of hotFragment or waterfallFragment is set here, and the delayed task below
		// tests the same type to call the one that exists.
		if (topicInfo.type == AdType.typeDefault) {
			hotFragment = new HotFragmentCache(1).getOrCreateFragment(tabTitleInfo, topicInfo, 0);
			transaction.replace(R.id.show_topic_content, hotFragment, "hotFragment");
		}else{
			waterfallFragment = new WaterfallFragmentCache(1).getOrCreateFragment(tabTitleInfo, topicInfo, 0);
			transaction.replace(R.id.show_topic_content, waterfallFragment, "waterfallFragment");
		}
		transaction.commit();
		// commit() only schedules the transaction, so the 500 ms delay gives the fragment time to
		// be added before loadFlipperData() is called on it.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (topicInfo.type == AdType.typeDefault) {
					hotFragment.loadFlipperData();
				}
				else {
					waterfallFragment.loadFlipperData();
				}
			}
		}, 500);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_topic);
		initView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers the case where initView() did not get as far as creating the
		// receiver.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
}
