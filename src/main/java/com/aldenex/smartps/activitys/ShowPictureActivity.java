/*
 * Shows the image a design run saved to disk and offers sharing, saving to the gallery, and
 * opening the image in the doodle editor. start() passes the file path and the MakeFileInfo in the
 * Intent, and initView() reads them back. Glide then decodes the file into the preview, and its
 * listener keeps the decoded bitmap in resultBitmap. The share grid's click handler later uses
 * that bitmap for the platform shares and the save, but uses filePath for the generic chooser.
 * Saving runs on a worker thread and reports back on the UI thread through progressDialog.
 */
package com.aldenex.smartps.activitys;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.beans.Size;
import com.renbera.libs.media.BitmapCompressor;
import com.renbera.libs.media.ImageSaver;
import com.aldenex.share.Analytics;
import com.aldenex.share.PlatformType;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.R;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.util.AppConfig;

import java.io.File;

public class ShowPictureActivity extends BaseActivity {
	private ImageView previewImage;
	private Bitmap resultBitmap;
	private MakeFileInfo makeFileInfo;
	private ProgressDialog progressDialog;
	private GridView shareGridView;
	private TextView successTips;
	private String filePath;

	/**
	 * The MakeFileInfo goes in a Bundle as a Serializable, and initView() reads it back under the
	 * same "MakeFileInfo" key. The counter is lowered only for priced designs that are not
	 * limited-free, and the > 0 check keeps it from going below zero: 2 becomes 1, 1 becomes 0,
	 * and 0 stays 0.
	 */
	public static void start(Context context, String filePath, MakeFileInfo makeFileInfo) {
		Intent intent = new Intent();
		intent.setClass(context, ShowPictureActivity.class);
		intent.putExtra("filePath", filePath);
		Bundle bundle = new Bundle();
		bundle.putSerializable("MakeFileInfo", makeFileInfo);
		intent.putExtras(bundle);
		context.startActivity(intent);
		Toast.makeText(context, "设计成功", Toast.LENGTH_LONG).show();
		if (makeFileInfo.price > 0 && !makeFileInfo.limitFree && AppConfig.unusedFlag > 0) {
			AppConfig.unusedFlag--;
		}
	}

	/**
	 * Sends a broadcast with no target component, so it reaches only receivers registered for the
	 * given action; the saved path travels under the "filePath" extra.
	 */
	private void sendStorageBroadcast(String action, String filePath) {
		Intent intent = new Intent();
		intent.putExtra("filePath", filePath);
		intent.setAction(action);
		sendBroadcast(intent);
	}

	/**
	 * Supplies the icon and label cells for the share grid. The order of iconIds and titles must
	 * match the positions tested in onItemClick: 0 and 1 are the two WEIXIN targets, 2 is QQ, 3
	 * opens the chooser, and 4 saves.
	 */
	public class ShareAdapter extends BaseAdapter
	{

		/**
		 * Both arrays must have the same length, since getCount() uses iconIds but getView also
		 * indexes titles by position.
		 */
		private int[] iconIds = {
				R.drawable.icon_wechat,
				R.drawable.icon_moments,
				R.drawable.icon_qq,
				R.drawable.icon_more,
				R.drawable.icon_save};
		private String[] titles = {
				"微信",
				"朋友圈",
				"QQ",
				"更多分享",
				"保存到相册"};
		private Context context;
		public ShareAdapter(Context context)
		{
			this.context = context;
		}
		@Override
		public int getCount()
		{
			return iconIds.length;
		}

