/*
 * Shows the user agreement by reading an HTML asset, putting the app's display name in place of
 * the literal text app_name, and rendering the result as styled text in a TextView. Analytics are
 * told of every pause and resume.
 */
package com.aldenex.smartps.activitys;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;

public class AgreementActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agreement);
        initViews();
    }

    private void initViews() {
        setTitle("用户协议");
        setActionBarVisible(true);

        TextView contentTextView = (TextView) findViewById(R.id.agreement_text);
        String content = RandomUtils.readAsset(activity, "declare.html");
        // String.replace swaps every occurrence, not only the first, so each app_name in the asset
        // shows the real name.
        content = content.replace("app_name", getString(R.string.app_name));
        contentTextView.setText(Html.fromHtml(content));
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
