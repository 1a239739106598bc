/*
 * Presents a purchase screen where the user picks among an all-templates plan, a single template,
 * or a free-trial route, then carries the chosen path through to a result sent back to the caller.
 * initContent reads the prices, title and id from the launching intent, buildVipInfos fills
 * vipInfos, and VipInfoAdapter renders them as tiles. Tapping a tile updates selectedIndex, and
 * the main button's handler reads it to open showPayMenu or a trial dialog. Payment callbacks go
 * through showResultDialog, which stores an unlock flag and finishes with result code 123. Trial
 * routes end in finishWithTryout with the same code, and a coupon returned from
 * GetUserCouponActivity lowers both prices and rebuilds the tiles.
 */
package com.aldenex.smartps.activitys;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.customer.controllers.ExpandGridView;
import com.customer.controllers.PopupMenuHelper;
import com.customer.controllers.PopupSize;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.data.DataStore;
import com.aldenex.pay.PayHelper;
import com.aldenex.share.Analytics;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.GetVipInfo;
import com.aldenex.smartps.javabeans.IconItem;
import com.aldenex.smartps.listeners.ItemClickListener;
import com.aldenex.smartps.util.AppConfig;
import com.wanpu.pay.WanpuPayUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GetVipActivity extends BaseActivity {
    private Button getVipButton;
    private TextView descriptionText;
    private TextView explainText;
    private TextView refundProtocolText;
    private ExpandGridView expandGridView;

    private VipInfoAdapter vipAdapter;
    private GridView payGridView;
    /**
     * Shared by reference with vipAdapter, so clearing and refilling this list in onActivityResult
     * changes what the grid shows once notifyDataSetChanged runs.
     */
    private List<GetVipInfo> vipInfos = new ArrayList<>();
    /**
     * Single-template price from the "price" extra, 0 when the extra is absent. A coupon reduces
     * it, it is clamped at zero and then rounded to two decimals.
     */
    private float price;
    /**
     * All-templates price taken from AppInfo, lowered by a coupon the same way as price.
     */
    private float totalPrice;
    private String title;
    /**
     * Position of the selected tile, set by the adapter listener. The main button reads it to
     * choose paying for all templates (0), one template (1) or the trial dialog (2).
     */
    private int selectedIndex = 0;
    private Button couponButton;
    /**
     * Stays null until a coupon comes back; when the price drops to zero it is used as the
     * VersionStore key that marks the coupon as spent.
     */
    private String couponCode = null;
    /**
     * Counts completed shares for this activity instance only; the third share grants the trial.
     */
    private int shareCount = 0;
    private String productId;
    /**
     * Set when the market is opened for a rating, and checked once by the next onResume.
     */
    private boolean rateRequested;
    private ProgressDialog progressDialog;

    /**
     * Starts a PayHelper payment carrying the stored "cf.dl" value and the app id. The callback
     * routes through showResultDialog, which shows nothing on failure, then records the outcome
     * with the amount the callback reports as paid.
     */
    private void payWithWechat(float price, int type, String desc) {
        String dataLevel = DataStore.getString(activity, "cf.dl");
        PayHelper.startPay(activity, AppInfo.getAppInfo().appid, dataLevel, price, type, desc, new PayHelper.PayCallback() {
            @Override
            public void onPayFinished(boolean isSuccess, float hasPay) {
                showResultDialog(isSuccess, type);
                if (isSuccess) {
                    Analytics.trackWeixinPaySuccess(activity, hasPay, desc);
                } else {
                    Analytics.trackWeixinPayFailure(activity, hasPay, desc);
                }
            }

        });
    }

    /**
     * Appends tiles without clearing vipInfos, so callers must clear the list first or tiles
     * repeat. The first tile shows totalPrice, and its description quotes ten times that as the
     * list price, e.g. 12.0 is quoted as 120.0. The second tile shows price and the template
     * title. At most one trial tile follows: the rating tile when the app isn't rated, trials are
     * on and the channel meta-data lacks the checked substring, otherwise the share tile when
     * sharing hasn't been rewarded yet and trials are on.
     */
    private void buildVipInfos(int selectedIndex) {
        vipInfos.add(new GetVipInfo("<font color='red'><big>【推荐】</big></font><br/><br/>" + "<font color='#fab325'><big>￥" + totalPrice
                + "元</big></font><br/><br/>" + "开通VIP特权", (selectedIndex == 0), "限时优惠特价：" + totalPrice + "元(原价：" + (totalPrice * 10f)
                + "元，以后会恢复原价)"));
        vipInfos.add(new GetVipInfo("<font color='#fab325'><big>￥" + price + "元</big></font><br/><br/>" + "购买单个模版", (selectedIndex == 1), "仅购买【" + title
                + "】模版"));
        boolean isRated = AppConfig.isRated(activity);
        boolean isShareFriend = VersionStore.getBoolean(activity, "shareFriend");
        String channel = RandomUtils.getMetaData(activity, "UMENG_CHANNEL");
        if (!isRated && AppInfo.getAppInfo().isTryout && !channel.contains("huawei")) {
            vipInfos.add(new GetVipInfo("<font color='#3CB371'><big>免费试用</big></font><br/><br/>" + "去市场评分", (selectedIndex == 2), "去市场五星好评免费试用5次"));
        } else if (!isShareFriend && AppInfo.getAppInfo().isTryout) {
            vipInfos.add(new GetVipInfo("<font color='#3CB371'><big>分享应用</big></font><br/><br/>" + "免费获得试用", (selectedIndex == 3), "把应用分享给好友，免费获得试用"));
        }
    }

    /**
     * A zero price, e.g. after a coupon covers the whole cost, skips payment: it shows success,
     * marks couponCode as spent and logs the conversion. Otherwise it opens a popup listing
     * whichever payment methods PayStyleAdapter keeps, and sends the tapped one to the matching
     * pay method.
     */
    private void showPayMenu(View view, final float price, final int type, final String desc) {
        if (price == 0) {
            showResultDialog(true, type);
            VersionStore.putBoolean(activity, couponCode, true);
            Analytics.trackConvertCode(activity, couponCode, price);
            return;
        }
        PopupSize contentSize = new PopupSize(activity, 200, 190);
        payPopup = new PopupMenuHelper();
        View selectPayView = payPopup.createView(activity, R.layout.select_pay_sort, view, contentSize);
        ListView list = (ListView) selectPayView.findViewById(R.id.select_pay_sort_listview);
        payAdapter = new PayStyleAdapter(activity, new String[]{"微信", "支付宝"}, new int[]{R.drawable.ipay_icon_paytype_weixin, R.drawable.ipay_icon_paytype_alipay},
                price);
        list.setAdapter(payAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                String itemDesc = desc;
                if (type == 2) {
                    itemDesc = desc;
                }
                // Matches on the label rather than the position, because PayStyleAdapter may drop
                // one entry, which means position 0 can stand for either method.
                if (payAdapter.getLabel(index).equals("微信")) {
                    payWithWechat(price, type, itemDesc);
                } else if (payAdapter.getLabel(index).equals("支付宝")) {
                    payWithAlipay(price, type, itemDesc);
                }
                payPopup.dismiss();
            }
        });
        // The negative y offset, the popup height plus the anchor's height, places the popup above
        // the button instead of below it.
        payPopup.show(0, -(contentSize.height + view.getHeight()));
    }

    /**
     * Reports a trial to the caller through the "tryout" extra. The result code is 123, the same
     * one purchases use, so the caller has to inspect the extras to tell a trial from a purchase.
     */
    private void finishWithTryout(String from) {
        Analytics.trackTryout(activity, title, from);
        Intent i = new Intent();
        i.putExtra("tryout", true);
        setResult(123, i);
        finish();
    }

    /**
     * Only a success opens a dialog. On confirm, type 1 stores "all_key" and type 2 stores a flag
     * under productId, and each then sets the result. Any other type still closes the screen, but
     * without setting a result.
     */
    private void showResultDialog(boolean isSuccess, final int type) {
        if (isSuccess) {
            createAlertDialog("提示", type == 2 ? "成功解锁单个模板" : "VIP会员权限已开通", "确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (type == 1) {
                        VersionStore.putBoolean(activity, "all_key", true);
                        finishWithResult(true);
                    } else if (type == 2) {
                        VersionStore.putBoolean(activity, productId, true);
                        finishWithResult(false);
                    }
                    finish();
                }
            }, null, null).show();
        }
    }

    /**
     * Follows the same flow as payWithWechat but goes through WanpuPayUtils, without the stored
     * level or the app id.
     */
    private void payWithAlipay(final float price, final int type, final String desc) {
        WanpuPayUtils.pay(activity, price, desc, new WanpuPayUtils.WanpuPayResult() {
            @Override
            public void payFinish(boolean isSuccess, float hasPay) {
                showResultDialog(isSuccess, type);
                if (isSuccess) {
                    Analytics.trackAliPaySuccess(activity, hasPay, desc);
                } else {
                    Analytics.trackAliPayFailure(activity, hasPay, desc);
                }
            }

        });
    }

    /**
     * Rebuilt on every showPayMenu call; the item listener uses these fields, so it always acts on
     * the popup and adapter of the latest call.
     */
    private PopupMenuHelper payPopup;
    private PayStyleAdapter payAdapter;

    /**
     * isAllKey tells the caller whether every template was unlocked or only the current one.
     */
    private void finishWithResult(boolean isAllKey) {
        Intent resultIntent = new Intent();
        resultIntent.putExtra("isAllKey", isAllKey);
        setResult(123, resultIntent);
        finish();
    }

    /**
     * Sets up the title bar before the content, and flattens the action bar elevation so the
     * custom title view shows without a shadow.
     */
    private void initAll() {
        initTitleBar();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setElevation(0);
        }
        setActionBarVisible(true);
        initContent();
    }

    /**
     * The intent extras must be read before buildVipInfos runs, because the tile text embeds
     * price, totalPrice and title.
     */
    private void initContent() {
        price = getIntent().getFloatExtra("price", 0);
        totalPrice = AppInfo.getAppInfo().totalPrice;
        title = getIntent().getStringExtra("title");
        productId = getIntent().getStringExtra("id");
        buildVipInfos(selectedIndex);
        getVipButton = (Button) findViewById(R.id.get_vip_button);
        descriptionText = (TextView) findViewById(R.id.get_vip_description);
        explainText = (TextView) findViewById(R.id.explain_text);
        refundProtocolText = (TextView) findViewById(R.id.refund_protocol);
        payGridView = (GridView) findViewById(R.id.get_vip_gridView);
        vipAdapter = new VipInfoAdapter(activity, vipInfos);
        payGridView.setAdapter(vipAdapter);
        getVipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIndex == 0) {
                    showPayMenu(v, totalPrice, 1, "购买所有模板");
                } else if (selectedIndex == 1) {
                    showPayMenu(v, price, 2, "购买单个模版");
                } else if (selectedIndex == 2) {
                    // The trial branch decides by the button's current text, which the tile
                    // listener copied from the tapped tile. Text that contains neither keyword
                    // returns without showing any dialog.
                    String plain = getVipButton.getText().toString();
                    AlertDialog.Builder dialogBuilder = null;
                    if (plain.contains("免费试用")) {
                        dialogBuilder = createAlertDialog("特别提示", "评论完成回到此界面\n等待10~30秒\n识别到5星好评即可获得免费试用\n每人只有一次机会",
                                "5星好评", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        RandomUtils.openMarket(activity);
                                        // onResume reads this flag when the user returns from the
                                        // market and starts the rating wait.
                                        rateRequested = true;
                                    }
                                }, "取消", null);
                    } else if (plain.contains("分享应用")) {
                        dialogBuilder = createAlertDialog("特别提示", "分享到【微信群】即可免费试用。", "分享", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                shareApp();
                            }
                        }, "取消", null);
                    } else {
                        return;
                    }
                    dialogBuilder.show();
                }

            }
        });
        // Keeps the button text, selectedIndex and description in step with the tapped tile.
        vipAdapter.setItemListener(new ItemClickListener() {
            @Override
            public void onClick(int index, String plain) {
                getVipButton.setText(plain);
                selectedIndex = index;
                descriptionText.setText(vipAdapter.getInfo(selectedIndex).description);
            }
        });
        // Starts with tile 0's text with its HTML tags stripped, so the button matches the default
        // selection.
        getVipButton.setText(vipAdapter.getPlainText(selectedIndex));
        descriptionText.setText(vipAdapter.getInfo(selectedIndex).description);
        explainText.setText(Html.fromHtml("<big>开通说明</big><br/><br/>" + "1.购买VIP会员后立即生效，如未生效请联系在线客服<br/>" + "2.VIP会员永久免费更新素材，更新软件也不用重复购买<br/>"));
        // The refund text is hidden but keeps its click handler, so making it visible is enough to
        // bring the dialog back.
        refundProtocolText.setVisibility(View.GONE);
        refundProtocolText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                createAlertDialog("提示", "1.虚拟商品购买后无法撤销，不支持退款，请知悉。\n2.如有问题请联系在线客服。", "确定", null, null, null).show();
            }
        });
        initIconGrid();

    }

    /**
     * Fills the expandable grid with the fixed IconItem list through IconAdapter.
     */
    private void initIconGrid() {
        expandGridView = (ExpandGridView) findViewById(R.id.vip_expandGridView);
        IconAdapter adapter = new IconAdapter(activity, IconItem.getIconItem());
        expandGridView.setAdapter(adapter);
    }

    /**
     * Builds the custom title bar. The coupon screen opens with request code 1, which
     * onActivityResult matches before applying a discount.
     */
    private void initTitleBar() {
        View titleView = inflateActionBarView(R.layout.title_getvip_layout, true);
        ((TextView) titleView.findViewById(R.id.titleText)).setText("开通VIP会员");
        ((Button) titleView.findViewById(R.id.customer_service)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, OnlineServiceActivity.class);
                intent.putExtra("origin_about", true);
                startActivity(intent);
            }
        });
        couponButton = (Button) titleView.findViewById(R.id.get_coupon);
        couponButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setClass(activity, GetUserCouponActivity.class);
                intent.putExtra("origin", "GetUserCouponActivity");
                startActivityForResult(intent, 1);
            }
        });
    }

    /**
     * Shares a market link whose nanoTime parameter makes each share URL different. Each completed
     * share increments shareCount. The third stores "shareFriend", which hides the share tile on
     * later visits, and finishes with a trial. Earlier shares offer "continue sharing", which
     * calls this method again.
     */
    private void shareApp() {
        String benchMarkLink = "http://a.app.qq.com/o/simple.jsp?pkgname=" + activity.getPackageName() + "&t=" + System.nanoTime();
        ShareHelper.shareWeb(activity, benchMarkLink, new ShareHelper.ShareCallback() {
            @Override
            public void onShared() {
                shareCount++;
                if (shareCount == 3) {
                    VersionStore.putBoolean(activity, "shareFriend", true);
                    Toast.makeText(activity, "免费试用", Toast.LENGTH_LONG).show();
                    finishWithTryout("shareFriend");
                } else {
                    createAlertDialog("分享：" + shareCount + "次", "分享3次即可获得免费试用。", "继续分享", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            shareApp();
                        }
                    }, "取消", null).show();
                }
            }
        });
    }

    /**
     * With payType 1 only the first label and icon are kept, with payType 2 only the second, and
     * with any other value both. The caller passes the two arrays in the same order, so each label
     * stays paired with its icon.
     */
    public class PayStyleAdapter extends BaseAdapter {
        String[] labels;
        int[] iconIds;
        Context context;
        float price;

        public PayStyleAdapter(Context context, String[] labels, int[] iconIds, float price) {
            this.context = context;
            if (AppInfo.getAppInfo().payType == 1) {
                this.labels = new String[]{labels[0]};
                this.iconIds = new int[]{iconIds[0]};
            } else if (AppInfo.getAppInfo().payType == 2) {
                this.labels = new String[]{labels[1]};
                this.iconIds = new int[]{iconIds[1]};
            } else {
                this.labels = labels;
                this.iconIds = iconIds;
            }
            this.price = price;
        }

        public String getLabel(int index) {
            return labels[index];
        }

        @Override
        public int getCount() {
            return labels.length;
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
         * Reuses convertView when one is given, fills the icon and label for this position, and
         * shows the same amount to pay on every row.
         */
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_about_item, null);
            }
            ImageView itemIcon = (ImageView) ViewUtils.findViewCached(view, R.id.about_item_icon);
            itemIcon.setImageResource(iconIds[position]);
            TextView itemTitle = (TextView) ViewUtils.findViewCached(view, R.id.about_item_title);
            itemTitle.setText(labels[position]);
            TextView itemDesc = (TextView) ViewUtils.findViewCached(view, R.id.about_item_description);
            itemDesc.setText("支付" + price + "元");
            return view;
        }

    }

    /**
     * Holds the activity's vipInfos list itself rather than a copy, so refills made by the
     * activity show up after notifyDataSetChanged.
     */
    public class VipInfoAdapter extends BaseAdapter {
        private Context context;
        private List<GetVipInfo> infos;
        private ItemClickListener itemListener;

        public VipInfoAdapter(Context context, List<GetVipInfo> infos) {
            this.context = context;
            this.infos = infos;
        }

        /**
         * Clears every other flag so exactly one tile is highlighted; e.g. index 1 among three
         * tiles leaves only tile 1 selected. It then redraws the grid.
         */
        private void selectOnly(int index) {
            for (int i = 0; i < infos.size(); i++) {
                GetVipInfo info = infos.get(i);
                if (i == index) {
                    info.isSelected = true;
                } else {
                    info.isSelected = false;
                }
            }
            notifyDataSetChanged();
        }

        /**
         * Turns line breaks into spaces and then strips the remaining tags. For example, the
         * rating tile becomes "免费试用  去市场评分", which contains the keyword the main button searches
         * for.
         */
        public String getPlainText(int index) {
            return infos.get(index).text.replace("<br/>", " ").replaceAll("<.*?>", "");
        }

        public void setItemListener(ItemClickListener itemListener) {
            this.itemListener = itemListener;
        }

        public GetVipInfo getInfo(int index) {
            return infos.get(index);
        }

        @Override
        public int getCount() {
            return infos.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.pay_style_item, null);
            }
            final GetVipInfo info = infos.get(position);
            final TextView infoButton = (TextView) ViewUtils.findViewCached(convertView, R.id.pay_stype_item_button);
            infoButton.setText(Html.fromHtml(info.text));
            infoButton.setBackgroundResource(info.isSelected ? R.drawable.pay_style_bg : R.drawable.pay_style_unselecte_bg);
            infoButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    selectOnly(position);
                    // Html.fromHtml turned each <br/> into a newline, so swapping newlines for
                    // spaces gives the button one line that keeps the keywords its handler
                    // searches for.
                    itemListener.onClick(position, infoButton.getText().toString().replace("\n", " "));
                }
            });
            return convertView;
        }
    }

    /**
     * Displays a read-only grid of icons with titles; tapping a cell runs an empty listener.
     */
    public class IconAdapter extends BaseAdapter {
        private Context context;
        private List<IconItem> icons;

        public IconAdapter(Context context, List<IconItem> icons) {
            this.context = context;
            this.icons = icons;
        }

        @Override
        public int getCount() {
            return icons.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.icon_item, null);
            }
            IconItem iconItem = icons.get(position);
            ImageView iconImage = (ImageView) ViewUtils.findViewCached(convertView, R.id.icon_item_image);
            TextView iconTitle = (TextView) ViewUtils.findViewCached(convertView, R.id.icon_item_title);
            iconImage.setImageResource(iconItem.resId);
            iconTitle.setText(iconItem.title);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * A coupon applies only for request 1 with result code 1. Its size is subtracted from both
     * prices, each is clamped at zero and rounded; e.g. price 6.0 with a coupon of 10 clamps to 0,
     * and showPayMenu then skips payment. The tiles are rebuilt, the button text is refreshed, and
     * the coupon button is hidden so only one coupon applies per visit.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 1 && requestCode == 1) {
            couponCode = data.getStringExtra("convertCode");
            float size = data.getFloatExtra("couponSize", 0);
            // Float subtraction can leave long fractions, which the rounding below trims before
            // the value appears in tile text.
            price -= size;
            if (price < 0) {
                price = 0;
            }
            price = roundToTwoDecimals(price);
            totalPrice -= size;
            if (totalPrice < 0) {
                totalPrice = 0;
            }
            totalPrice = roundToTwoDecimals(totalPrice);
            vipInfos.clear();
            buildVipInfos(selectedIndex);
            vipAdapter.notifyDataSetChanged();
            getVipButton.setText(vipAdapter.getPlainText(selectedIndex));
            couponButton.setVisibility(View.GONE);
        }
    }

    /**
     * Converts the float to its exact binary value, rounds it half-up to two places and converts
     * back; e.g. 6.8999996 becomes 6.90, which is returned as 6.9.
     */
    private float roundToTwoDecimals(float price) {
        return new BigDecimal(price).setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_get_vip);
        initAll();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    /**
     * Runs the rating wait once per trip to the market. If rateRequested is set and the app isn't
     * marked rated, it shows a spinner that can't be cancelled by back or outside touch, and
     * schedules rateRunnable after 20 to 34 seconds (nextInt(15) gives 0 to 14, plus 20). The flag
     * is then cleared, so a plain resume doesn't repeat this.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
        if (rateRequested) {
            boolean isRated = AppConfig.isRated(activity);
            int randomRate = new Random().nextInt(15) + 20;
            if (!isRated) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIcon(R.mipmap.ic_launcher);
                progressDialog.setTitle("正在识别好评...");
                progressDialog.setMessage("五星好评免费试用\n每人只有一次机会");
                // Both buttons remove the pending runnable, so leaving the dialog before the delay
                // ends grants nothing. The market button sets the flag again, so the wait starts
                // over on the next return.
                progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacks(rateRunnable);
                    }
                });
                progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "市场评分", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        handler.removeCallbacks(rateRunnable);
                        RandomUtils.openMarket(activity);
                        rateRequested = true;
                    }
                });
                progressDialog.show();
                handler.postDelayed(rateRunnable, randomRate * 1000);
            }
            rateRequested = false;
        }
    }

    /**
     * Runs when the delay elapses: shows a toast, dismisses the spinner and finishes with a trial
     * tagged "appRate".
     */
    Runnable rateRunnable = new Runnable() {
        @Override
        public void run() {
            Toast.makeText(activity, "免费试用", Toast.LENGTH_LONG).show();
            progressDialog.dismiss();
            finishWithTryout("appRate");
        }
    };
}
