/*
 * Hosts the app's main screen: four tab buttons that swap lazily created fragments in one
 * container, plus a button that opens a creation menu. On creation it registers a close broadcast
 * receiver and wires the views. Once the base permissions are granted, it loads a JSON config on a
 * background thread. That load fills the app info and the tab title list, then on the UI thread
 * either selects the first tab, hides the loading bar and starts the payment helpers, or shows a
 * reload prompt. Tab clicks and the create button do nothing while the loading bar is showing.
 */
package com.aldenex.smartps.activitys;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.customer.controllers.LoadingBar;
import com.customer.controllers.TabButton;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.PermissionUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.renbera.libs.callback.PermissionCallback;
import com.renbera.libs.data.ConfigHelper;
import com.aldenex.pay.PayHelper;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.fragments.AboutFragment;
import com.aldenex.smartps.fragments.TabHomeFragment;
import com.aldenex.smartps.fragments.TopicFragment;
import com.aldenex.smartps.fragments.WarehouseFragment;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.TabTitleInfo;
import com.aldenex.smartps.menus.CreatePsMenu;
import com.aldenex.smartps.util.AppConfig;
import com.wanpu.pay.WanpuPayUtils;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener {

	TabHomeFragment homeFragment;
	TopicFragment topicFragment;
	WarehouseFragment warehouseFragment;
	AboutFragment aboutFragment;
	private ConstraintLayout mainLayout;
	private TabButton homeTab,topicTab,warehouseTab,aboutTab;
	private Button placeholderButton,createPsButton;
	private LoadingBar loadingBar;
	private FragmentManager fragmentManager;
	/**
	 * Written by the config thread in loadConfig and read on the UI thread afterwards; it is
	 * passed whole to the home fragment as its tab titles.
	 */
	private List<TabTitleInfo> tabTitleList;
	/**
	 * Starts at -1 so the first selectTab(0) is not treated as reselecting the current tab.
	 */
	private int currentTab = -1;

	private String[] permissions = {Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Reselecting the current tab returns early, so nothing is re-shown and the about fragment's
	 * cache size is not refreshed again. Otherwise all tabs are cleared and the chosen one is
	 * highlighted. Every existing fragment is hidden and the chosen one shown, in a single
	 * transaction that showFragment commits.
	 */
	private void selectTab(int index) {
		if (currentTab == index) {
			return;
		}
		currentTab = index;
		resetTabs();
		setTabIconSelected(index);
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);
		showFragment(index, transaction);
	}

	/**
	 * Each fragment is created and added under its tag the first time its tab is chosen, and only
	 * shown afterwards; an index outside 0 to 3 changes nothing but still commits the transaction.
	 * The screen title follows the tab's text.
	 */
	private void showFragment(int index, FragmentTransaction transaction) {
		switch (index) {
			case 0:
				setTabSelected(homeTab, true);
				if (homeFragment == null) {
					homeFragment = new TabHomeFragment();
					Bundle bundle = new Bundle();
					// The cast to Serializable requires the list built from the config to be
					// serializable; the arguments are set before the first page load is triggered
					// and before the fragment is added.
					bundle.putSerializable("tabTitleInfoList",(Serializable) tabTitleList);
					homeFragment.setArguments(bundle);
					homeFragment.loadFirstPage();
					transaction.add(R.id.mian_content, homeFragment, "homeFragment");
				} else {
					transaction.show(homeFragment);
				}
				setTitle(homeTab.getText());
				break;
			case 1:
				setTabSelected(topicTab, true);
				if (topicFragment == null) {
					topicFragment = new TopicFragment();
					transaction.add(R.id.mian_content, topicFragment, "topicFragment");
				} else {
					transaction.show(topicFragment);
				}
				setTitle(topicTab.getText());
				break;
			case 2:
				setTabSelected(warehouseTab, true);
				if (warehouseFragment == null) {
					warehouseFragment = new WarehouseFragment();
					transaction.add(R.id.mian_content, warehouseFragment, "warehouseFragment");
				} else {
					transaction.show(warehouseFragment);
				}
				setTitle(warehouseTab.getText());
				break;
			case 3:
				setTabSelected(aboutTab, true);
				if (aboutFragment == null) {
					aboutFragment = new AboutFragment();
					transaction.add(R.id.mian_content, aboutFragment, "aboutFragment");
				} else {
					transaction.show(aboutFragment);
				}
				// Runs on every visit to this tab, including the first, after the fragment has
				// been assigned.
				aboutFragment.refreshCacheSize();
				setTitle(aboutTab.getText());
				break;
		}
		transaction.commit();
	}

	/**
	 * Hides only fragments already created; tabs never visited leave their field null and are
	 * skipped.
	 */
	private void hideFragments(FragmentTransaction transaction) {
		if (homeFragment != null) {
			transaction.hide(homeFragment);
		}
		if (topicFragment != null) {
			transaction.hide(topicFragment);
		}
		if (warehouseFragment != null) {
			transaction.hide(warehouseFragment);
		}
		if (aboutFragment != null) {
			transaction.hide(aboutFragment);
		}
	}

	private void setTabSelected(TabButton tab, boolean selected) {
		tab.setIconStatus(selected);
		tab.setTextColorStatus(selected);
	}

	/**
	 * Indexes outside 0 to 3 return without highlighting anything.
	 */
	private void setTabIconSelected(int index) {
		TabButton tab;
		switch (index) {
			case 0:
				tab = homeTab;
				break;
			case 1:
				tab = topicTab;
				break;
			case 2:
				tab = warehouseTab;
				break;
			case 3:
				tab = aboutTab;
				break;
			default:
				return;
		}
		setTabSelected(tab, true);
	}

	private void initViews() {
		setTitle("");
		AppConfig.loadPictureLevel(this);
		setSwipeEdgeTracking(false);
		finishReceiver = new FinishReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("finishReceiver");
		// From API 33 a runtime receiver must state whether it is exported; registering it as not
		// exported keeps other apps' broadcasts from reaching it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(finishReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(finishReceiver,intentFilter);
		}
		mainLayout = (ConstraintLayout) findViewById(R.id.main_layout);
		homeTab = (TabButton) findViewById(R.id.tabButton1);
		topicTab = (TabButton) findViewById(R.id.tabButton2);
		warehouseTab = (TabButton) findViewById(R.id.tabButton3);
		aboutTab = (TabButton) findViewById(R.id.tabButton4);
		placeholderButton = (Button) findViewById(R.id.placeholder_button);
		createPsButton = (Button) findViewById(R.id.create_ps);
		homeTab.setOnClickListener(this);
		topicTab.setOnClickListener(this);
		warehouseTab.setOnClickListener(this);
		aboutTab.setOnClickListener(this);
		loadingBar = (LoadingBar) findViewById(R.id.main_loadingBar);
		loadingBar.setLoadFailText("客服QQ："+ AppInfo.getAppInfo().serviceQQ);
		fragmentManager = getSupportFragmentManager();
		// The config is first loaded only after the base permission set is granted; the reload
		// action below calls loadConfig again without this check.
		checkPermissions(PermissionUtils.PERMISSIONS,true, new PermissionCallback() {
			@Override
			public void onGranted() {
				loadConfig();
			}
		});

		loadingBar.setOnReloadListener(new LoadingBar.OnReloadListener() {
			@Override
			public void onReload(View view) {
				loadConfig();
			}
		});

		createPsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				// Ignored while the loading bar is showing; the camera and storage permissions are
				// checked before the menu opens.
				if(loadingBar.isHidden()){
					checkPermissions(permissions, false, new PermissionCallback() {
						@Override
						public void onGranted() {
							// The menu area is the main layout minus a 40dp strip: for a 1080x1920
							// px layout, if dp2px converts at density 3, 40dp is 120 px, giving
							// 1080x1800.
							Size containerSize = new Size(mainLayout.getWidth(),mainLayout.getHeight()-DensityUtils.dp2px(activity,40.0F));
							CreatePsMenu.showCreatePsMenu(activity, view, containerSize);
						}
					});
				}
			}
		});
	}

	/**
	 * Runs on a new thread for each call. Any exception, such as config text that is not valid
	 * JSON or app info that cannot be set, ends in the reload prompt instead of a crash.
	 */
	private void loadConfig(){
		new Thread(new Runnable() {
            @Override
            public void run() {
                final String channel = RandomUtils.getMetaData(activity, "UMENG_CHANNEL");
                String key = ConfigHelper.getConfigKey(activity);
                final String configJson = ConfigHelper.getConfig(activity, key, false);
                try {
                    // Waits three seconds before parsing, so the loading bar stays up at least
                    // that long on each attempt.
                    RandomUtils.sleep(3000L);
                    final JSONObject jsonObj = new JSONObject(configJson);
                    String appInfo = jsonObj.optString("conf", "");
					if (AppInfo.setAppInfo(activity, appInfo) == null) {
                        throw new Exception(" appInfo is Null.");
                    }
					// A higher update index from the config clears the whole cache once and stores
					// the new index. For example, with 3 stored, receiving 4 clears the cache;
					// receiving 4 again later does not.
					if(AppInfo.getAppInfo().updateIndex > VersionStore.getInt(activity,"updateIndex")){
                        LogUtils.log("清空缓存---------->");
                        ConfigHelper.getCache().clear();
                        VersionStore.putInt(activity, "updateIndex", AppInfo.getAppInfo().updateIndex);
                    }
					// Only non-free apps cache the config, and only when it is valid and the app
					// check passes; it is stored under the same key it was read with, with 600 as
					// the lifetime argument.
					if(!AppInfo.getAppInfo().isFree && ConfigHelper.isValidConfig(configJson)){//对非免费的app才设置缓存。
                        LogUtils.log("保存配置信息---------->"+key);
						if(AppInfo.isCorrectApp(activity)){
							ConfigHelper.getCache().put(key, configJson, 600);
						}
                    }
                    String titleList = jsonObj.optString("titleList", "");
                    // Assigned here on the worker thread and read in the UI runnable below.
                    tabTitleList = TabTitleInfo.getTabTitleInfoList(titleList);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // At least two titles are needed: an empty or one-entry list counts as
                            // a failed load, shows the reload prompt and records a failure event.
                            // The app info update runs in both branches.
                            if(tabTitleList.size()>1){
                                selectTab(0);
								loadingBar.hide();
								PayHelper.initPay(activity,AppInfo.getAppInfo().appid,channel);
								initPayment(channel);
                                Analytics.trackInitSuccess(activity,MainActivity.class.getName());
                            }else{
								loadingBar.showReload();
                                Analytics.trackInitFailure(activity,MainActivity.class.getName());
                            }
                            AppInfo.updateApp(activity, AppInfo.getAppInfo());
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
							loadingBar.showReload();
                        }
                    });
                }
            }
		}).start();
	}

	private void resetTabs() {
		ContextCompat.getColor(this, R.color.selecteColor);
		setTabSelected(homeTab, false);
		setTabSelected(topicTab, false);
		setTabSelected(warehouseTab, false);
		setTabSelected(aboutTab, false);
	}

	/**
	 * Sets the analytics scenario before initialising the second payment helper with the same
	 * channel as the first.
	 */
	public void initPayment(String channel){
		Analytics.setNormalScenario(this);
		WanpuPayUtils.initPay(activity,"YOUR_WANPU_APP_ID",channel);
	}

	@Override
	public void onClick(View view) {
		// Tab clicks are ignored while the loading bar is showing, and ids other than the four
		// tabs are ignored too.
		if(loadingBar.isHidden()){
			int index = 0;
			switch (view.getId()) {
				case R.id.tabButton1:
					index = 0;
					break;
				case R.id.tabButton2:
					index = 1;
					break;
				case R.id.tabButton3:
					index = 2;
					break;
				case R.id.tabButton4:
					index = 3;
					break;
				default:
					return;
			}
			selectTab(index);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the payment helper, then deletes the app's external pictures directory;
		// getExternalFilesDir can return null when external storage is unavailable, hence the
		// check.
		WanpuPayUtils.destroy(activity);
		if(getExternalFilesDir(Environment.DIRECTORY_PICTURES)!=null){
            RandomUtils.deleteDir(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());//清理下临时图片
        }
        if(finishReceiver!=null){
            unregisterReceiver(finishReceiver);
        }
	}

    //当前的Activity接受处理关闭应用程序广播
    FinishReceiver finishReceiver;
    /**
     * Finishes this activity only for the finishReceiver action with a true finish extra; any
     * other action, or a missing extra, leaves it open.
     */
    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() != null) {
                if (intent.getAction().equals("finishReceiver")) {
                    boolean isFinish = intent.getBooleanExtra("finish", false);
                    if (isFinish) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        });
                    }
                }
            }
        }
    }

	/**
	 * Time of the last back press that showed the exit toast; the initial 0 makes the first press
	 * always show it.
	 */
	private long lastBackPressTime = 0;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Two back presses within 2000 ms exit. For example, a press at 10000 shows the toast and
		// records that time; a press at 11500 comes 1500 ms later and finishes. Back is consumed
		// either way, and other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if((System.currentTimeMillis()-lastBackPressTime)>2000){
				Toast.makeText(getApplicationContext(),"再按一次退出",Toast.LENGTH_SHORT).show();
				lastBackPressTime = System.currentTimeMillis();
			}else{
				MainActivity.this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Keeps the analytics session in step with the activity lifecycle, paired with the resume
		// call below.
		Analytics.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}
}
