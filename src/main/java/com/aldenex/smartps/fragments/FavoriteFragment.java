/*
 * Shows the saved favorites in a multi-column list, each built from a file in the favorites
 * directory. refresh starts a worker thread that turns each file name into a FavoriteInfo, then on
 * the UI thread refills the shared list, shows either the list or the empty tip, and registers the
 * broadcast receiver. After that, "Favorite_Add" and "Favorite_REMOVE" broadcasts carrying a file
 * path keep the list up to date. The adapter's delete popup removes both the file and its row. The
 * root view is inflated once and reused by every later onCreateView call.
 */
package com.aldenex.smartps.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.LoadingBar;
import com.customer.controllers.LoadingBar.OnReloadListener;
import com.customer.controllers.PopupMenuHelper;
import com.customer.controllers.PopupSize;
import com.customer.controllers.StrokeTextView;
import com.customer.waterfall.MultiColumnListView;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseFragment;
import com.renbera.libs.base.ViewUtils;
import com.aldenex.smartps.R;
import com.aldenex.smartps.glide.ImageLoader;
import com.aldenex.smartps.javabeans.FavoriteInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.util.FileUtils;
import com.aldenex.smartps.util.JsonStore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * @Description:收藏夹Fragment
 *
 */
public class FavoriteFragment extends BaseFragment {

	/**
	 * Stays null until a load finds at least one favorite or an add broadcast arrives, so every
	 * use checks it first.
	 */
	private FavoriteAdapter adapter;
	/**
	 * Cached so later onCreateView calls return the same views, with their bound fields and
	 * adapter, instead of inflating again.
	 */
	private View rootView;
	private LoadingBar loadingBar;
	private MultiColumnListView listView;
	private TextView tipsView;
	/**
	 * Non-null once registered; registerReceiver checks it so that repeated refreshes register
	 * only one receiver.
	 */
	private FavoriteReceiver receiver;
	/**
	 * The adapter is built with this same list, so addItem and removeItem also change it. Only the
	 * UI thread changes it; each load refills it there with what the worker thread found.
	 */
	private List<FavoriteInfo> favorites = new ArrayList<FavoriteInfo>();

	/**
	 * Called once for each inflated root; every other method relies on the view fields it sets.
	 */
	private void bindViews(View view) {
		loadingBar = (LoadingBar) view
				.findViewById(R.id.favorite_loadingBar);
		listView = (MultiColumnListView) view
				.findViewById(R.id.favorite_wfListView);
		tipsView = (TextView) view.findViewById(R.id.favorite_tips);

		loadingBar.setOnReloadListener(new OnReloadListener() {

			@Override
			public void onReload(View v) {
				
			}
		});
	}
	
