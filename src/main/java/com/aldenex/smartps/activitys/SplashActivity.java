/*
 * Shows a timed launch screen that advances a progress bar one step per tick and changes its tip
 * text at fixed progress thresholds. When the bar reaches its maximum, the screen opens
 * MainActivity after a further second and finishes. The back key is ignored while it runs.
 */
package com.aldenex.smartps.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.Spanned;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renbera.libs.base.BaseActivity;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;

import java.util.Random;

public class SplashActivity extends BaseActivity {
	private TextView tipsText;
	private ProgressBar progressBar;
	private Handler progressHandler = new Handler();

	private void showTip(String tip) {
		// The number shown is the raw progress value with "%" after it, so it reads as a true
		// percentage only when the bar's maximum is 100.
		Spanned spText = Html.fromHtml("<big>" + tip + "</big>　<font color='#ffffff'>" + progressBar.getProgress() + "%" + "</font>");
		tipsText.setText(spText);
	}

	Runnable progressTask = new Runnable(){
		@Override
		public void run() {
			progressBar.setProgress(progressBar.getProgress() + 1);
			// nextInt(8) returns 0 to 7, so each step waits 10 to 17 ms. With a maximum of 100,
			// the bar fills in about 1 to 1.7 s after the initial 700 ms delay.
			int delayTime = 10 + new Random(System.nanoTime()).nextInt(8);
			// The next tick is posted before the maximum is checked, so the removeCallbacks below
			// cancels that pending tick.
			progressHandler.postDelayed(progressTask, delayTime);
			if (progressBar.getProgress() ==  progressBar.getMax()) {
				showTip("检查完毕…");
				progressHandler.removeCallbacks(progressTask);
				// Posted on the other handler, so the removeCallbacks on progressHandler does not affect
				// it.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent();
						intent.setClass(activity, MainActivity.class);
						startActivity(intent);
						finish();
					}
				}, 1000);
			}
			else if (progressBar.getProgress() >= 90) {
				showTip("检查完毕…");
			}
			else if (progressBar.getProgress() >= 70) {
				showTip("检查素材…");
			}
			else if (progressBar.getProgress() >= 50) {
				showTip("加载素材…");
			}
			else if (progressBar.getProgress() >= 30) {
				showTip("加载引擎…");
			}
			else {
				showTip("初始化…");
			}
		}
	};

	private void initView() {
		setSwipeEdgeTracking(false);
		progressBar = (ProgressBar) findViewById(R.id.progreesBar_loading);
		tipsText = (TextView) findViewById(R.id.text_tips);
		progressHandler.postDelayed(progressTask, 700);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		if (getSupportActionBar() != null) {
			getSupportActionBar().setElevation(0);
		}
		initView();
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

	/**
	 * Left empty so the back key cannot leave the launch screen while it is counting up.
	 */
	@Override
	public void onBackPressed() {
	}
}
