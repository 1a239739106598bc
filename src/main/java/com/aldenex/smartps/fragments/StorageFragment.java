/*
 * Lists saved pictures from the app's pictures folder and adds rows when a Storage_Add broadcast
 * arrives. reload starts each load: a worker thread maps every file name to a StorageInfo and
 * drops names that can't be mapped. The UI thread then replaces the shared list, shows it or an
 * empty tip, and registers the receiver once. The adapter and the fragment hold one list object,
 * so rows added or deleted through either show in both. Each row can open, delete or share its
 * picture.
 */
package com.aldenex.smartps.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.customer.controllers.LoadingBar;
import com.customer.controllers.PopupMenuHelper;
import com.customer.controllers.PopupSize;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseFragment;
import com.renbera.libs.base.ViewUtils;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.R;
import com.aldenex.smartps.dialogs.ImageDialog;
import com.aldenex.smartps.glide.ImageLoader;
import com.aldenex.smartps.javabeans.StorageInfo;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.util.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageFragment extends BaseFragment {
    private View rootView;
    private LoadingBar loadingBar;
    private ListView listView;
    private TextView tipsView;
    private StorageAdapter adapter;
    /**
     * Created and registered after the first load; unregistered in onDestroy.
     */
    private StorageReceiver receiver;

    /**
     * The adapter is given this same list object, not a copy.
     */
    private List<StorageInfo> storageInfos = new ArrayList<>();


    /**
     * Looks up the loading bar, the list and the empty tip once, for the kept root view.
     */
    private void initViews(View view) {
        loadingBar = view.findViewById(R.id.stroage_loadingBar);
        listView = view.findViewById(R.id.stroage_wfListView);
        tipsView = view.findViewById(R.id.stroage_tips);

        loadingBar.setOnReloadListener(new LoadingBar.OnReloadListener() {
            @Override
            public void onReload(View view) {

            }
        });
    }

    /**
     * Lists the files on a worker thread, then on the UI thread refills storageInfos with them (so
     * a reload replaces the rows rather than adding them again) and shows the list or the empty tip.
     */
    private void loadStorages() {//加载本地的文件列表
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Reads the pictures directory off the UI thread.
                List<File> files = FileUtils.listFiles(AppConfig.picturesPsDir);
                final List<StorageInfo> loaded = new ArrayList<>();


                for (int i = 0; i < files.size(); i++) {
                    // Names that StorageInfo can't map give null and are skipped.
                    StorageInfo info = StorageInfo.getStorageInfo(files.get(i).getName());
                    if (info == null)
                        continue;
                    loaded.add(info);
                }

                RandomUtils.sleep(200L);

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Destroyed while loading: no views to fill and no receiver to register.
                        if (getContext() == null)
                            return;
                        // Clearing before adding makes a reload replace the rows instead of adding
                        // them a second time.
                        storageInfos.clear();
                        storageInfos.addAll(loaded);
                        loadingBar.hide();


                        // With no rows, the list is hidden and the tip shown; otherwise a new
                        // adapter is bound over the refilled list.
                        if (storageInfos.size() == 0) {
                            listView.setVisibility(View.GONE);
                            tipsView.setVisibility(View.VISIBLE);
                        } else {
                            adapter = new StorageAdapter(activity, storageInfos);
                            listView.setAdapter(adapter);
                        }

                        // The receiver is registered only after a load, so Storage_Add broadcasts
                        // sent before the first reload are not received.
                        registerStorageReceiver();
                    }
                });
            }
        }).start();
    }

    /**
     * Returns at once when a receiver exists, so repeated reloads register only one.
     */
    private void registerStorageReceiver() {
        if (receiver != null)
            return;
        receiver = new StorageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("Storage_Add");
        filter.addAction("Storage_Remove");
        // On API 33 and up the receiver is registered as not exported, so broadcasts from other
        // apps don't reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }

    }


    //广播接收器-----------------------------------------------------------------------------------
    public class StorageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The path comes from the filePath extra; only the file's name is used to build the
            // row.
            String path = intent.getStringExtra("filePath");
            File file = new File(path);

            LogUtils.log(action + "-广播----------->" + path);
            StorageInfo item = StorageInfo.getStorageInfo(file.getName());

            if ("Storage_Add".equals(action)) {
                // If there is no adapter yet, or an empty list is hidden behind the tip, the row
                // goes straight into the list, a fresh adapter is bound and the list is shown
                // again. Otherwise adapter.add appends the row and redraws.
                if (adapter == null || adapter.getCount() == 0) {
                    storageInfos.add(item);
                    adapter = new StorageAdapter(activity, storageInfos);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                    tipsView.setVisibility(View.GONE);
                } else {
                    adapter.add(item);
                }


            }
        }
    }


    //adapter类-----------------------------------------------------------------------------------
    public class StorageAdapter extends BaseAdapter {
        private Context context;
        private List<StorageInfo> storageInfos;
        private PopupMenuHelper popupWindow;


        /**
         * Keeps the caller's list object, so add and remove also change the fragment's
         * storageInfos.
         */
        public StorageAdapter(Context context, List<StorageInfo> storageInfos) {
            this.context = context;
            this.storageInfos = storageInfos;
        }


        /**
         * Appends the row and redraws the list.
         */
        public void add(StorageInfo item) {
            storageInfos.add(item);
            notifyDataSetChanged();
        }

        /**
         * Drops the row by equality and redraws the list.
         */
        public void remove(StorageInfo item) {
            storageInfos.remove(item);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return storageInfos.size();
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            // Inflates a new row only when there is no recycled view to reuse.
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.storage_listview_item, null);
            }
            final ConstraintLayout constraintLayout = ViewUtils.findViewCached(view, R.id.storage_item_constraintLayout);
            TextView title = ViewUtils.findViewCached(view, R.id.storage_item_title);
            ImageView titlePage = ViewUtils.findViewCached(view, R.id.storage_item_titlePage);
            TextView description = ViewUtils.findViewCached(view, R.id.storage_item_description);
            ImageButton delete = ViewUtils.findViewCached(view, R.id.storage_item_delete);
            ImageButton share = ViewUtils.findViewCached(view, R.id.storage_item_share);
            final StorageInfo info = storageInfos.get(position);


            title.setText(info.title);
            description.setText(info.name);
            // Loads the thumbnail from the picture's file path.
            ImageLoader.loadIntoView(activity, info.filePath, titlePage);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row opens the picture in ImageDialog.
                    ImageDialog.showStorage(activity, info);
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Scrolls toward this row before the delete popup opens over it.
                    listView.smoothScrollToPosition(position);

                    showDeletePopup(constraintLayout, info);
                    // Shows the popup at x offset 0 and a y offset of minus the row height,
                    // anchored to the row.
                    popupWindow.show(0, -constraintLayout.getHeight());
                }
            });

            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Glide's submit().get() blocks until the bitmap is ready and may not run on
                    // the main thread. So the load happens on this worker thread, and only the
                    // share goes back to the UI thread. If anything fails, the stack trace is
                    // printed and nothing is shared.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            try {
                                Bitmap bitmap = Glide.with(context)
                                        .asBitmap()
                                        .load(info.filePath)
                                        .submit()
                                        .get();
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ShareHelper.shareImage(activity, bitmap);
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }).start();


                }
            });


            return view;
        }

        //显示删除确认弹窗
        private void showDeletePopup(ConstraintLayout constraintLayout, final StorageInfo info) {
            // One popup helper per adapter is reused; every call builds a new content view the
            // size of the row.
            if (popupWindow == null)
                popupWindow = new PopupMenuHelper();
            View popupView = popupWindow.createView(activity, R.layout.popwindow_delete_storage, constraintLayout, new PopupSize(constraintLayout.getWidth(), constraintLayout.getHeight()));

            Button delete = popupView.findViewById(R.id.popwindow_storage_delete_button);
            Button cancel = popupView.findViewById(R.id.popwindow_storage_cancel_button);

            //点击空白处也可以关闭取消按钮
            popupView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    popupWindow.dismiss();
                }
            });

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closes the popup, deletes the file and removes the row. When the last row
                    // goes, the list is replaced by the empty tip.
                    popupWindow.dismiss();
                    //删除对应的本地文件
                    File file = new File(info.filePath);
                    file.delete();
                    remove(info);
                    if (getCount() == 0) {
                        listView.setVisibility(View.GONE);
                        tipsView.setVisibility(View.VISIBLE);
                    }
                }
            });

            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });

        }

    }

    //重写父类方法-----------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once, then kept across view recreation.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_storage, container, false);
            initViews(rootView);
        }
        // A view can have only one parent, so the kept view is detached from its old container
        // before it is returned.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    //需要调用的方法-------------------------------------------------------------------------------
    public void reload() {
        // Public entry point; every call starts a new load that replaces the rows.
        loadStorages();
        LogUtils.log("StorageFragment------->1");
    }

    //资源回收
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only when a load has registered a receiver.
        if (receiver != null) {
            getContext().unregisterReceiver(receiver);
        }
    }
}
