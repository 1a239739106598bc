/*
 * Shows the app's settings-and-about list. A worker thread first adds up the sizes of the data
 * cache and the image cache. The UI thread then builds a fixed list of entries from that size and
 * from stored preferences, and binds it to a ListView under a header row. Taps are routed by entry
 * title to other screens, sharing, the market, a picture-quality popup or cache clearing. The
 * fragment and its adapter share one settings list, so a changed entry description appears after
 * notifyDataSetChanged. refreshCacheSize only acts once the first load has set up the list and
 * hidden the loading bar.
 */
package com.aldenex.smartps.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.customer.controllers.LoadingBar;
import com.customer.controllers.PopupMenuHelper;
import com.customer.controllers.PopupSize;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.FileSizeUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.base.BaseFragment;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.cache.DataCache;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.AboutActivity;
import com.aldenex.smartps.activitys.AgreementActivity;
import com.aldenex.smartps.activitys.OnlineServiceActivity;
import com.aldenex.smartps.glide.MyLibraryGlideModule;
import com.aldenex.smartps.javabeans.AboutSettingsInfo;
import com.aldenex.smartps.javabeans.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AboutFragment extends BaseFragment {
    private View rootView;
    private AboutAdapter adapter;
    private LoadingBar loadingBar;
    private ListView listView;
    private ProgressDialog progressDialog;
    private PopupMenuHelper popupWindow;
    /**
     * Entries in display order. The adapter holds this same list object, and buildSettings appends
     * to it during the first load.
     */
    List<AboutSettingsInfo> settings = new ArrayList<>();

    /**
     * Counts taps on the header row and is never reset, so from the sixth tap on, every tap opens
     * the app-info dialog.
     */
    private int clickCount = 0;

    /**
     * Builds a download page address from this app's package name and shares it as a web link
     * through ShareHelper; the share callback does nothing.
     */
    private void shareApp(Context context) {
        String shareUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=" + activity.getPackageName();

        ShareHelper.shareWeb(activity, shareUrl, new ShareHelper.ShareCallback() {
            @Override
            public void onShared() {

            }
        });
    }

    /**
     * Only starts the asynchronous load. The list views are looked up later, in setupList, once
     * the cache size is known.
     */
    private void initialize(View view) {
        loadCacheSizeAsync();
    }

    /**
     * Reads the cache state from the entry's description text. When it equals the size prefix
     * followed by the formatted zero size, a toast reports no cache; otherwise a dialog offers
     * clearing everything or only the data.
     */
    private void clearCache(AboutSettingsInfo item) {

        if (item.description.equals("缓存大小：" + FileSizeUtils.formatSize(0))) {
            Toast.makeText(activity, "无缓存", Toast.LENGTH_LONG).show();
        } else {
            AlertDialog.Builder builder = createAlertDialog(item.description, "清理缓存后需要联网重新获取数据，是否清理？\n\n清理全部：全部缓存和图片都会被清空。\n\n清理数据：仅清空缓存文件，图片不会被清理。", "清理全部", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clear-all runs on a worker thread because it deletes the image cache folder
                    // as well as the data cache; the progress dialog covers the wait.
                    progressDialog = ProgressDialog.show(activity, "清理缓存", "正在清理...");
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            DataCache.getInstance().clear();  //清空数据
                            RandomUtils.deleteDir(MyLibraryGlideModule.getCachePath(activity));

                            // Keeps the progress dialog up for another 1.5 seconds after both
                            // deletes return.
                            RandomUtils.sleep(1500L);

                            // The dialog and toast must be touched on the UI thread;
                            // refreshCacheSize then measures and shows the new size.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    progressDialog.dismiss();
                                    Toast.makeText(activity, "清理完成", Toast.LENGTH_LONG).show();
                                    refreshCacheSize();
                                }
                            });
                        }
                    }).start();
                }
            }, "取消", null);

            //只清除数据
            builder.setNeutralButton("清理数据", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Clear-data only empties the data cache, and does it on the UI thread. The
                    // image cache folder stays, so the refreshed size can still be above zero.
                    DataCache.getInstance().clear();
                    Toast.makeText(activity, "清理完成", Toast.LENGTH_LONG).show();
                    refreshCacheSize();
                }
            });

            builder.show();
        }
    }

    /**
     * Appends the eight entries in display order, with the given size in the clear-cache entry.
     * These titles must match the strings that the click handler and findSetting compare against.
     */
    private void buildSettings(String cacheSize) {
        // For example, version name 1.2 and version code 5 give "v1.2  build versionCode 5".
        String AppVersion = "v" + RandomUtils.getVersionName(activity, activity.getPackageName()) + "  build versionCode " + RandomUtils.getVersionCode(activity, activity.getPackageName());

        // The version title gets the -VIP suffix when the stored all_key flag is true. That is why
        // the click handler matches this title with contains.
        String vip = "";
        if (VersionStore.getBoolean(activity, "all_key"))
            vip = "-VIP";

        settings.add(new AboutSettingsInfo("软件版本" + vip, AppVersion, R.drawable.about_version));

        // Only the stored value hd picks the first label; any other value gives the second. Both
        // labels share the prefix that the click handler checks with contains.
        String pictureLevel = VersionStore.getString(activity, "pictureLevel").equals("hd") ? "图片质量-超清" : "图片质量-高清";
        settings.add(new AboutSettingsInfo(pictureLevel, "设置生成图片的清晰度", R.drawable.about_hd));
        settings.add(new AboutSettingsInfo("用户协议", "软件使用协议，技术支持说明", R.drawable.about_agreement));
        settings.add(new AboutSettingsInfo("分享应用", "把软件分享给您的好朋友", R.drawable.about_share));
        settings.add(new AboutSettingsInfo("市场评分", "去市场给我们五星好评", R.drawable.about_score));
        settings.add(new AboutSettingsInfo("联系客服", "有困难找客服，帮您解决问题", R.drawable.about_feedback));
        settings.add(new AboutSettingsInfo("清理缓存", "缓存大小：" + cacheSize, R.drawable.about_clear_cache));
        settings.add(new AboutSettingsInfo("关于我们", "关于《AI Design Engine》设计引擎", R.drawable.about_info));


    }

    /**
     * Measures on a worker thread, then builds and binds the list on the UI thread. The order
     * matters: setupList needs settings already filled, and it assigns loadingBar before the bar
     * is hidden.
     */
    private void loadCacheSizeAsync() {//异步加载缓存大小
        new Thread(new Runnable() {
            @Override
            public void run() {

                final String cacheSize = calculateCacheSize();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        buildSettings(cacheSize);
                        setupList(rootView);
                        // Once the bar is hidden, refreshCacheSize can run; it does nothing while
                        // the bar is missing or still shown.
                        loadingBar.hide();
                    }
                });
            }
        }).start();
    }

    /**
     * Looks up the views and binds the adapter over settings. It runs only after buildSettings has
     * filled the list.
     */
    private void setupList(View view) {
        loadingBar = view.findViewById(R.id.about_loadingBar);
        listView = view.findViewById(R.id.about_listview);

        // The header takes list position 0, so adapter rows start at position 1.
        View header = LayoutInflater.from(activity).inflate(R.layout.about_item, null);
        listView.addHeaderView(header);

        adapter = new AboutAdapter(getActivity(), settings);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (position == 0) {

                    clickCount++;
                    // clickCount includes every header tap, so the dialog first appears on the
                    // sixth tap.
                    if (clickCount > 5) {
                        createAlertDialog("information", AppInfo.getAppInfo().toString(), "ok", null, null, null).show();
                    }
                    return;
                }

                final Context context = getContext();
                // Subtracts one for the header to get the index into settings.
                final AboutSettingsInfo item = adapter.getSetting(position - 1);
                String title = item.title;
                // The version entry does nothing when tapped.
                if (title.contains("软件版本"))
                    return;

                if (title.contains("图片质量")) {
                    // The tapped row view anchors the popup and supplies its width.
                    showPictureLevelPopup(view);
                    return;
                }

                // Maps the remaining fixed titles to actions. An unmatched title leaves action at
                // -1, and the tap does nothing.
                int action = -1;
                switch (title) {
                    case "用户协议":
                        action = 0;
                        break;
                    case "分享应用":
                        action = 1;
                        break;
                    case "市场评分":
                        action = 2;
                        break;
                    case "联系客服":
                        action = 3;
                        break;
                    case "清理缓存":
                        action = 4;
                        break;
                    case "关于我们":
                        action = 5;
                        break;
                }
                Intent intent;

                switch (action) {
                    case 0:
                        intent = new Intent(context, AgreementActivity.class);
                        startActivity(intent);
                        break;
                    case 1:
                        shareApp(context);
                        break;
                    case 2:
                        RandomUtils.openMarket(getContext());
                        break;
                    case 3:
                        intent = new Intent(context, OnlineServiceActivity.class);
                        // The extra tells the service screen that it was opened from here.
                        intent.putExtra("origin_about", true);
                        startActivity(intent);
                        break;
                    case 4:
                        // Passes the entry so that clearCache can read the current size text from
                        // its description.
                        clearCache(item);
                        break;
                    case 5:
                        intent = new Intent(context, AboutActivity.class);
                        startActivity(intent);
                        break;
                }
            }
        });
    }

    /**
     * Stores the level only if the user confirms the restart. After a 2.5 second delay on the
     * handler, the activity finishes and the app is launched again; the dialog says the change
     * applies after a restart.
     */
    private void applyPictureLevel(String level) {
        createAlertDialog("提示", "重启软件后生效", "重启", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                VersionStore.putString(activity, "pictureLevel", level);
                final ProgressDialog dialog = ProgressDialog.show(activity, "", "正在执行重启...");
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        activity.finish();
                        RandomUtils.launchApp(activity, activity.getPackageName());
                    }
                }, 2500);
            }
        }, "取消", null).show();

        // The popup closes as soon as the dialog opens, whether or not the user confirms.
        popupWindow.dismiss();
    }

    /**
     * Blocks the calling thread. It sums the byte sizes of the data cache folder and the image
     * cache folder, waits half a second, then formats the total. Both callers run it on a worker
     * thread.
     */
    private String calculateCacheSize() {
        long cacheSize = FileSizeUtils.getSize(DataCache.getInstance().getCacheDir());
        long cachePathSize = FileSizeUtils.getSize(MyLibraryGlideModule.getCachePath(activity));

        RandomUtils.sleep(500L);

        cacheSize += cachePathSize;
        return FileSizeUtils.formatSize(cacheSize);
    }

    private void showPictureLevelPopup(View view) {
        // One popup helper is created lazily and reused for later taps.
        if (popupWindow == null) {
            popupWindow = new PopupMenuHelper();
        }

        // For example, if the row is 1080 px wide and 20 dp is 60 px, the popup is 1020 px wide,
        // and the x offset below is (1080 - 1020) / 2 = 30 px, which centres it.
        PopupSize size = new PopupSize(view.getWidth() - DensityUtils.dp2px(activity, 20.0F), DensityUtils.dp2px(activity, 180.0F));
        View v = popupWindow.createView(activity, R.layout.picture_level, view, size);

        popupWindow.show((view.getWidth() - size.width) / 2, 0);


        // The buttons are looked up in the view created on this call, so the listeners bind to the
        // current popup.
        Button sd = v.findViewById(R.id.picture_level_sd);
        Button hd = v.findViewById(R.id.picture_level_hd);

        sd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPictureLevel("sd");
            }
        });

        hd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyPictureLevel("hd");

            }
        });
    }

    //需要外部调用的方法，刷新缓存显示大小----------------------------------------------------------------
    public void refreshCacheSize() {

        // loadingBar is only assigned in setupList, so it is null before the first load finishes,
        // and the refresh is skipped.
        if (loadingBar == null)
            return;
        if (loadingBar.isHidden()) {

            // This title must equal the clear-cache title in buildSettings exactly.
            final AboutSettingsInfo item = adapter.findSetting("清理缓存");
            // This placeholder text shows while the worker measures the size.
            item.description = RandomUtils.formatHtml("计算缓存...");
            adapter.notifyDataSetChanged();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    final String cacheSize = calculateCacheSize();
                    // The description is set on the worker thread, but the list only redraws when
                    // notifyDataSetChanged runs on the UI thread.
                    item.description = "缓存大小：" + cacheSize;

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.notifyDataSetChanged();
                        }
                    });
                }
            }).start();
        }
    }


    //重写父类类方法--------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and loaded only once, then kept across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_about, container, false);
            initialize(rootView);

        }
        // A view can have only one parent, so the kept view is detached from its previous
        // container before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        return rootView;
    }


    //适配器---------------------------------------------------------------------------------------
    public class AboutAdapter extends BaseAdapter {
        Context context;
        /**
         * This is the same list object as the fragment's settings, so changes to entries made
         * there show here.
         */
        List<AboutSettingsInfo> settings;

        public AboutAdapter(Context context, List<AboutSettingsInfo> settings) {
            this.context = context;
            this.settings = settings;
        }

        public AboutSettingsInfo getSetting(int position) {
            return settings.get(position);
        }

        /**
         * Returns the first entry whose title equals the given text exactly, or null when none
         * does.
         */
        public AboutSettingsInfo findSetting(String title) {

            for (AboutSettingsInfo item : settings) {
                if (item.title.equals(title))
                    return item;
            }
            return null;
        }

        @Override
        public int getCount() {
            return settings.size();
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
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Inflates a new row only when there is no recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.listview_about_item, null);
            }

            AboutSettingsInfo item = settings.get(position);
            ImageView icon = ViewUtils.findViewCached(view, R.id.about_item_icon);
            TextView title = ViewUtils.findViewCached(view, R.id.about_item_title);
            TextView description = ViewUtils.findViewCached(view, R.id.about_item_description);

            icon.setImageResource(item.icon);
            title.setText(item.title);
            description.setText(item.description);

            return view;
        }

    }
}
