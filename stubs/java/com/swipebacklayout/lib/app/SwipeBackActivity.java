/*
 * Stand-in for SwipeBackActivity of the SwipeBackLayout library (repackaged as com.swipebacklayout,
 * not served by any registry): an AppCompatActivity whose content sits in a SwipeBackLayout, so a
 * swipe from the enabled edge (left by default) finishes it.
 */
package com.swipebacklayout.lib.app;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends AppCompatActivity {
	private SwipeBackLayout swipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The library's SwipeBackActivity makes the window translucent. Here the window stays
		// opaque, so the screen below never shows during a swipe.
		swipeBackLayout = new SwipeBackLayout(this);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.attachToActivity(this);
	}

	public SwipeBackLayout getSwipeBackLayout() {
		return swipeBackLayout;
	}
}
