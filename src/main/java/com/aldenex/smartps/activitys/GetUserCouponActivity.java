/*
 * Lets the user redeem a four-character exchange code for a coupon and hands the amount back to
 * the calling activity. A button click first checks the code locally, then a background thread
 * fetches the remote coupon text (or reuses the cached copy) and cuts out the block between 【【【
 * and 】】】. Results are handled on the UI thread: a positive amount for the code appears as a
 * single list row, and tapping that row calls returnCoupon, which sets result code 1 and finishes.
 * The cached text and the current code are shared between the click handler, the worker thread and
 * the adapter.
 */
package com.aldenex.smartps.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.data.DataStore;
import com.renbera.libs.net.HttpUtils;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.AppInfo;

import java.util.regex.Pattern;

public class GetUserCouponActivity extends BaseActivity {

    /**
     * Stays null until a lookup finds a non-empty coupon block, and from then on later clicks skip
     * the network; it is written only on the UI thread.
     */
    private String cachedContent = null;
    /**
     * Set on each accepted click before the lookup starts and read by returnCoupon, so the result
     * always carries the code that was last submitted.
     */
    private String convertCode;
    private ProgressDialog progressDialog;
    private Button convertButton;
    private ImageView helpView;
    private EditText codeEditText;
    private ListView listView;
    private CouponAdapter couponAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_user_coupon);
        initViews();
    }

    /**
     * Puts the coupon name, amount and code into the result and finishes with result code 1; for
     * example, an amount of 5.0 with code AB12 gives the name "使用5.0元优惠券-AB12", because
     * concatenating a float prints "5.0".
     */
    private void returnCoupon(float couponSize) {
        Intent intent = new Intent();
        String name = "使用" + couponSize + "元优惠券-" + convertCode;
        intent.putExtra("couponName", name);
        intent.putExtra("couponSize", couponSize);
        intent.putExtra("convertCode", convertCode);
        setResult(1, intent);
        finish();
    }

    // entries are stored as "<code>=<value>#@#"
    private static String extractValue(String content, String pieName) {
        // Pattern.quote makes regex characters in the code match literally, and the lazy group
        // stops at the first #@#; for example, in "AB12=5#@#CD34=10#@#" the key CD34 yields "10",
        // the text captured by group 1, which is the index passed here.
        String patternText = Pattern.quote(pieName) + "=(.*?)#@#";
        return RandomUtils.getMatch(content, patternText, 1);
    }

    private void initViews() {
        setTitle("兑换码");
        setActionBarVisible(true);

        // The activity must be started with an "origin" string extra, or onCreate throws.
        Object from = getIntent().getStringExtra("origin");
        if (from == null) {
            throw new RuntimeException("origin is null.");
        }

        progressDialog = new ProgressDialog(activity);
        progressDialog.setMessage("正在查询...");

        codeEditText = (EditText) findViewById(R.id.convert_code_editText);
        convertButton = (Button) findViewById(R.id.convert_code_button);
        helpView = (ImageView) findViewById(R.id.convert_code_help);
        listView = (ListView) findViewById(R.id.convert_code_listview);

        convertButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String code = codeEditText.getText().toString().trim();
                boolean isLocalCode = VersionStore.getBoolean(activity, code);
                // A code is refused before any network work when its trimmed length is not exactly
                // four or when VersionStore holds true for that code.
                if (code.length() != 4 || isLocalCode) {
                    Toast.makeText(activity, "无效兑换码", Toast.LENGTH_LONG).show();
                    return;
                }
                RandomUtils.hideKeyboard(activity);
                convertCode = code;
                // The dialog is dismissed on the UI thread after whichever outcome branch runs.
                progressDialog.show();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // reuse the content of an earlier successful lookup
                        String content = cachedContent;
                        // The network is used only on the first lookup, or again after an earlier
                        // lookup found no coupon block.
                        if (content == null) {
                            String url = DataStore.getString(activity, "180a7e2ad86e19585e");
                            content = HttpUtils.get(url);
                        }
                        // The greedy prefix makes the match use the last 【【【…】】】 block in the
                        // content, and the lazy inner group ends at the first closing marker after
                        // it; for example, "x【【【A】】】y【【【B】】】" yields "B".
                        final String couponBlock = RandomUtils.getMatch(content, "[\\s\\S]*【【【([\\s\\S]*?)】】】", 1);
                        // A final copy is needed because content is reassigned, and the UI-thread
                        // runnable can only capture effectively final locals.
                        final String snapshot = content;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (couponBlock.length() > 0) {
                                    // The text is cached only when a block was found, so an empty
                                    // or failed fetch is retried on the next click.
                                    cachedContent = snapshot;
                                    // This is a substring test on the whole block; the actual
                                    // amount is then read with the code=value#@# pattern.
                                    if (couponBlock.contains(code)) {
                                        String couponText = extractValue(couponBlock, code);
                                        float couponSize = Float.parseFloat(couponText);
                                        // A zero or negative amount shows a message instead of a
                                        // list row.
                                        if (couponSize > 0) {
                                            float[] prices = new float[]{couponSize};
                                            couponAdapter = new CouponAdapter(activity, prices);
                                            listView.setAdapter(couponAdapter);
                                        } else {
                                            Toast.makeText(activity, "没兑换码", Toast.LENGTH_LONG).show();
                                        }
                                    } else {
                                        Toast.makeText(activity, "不存在兑换码", Toast.LENGTH_LONG).show();
                                    }
                                } else {
                                    Toast.makeText(activity, "查找失败", Toast.LENGTH_LONG).show();
                                }
                                progressDialog.dismiss();
                            }
                        });
                    }
                }).start();
            }
        });

        helpView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = "如何获取兑换码？";
                String msg = "1.支付成功，却没开通相关服务，请联系客服，并提供支付截图以示证明，待客服验证后，会以兑换码的形式等额返回相应价值的优惠券。\n\n2.关注微信公众号：" + AppInfo.getAppInfo().wxNumber + "，回复【兑换码】可免费获得优惠券兑换码。\n\n3.提供建设性的建议，一经采纳，也会获得优惠券兑换码。";
                RandomUtils.createDialog(activity, title, msg, "确定", null, "复制公众号", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        RandomUtils.copyToClipboard(activity, AppInfo.getAppInfo().wxNumber);
                        Toast.makeText(activity, "复制成功", Toast.LENGTH_LONG).show();
                        RandomUtils.launchApp(activity, "com.tencent.mm");
                    }
                }).show();
            }
        });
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

    /**
     * Declared as an inner class so that a tapped row can call the enclosing activity's
     * returnCoupon. It always holds a single amount, and getItem and getItemId are not used for
     * lookup.
     */
    public class CouponAdapter extends BaseAdapter {

        private Context context;
        private float[] prices;

        public CouponAdapter(Context context, float[] prices) {
            this.context = context;
            this.prices = prices;
        }

        @Override
        public int getCount() {
            return prices.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.listview_convert_code_item, null);
            }
            // The price is captured as final for the click listener, and the listener is set again
            // on every bind so that a recycled row never keeps an old amount.
            final float price = prices[position];
            TextView textView = (TextView) ViewUtils.findViewCached(convertView, R.id.coupon_price);
            // For example, 5.0 is shown as "￥5.0元".
            textView.setText("￥" + price + "元");
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    returnCoupon(price);
                }
            });
            return convertView;
        }
    }
}
