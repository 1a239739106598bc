/*
 * Reads contact details from the shared AppInfo config and shows both in one text view.
 */
package com.aldenex.smartps.activitys;

import android.os.Bundle;
import android.widget.TextView;

import com.renbera.libs.base.BaseActivity;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.AppInfo;

/**
 * 联系客服: shows the service QQ and the WeChat account from the config, selectable for copying.
 */
public class OnlineServiceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_service);
        setTitle("联系客服");
        setActionBarVisible(true);
        AppInfo appInfo = AppInfo.getAppInfo();
        TextView contactText = findViewById(R.id.online_service_text);
        // The two entries are separated by a blank line; a null field in AppInfo would print as
        // the word "null", because string concatenation turns null into that text.
        contactText.setText("客服QQ：" + appInfo.serviceQQ + "\n\n微信公众号：" + appInfo.wxNumber);
    }
}