		@Override
		public Object getItem(int position)
		{
			return null;
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled cell is reused as it is, and only its icon and title are reset below.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.gridview_share_item, null);
			}
			ImageView icon = (ImageView) ViewUtils.findViewCached(convertView, R.id.share_item_icon);
			TextView title = (TextView) ViewUtils.findViewCached(convertView, R.id.share_item_title);
			icon.setImageResource(iconIds[position]);
			title.setText(titles[position]);
			return convertView;
		}
	}

	private void initView() {
		setActionBarVisible(true);
		setTitle("保存和分享");
		makeFileInfo = (MakeFileInfo) getIntent().getSerializableExtra("MakeFileInfo");
		filePath = getIntent().getStringExtra("filePath");
		// The preview is decoded at the size derived from the design's size rather than at the
		// file's full resolution.
		Size size =Size.getSize(activity, makeFileInfo.size, 0);

		shareGridView = (GridView) findViewById(R.id.share_girdview);
		successTips = (TextView) findViewById(R.id.design_success_tips);
		previewImage = (ImageView) findViewById(R.id.show_picture);
		Glide.with(activity)
				.asBitmap()
				.load(new File(filePath))
				.placeholder(R.drawable.loading_pic)
				.override(size.width, size.height)
				.skipMemoryCache(true)
				.diskCacheStrategy(DiskCacheStrategy.NONE)
				.listener(new RequestListener<Bitmap>() {
					@Override
					public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
						// Returning false lets Glide go on with its normal failure handling;
						// resultBitmap stays unset.
						return false;
					}

					@Override
					public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
						ConstraintLayout.LayoutParams params= (ConstraintLayout.LayoutParams)shareGridView.getLayoutParams();
						params.height = DensityUtils.dp2px(activity, 75);
						shareGridView.setLayoutParams(params );
						resultBitmap = resource;
						String content = LogUtils.debug ?
								"恭喜！设计成功->" + resource.getWidth()+ "x" + resource.getHeight() + " Transparent = " + makeFileInfo.isSaveTransparent : "恭喜！设计成功";
						successTips.setText(content);
						return false;
					}
				})
				.into(previewImage);
		ShareAdapter adapter = new ShareAdapter(activity);
		shareGridView.setAdapter(adapter);
		// One column per item keeps all five share cells in a single row.
		shareGridView.setNumColumns(adapter.getCount());
		shareGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 4) {
					progressDialog = ProgressDialog.show(activity, "", "正在保存...");
					new Thread(new Runnable() {
						@Override
						public void run() {
							// Runs off the UI thread because compressing and writing the bitmap
							// can be slow; the dialog blocks the screen until the posted Runnable
							// dismisses it.
							String dest = AppConfig.picturesPsDir;
							if (LogUtils.debug) resultBitmap = BitmapCompressor.compress(resultBitmap, 500);
							// The name joins "PS_", a timestamp, the title and the size with "$"
							// separators before it is encoded. For example,
							// "PS_20240101_120000$title$size$" has the form passed in.
							final String fileName = RandomUtils.encodeFileName("PS_" + RandomUtils.currentTime("yyyyMMdd_HHmmss") + "$" +
									makeFileInfo.title + "$" + makeFileInfo.size.toSize() + "$");
							// A null path means the save failed, and the UI branch below checks
							// for it.
							final String path = ImageSaver.saveBitmap(activity, resultBitmap, dest, fileName,  makeFileInfo.isSaveTransparent);
							// The 1.5 s pause keeps the progress dialog on screen for at least
							// that long after the write.
							RandomUtils.sleep(1500);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progressDialog.dismiss();
									if (path != null) {
										Analytics.trackSaveDesign(activity, RandomUtils.toFileName(path));
										Toast.makeText(activity, "保存成功，请在相册里面查看", Toast.LENGTH_LONG).show();
										sendStorageBroadcast("Storage_Add", path);
									}
									else {
										Toast.makeText(activity, "保存失败", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					}).start();
					// Returns so the save position does not fall through to the share branches
					// below.
					return;
				}
				if (position == 0) {
					ShareHelper.shareImageWithPlatform(activity, resultBitmap, PlatformType.WEIXIN);
				}
				else if (position == 1) {
					ShareHelper.shareImageWithPlatform(activity, resultBitmap, PlatformType.WEIXIN_CIRCLE);
				}
				else if (position == 2) {
					ShareHelper.shareImageWithPlatform(activity, resultBitmap, PlatformType.QQ);
				}
				else {
					// Position 3 shares the file on disk through a system chooser, not the decoded
					// bitmap.
					RandomUtils.showShareChooser(activity, "选择分享到哪里", "", "", filePath);
				}
			}
		});
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_picture);
		initView();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.open_ps, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.open_ps_doodle) {
			DoodleParams params = new DoodleParams();
			params.mImagePath = filePath;
			params.mSavePath = AppConfig.doodleDir;
			params.mSavePathIsDir = true;
			// Opens the original file in the doodle editor, which saves into AppConfig.doodleDir
			// as a directory; 123 is the request code returned with its result.
			DoodleActivity.startActivityForResult(activity, params, 123);
		}
		return super.onOptionsItemSelected(item);
	}



	@Override
	protected void onResume() {
		super.onResume();
		Analytics.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		Analytics.onPause(this);
	}
}
