/*
 * Shows the user's stored payment records in a list. onCreate inflates the layout and runs
 * setupView, which binds the views and starts loadRecords. loadRecords shows a progress dialog,
 * queries the records on a worker thread after a short pause, and posts them back to the UI
 * thread, where they go to a RecordAdapter or the empty view is revealed. The adapter renders each
 * record as a numbered title, an HTML block of labelled fields, a channel icon and a button that
 * copies the order number.
 */
package com.yx.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import payment.base.util.ActivityUtils;
import payment.base.util.ViewUtils;
import payment.sdk.PaySupportHelper;
import payment.sdk.R;
import sdk.pay.channel.PayChannel;
import payment.sdk.data.PayReporter;
import payment.base.wx.AppConfig;
import payment.sdk.helper.ToastUtils;

import java.util.List;

public class YXRecordActivity extends AppCompatActivity {
    /**
     * LB_COLOR and RB_COLOR wrap each field label in bold dark-grey HTML; the value written after
     * RB_COLOR keeps the default text style.
     */
    private static final String LB_COLOR = "<font color='#383838'><b>";
    private static final String RB_COLOR = "</b></font>";

    private Activity activity;
    private TextView emptyView;
    private ListView recordList;

    private ProgressDialog pd;

    private RecordAdapter adapter;

    private void loadRecords(){
        // 创建ProgressDialog
        pd = ProgressDialog.show(activity, "", "加载中...");

        // The query runs off the UI thread so the screen stays responsive while the spinner shows;
        // view updates are posted back with runOnUiThread because views may only be touched on the
        // UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // 等待500ms再执行
                ActivityUtils.sleep(500);

                final List<PayReporter> records = PaySupportHelper.queryRecords(activity);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With three records the title becomes 购买记录（3）; with none the list gets no
                        // adapter, the empty view appears and the title stays as set in setupView.
                        // The dialog is dismissed in both branches.
                        if(records.size() > 0){
                            adapter = new RecordAdapter(activity, records);
                            setTitle("购买记录（" + records.size() + "）");
                            recordList.setAdapter(adapter);
                        }else{
                            emptyView.setVisibility(View.VISIBLE);
                        }
                        pd.dismiss();
                    }
                });
            }
        }).start();
    }

    private void setupView(){
        // activity must be assigned before bindViews, since bindViews starts loadRecords, which
        // uses it for the dialog and the query.
        activity = this;

        bindViews();

        // actionbar
        ActionBar ab = getSupportActionBar();
        if(ab != null){
            ab.setDisplayHomeAsUpEnabled(true);
            ab.setElevation(0.0F);
            // This plain title cannot overwrite the count title, because the result runnable is
            // posted to the UI thread, which stays busy in onCreate until after this line has run.
            setTitle("购买记录");
        }
    }

    private void bindViews(){
        emptyView = (TextView) findViewById(R.id.wx_not_record);
        recordList = (ListView) findViewById(R.id.wx_record_listView);
        loadRecords();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wx_record);
        setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog so it does not outlive the window it was shown in.
        pd.dismiss();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Pay Record Adapter
     */
    public class RecordAdapter extends BaseAdapter {

        private Context context;
        private List<PayReporter> records;

        public RecordAdapter(Context context, List<PayReporter> records){
            this.context = context;
            this.records = records;
        }

        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Builds one labelled line: getSpan("商户单号：", "A1") yields the bold label, then A1, then a
         * line break.
         */
        private String getSpan(String name, Object value){
            return LB_COLOR + name + RB_COLOR + value + "<br/>";
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so convertView is reused when given; every field, listener,
            // background and icon below is set on each call to clear what the previous record
            // left.
            View view = convertView;
            if(view == null){
                view = LayoutInflater.from(context).inflate(R.layout.wx_record_item, null);
            }
            ImageView iconView = (ImageView) ViewUtils.findView(view, R.id.wx_record_item_icon);
            TextView textView = (TextView) ViewUtils.findView(view, R.id.wx_record_item_title);
            TextView descView = (TextView) ViewUtils.findView(view, R.id.wx_record_item_description);
            Button copyBtn = (Button) ViewUtils.findView(view, R.id.wx_record_item_copy_button);

            final PayReporter item = records.get(position);
            // Numbering is 1-based, so position 0 shows as "1." before the title.
            textView.setText((position + 1) + "." + item.title);

            StringBuilder desc = new StringBuilder();
            desc.append(getSpan("支付金额：", "￥" + item.amount));
            desc.append(getSpan("商户单号：", item.orderNo));
            desc.append(getSpan("订单时间：", item.orderTime));
            desc.append(getSpan("订单状态：", item.success?"支付成功":"支付失败"));
            desc.append(getSpan("支付方式：", PayChannel.getPayType(item.payType)));

            descView.setText(Html.fromHtml(desc.toString()));

            //copy
            copyBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // item is captured at each bind, so a recycled row copies the order number of
                    // the record it now shows.
                    ActivityUtils.copyToClipboard(context, item.orderNo);
                    ToastUtils.show(context, "复制成功");
                }
            });

            // Failed payments get a grey background and successful ones white.
            view.setBackgroundColor(item.success ? Color.WHITE : Color.parseColor("#eaeaea"));

            // Only four channels map to an icon; any other channel shows none.
            PayChannel pt = PayChannel.toPayType(item.payType);
            if (pt == PayChannel.wx) {
                iconView.setImageResource(R.drawable.wx_paytype_weixin);
            } else if (pt == PayChannel.ali) {
                iconView.setImageResource(R.drawable.wx_paytype_alipay);
            } else if(pt == PayChannel.qq){
                iconView.setImageResource(R.drawable.wx_paytype_qqpay);
            } else if (pt == PayChannel.convert) {
                iconView.setImageResource(R.drawable.wx_paytype_coupon);
            } else {
                // Clearing the image keeps a recycled row from showing the previous record's icon.
                iconView.setImageDrawable(null);
            }

            // for test
            iconView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The debug dump appears only when AppConfig.debugMode is on, but the long
                    // press is consumed in every case.
                    if (AppConfig.debugMode) {
                        ActivityUtils.showMessage(context, "提示", item.toDebugString());
                    }
                    return true;
                }
            });

            return view;
        }
    }
}