	/**
	 * 注册广播接收器，用于监听是否有收藏照到列表中
	 */
	private void registerReceiver() {
		// Each load ends by calling this method, so without the guard every refresh would register
		// one more receiver.
		if (receiver != null) {
			return;
		}
		receiver = new FavoriteReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("Favorite_Add");
		filter.addAction("Favorite_REMOVE");
		// On API 33 and above the receiver is registered as not exported, so only this app's
		// broadcasts reach it. The flag constant is only defined from that level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			activity.registerReceiver(receiver, filter);
		}
	}

	/**
	 * 加载收藏夹列表
	 */
	private void loadFavorites(){

		new Thread(new Runnable() {
			
			@Override
			public void run() {
				List<File> files = FileUtils.listFiles(AppConfig.favoriteDir);
				final List<FavoriteInfo> loaded = new ArrayList<FavoriteInfo>();
				
				for(int i=0;i<files.size();i++){
					File file = files.get(i);
					// File names that getFavoriteInfo turns into null are skipped, so unrelated
					// files in the directory produce no rows.
					FavoriteInfo info = FavoriteInfo.getFavoriteInfo(file.getName());
					if(info != null){
						loaded.add(info);
					}
				}
				
				RandomUtils.sleep(200);
				
				// The fields and views below are touched only on the UI thread; the worker hands
				// over its private list.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						
						// Destroyed while loading: no views to fill and no receiver to register.
						if (getContext() == null) {
							return;
						}
						// Clearing before adding makes a refresh replace the rows instead of
						// appending to them. The adapter holds this same list.
						favorites.clear();
						favorites.addAll(loaded);
						loadingBar.hide();
						
						if(favorites.size() == 0){
							listView.setVisibility(View.GONE);
							tipsView.setVisibility(View.VISIBLE);
						}else{
							adapter = new FavoriteAdapter(activity, favorites);
							listView.setAdapter(adapter);
						}
						
						// The receiver is registered only after the first load reaches this point,
						// so broadcasts sent earlier are not seen.
						registerReceiver();
					}
				});
			}
		}).start();
	}
	
	public void refresh() {
		loadFavorites();
		LogUtils.log("FavoriteFragment------->2");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_favorite, container,
					false);

			bindViews(rootView);
		}

		// 缓存的rootView需要判断是否已经被加过parent，如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}

		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Undoes the registration made at the end of a load.
		if (receiver != null) {
			activity.unregisterReceiver(receiver);
		}
	}

	/**
	 * 收藏照列表适配器
	 * 
	 */
	public class FavoriteAdapter extends BaseAdapter {

		private Context context;
		/**
		 * The same list object as the fragment's favorites field in every shown construction, so
		 * changes made here appear there too.
		 */
		private List<FavoriteInfo> favorites;
		/**
		 * Built on the first delete and reused for later rows.
		 */
		private PopupMenuHelper popupWindow;

		public FavoriteAdapter(Context context, List<FavoriteInfo> favorites) {
			super();
			this.context = context;
			this.favorites = favorites;
		}

		/**
		 * Only builds and wires the popup, sized to match the target view. The caller shows it
		 * afterwards, so this must run before show. Tapping the popup background or cancel only
		 * dismisses it.
		 */
		private void showDeletePopup(View target, final FavoriteInfo favorite) {

			if (popupWindow == null) {
				popupWindow = new PopupMenuHelper();
			}

			PopupSize size = new PopupSize(target.getWidth(),
					target.getHeight());
			View view = popupWindow.createView(activity,
					R.layout.popwindow_delete_favorite, target, size);

			Button deleteButton = (Button) view
					.findViewById(R.id.popwindow_favorite_delete_button);
			Button cancelButton = (Button) view
					.findViewById(R.id.popwindow_favorite_cancel_button);

			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});

			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Dismisses the popup, deletes the favorite's file, then drops the row.
					popupWindow.dismiss();

					// 删除收藏文件
					File file = new File(favorite.filePath);
					file.delete();

					// 删除收藏照列表项
					removeItem(favorite);

					// When the last row is removed, the empty tip takes the place of the list.
					if (getCount() == 0) {
						listView.setVisibility(View.GONE);
						tipsView.setVisibility(View.VISIBLE);
					}
				}
			});

			cancelButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			});
		}

		public void addItem(FavoriteInfo favorite) {
			favorites.add(favorite);
			notifyDataSetChanged();
		}

		public void removeItem(FavoriteInfo favorite) {
			// List.remove drops the first element equal to the given favorite.
			favorites.remove(favorite);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return favorites.size();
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
				convertView = LayoutInflater.from(context).inflate(
						R.layout.favorite_listview_item, null);
			}

			final ImageView imageView = (ImageView) ViewUtils
					.findViewCached(convertView,
							R.id.favorite_listview_item_imageView);
			final StrokeTextView title = (StrokeTextView) ViewUtils.findViewCached(
					convertView, R.id.favorite_listview_item_title);
			final ImageButton deleteButton = (ImageButton) ViewUtils.findViewCached(
					convertView, R.id.favorite_listview_item_delete);
			final FavoriteInfo favorite = favorites.get(position);

			// The title is set only when the image has loaded. Until then, and after a failed load,
			// it stays empty as in a new row, rather than showing a recycled row's title.
			title.setText("");
			// Returning false from both callbacks lets Glide still put the result or its failure
			// handling into the image view; the listener only adds the title.
			ImageLoader.loadIntoViewWithListener(activity, favorite.imageUrl,
					imageView, new RequestListener<Drawable>() {

						@Override
						public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
								DataSource dataSource, boolean isFirstResource) {
							title.setText(favorite.name);
							return false;
						}

						@Override
						public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
								boolean isFirstResource) {
							return false;
						}
					});

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Loads the favorite's file as JSON. Each input's picPath is blanked before
					// the item is opened, so it carries none of the earlier picture paths.
					MakeFileInfo info = JsonStore.fromJson(favorite.filePath, MakeFileInfo.class);
					
					if(info.inputFileLists.size() > 0){
						for(int i=0;i<info.inputFileLists.size();i++){
							info.inputFileLists.get(i).picPath = "";//清空原来的图片路径
						}
					}
					
					MakeFileInfo.openMakePictureItem(context,info);//打开详细页面
				}

			});

			deleteButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup is anchored to the image and shown shifted up by the image's
					// height from where PopupMenuHelper places it.
					showDeletePopup(imageView, favorite);
					popupWindow.show(0, -imageView.getHeight());
				}
			});

			return convertView;
		}
	}

	/**
	 * 收藏照广播接收器
	 * 
	 */
	public class FavoriteReceiver extends BroadcastReceiver {

		/**
		 * Registered without a handler, so this runs on the main thread and can touch views
		 * directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			String path = intent.getStringExtra("filePath");
			// Broadcasts without a path are ignored, because the row is derived from the file
			// name.
			if (path == null) {
				return;
			}
			File file = new File(path);

			LogUtils.log(action + "-广播----------->" + path);
			FavoriteInfo item = FavoriteInfo.getFavoriteInfo(file
					.getName());

			if ("Favorite_Add".equals(action)) {
				// When an adapter with rows exists, the item is appended. Otherwise it is added to
				// the field list, and a fresh adapter is built and the list shown again; this
				// covers both "no adapter yet" and "all rows deleted".
				if(adapter != null && adapter.getCount() != 0){
					adapter.addItem(item);
				}else{
					favorites.add(item);
					adapter = new FavoriteAdapter(activity,
							favorites);
					listView.setAdapter(adapter);
					
					listView.setVisibility(View.VISIBLE);
					tipsView.setVisibility(View.GONE);
				}
			} else if ("Favorite_REMOVE".equals(action) && adapter != null) {
				adapter.removeItem(item);
				
				if(adapter.getCount() == 0){
					listView.setVisibility(View.GONE);
					tipsView.setVisibility(View.VISIBLE);
				}
			}
		}
	}

}
