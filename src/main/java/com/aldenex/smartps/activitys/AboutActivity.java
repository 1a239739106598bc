/*
 * A static about screen whose only computed part is the version line.
 */
package com.aldenex.smartps.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.aldenex.smartps.R;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;

/**
 * "关于我们": the app's name and version and what it is for.
 */
public class AboutActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setTitle("关于我们");
		setActionBarVisible(true);
		TextView versionText = (TextView) findViewById(R.id.about_version_text);
		// Joins the app name and the installed package's version name with " v" between them;
		// activity is a field inherited from BaseActivity.
		versionText.setText(getString(R.string.app_name) + " v" + RandomUtils.getVersionName(activity, getPackageName()));
	}
}
