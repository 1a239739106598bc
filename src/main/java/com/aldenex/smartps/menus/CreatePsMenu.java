/*
 * Builds a popup with three entries and two settings buttons, and starts the matching editing
 * flows. Entry one opens PsEditActivity straight away with the path stored in the first button's
 * tag, or else runs picker, then crop to the given size, then PsEditActivity. Entry two does the
 * same with the second tag but ends in the doodle editor, and its crop gets no size. Entry three
 * opens the puzzle screen. The settings buttons launch ImageSettingsActivity and store any
 * returned path in their tag, which is the state the entries read.
 */
package com.aldenex.smartps.menus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;

import cn.hzw.doodle.DoodleActivity;
import cn.hzw.doodle.DoodleParams;

import com.customer.controllers.PopupMenuHelper;
import com.customer.controllers.PopupSize;
import com.customer.controllers.TabButton;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.IntentUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.renbera.libs.callback.ActivityResultListener;
import com.evlalor.activitys.CropImageActivity;
import com.evlalor.activitys.ImageSettingsActivity;
import com.aldenex.smartps.R;
import com.aldenex.smartps.activitys.PsEditActivity;
import com.aldenex.smartps.util.AppConfig;
import com.xiaopo.flying.photolayout.PuzzleMainActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * 
 * @Description:生成单张ps照片的菜单类
 *
 */
public class CreatePsMenu {

	/**
	 * 显示生成ps照片的弹窗菜单
	 * @param activity 当前Activity
	 * @param anchor 目标位置
	 * @param size 照片尺寸
	 */
	public static void showCreatePsMenu(final BaseActivity activity,View anchor,final Size size){
		
		// A new popup is built on each call, so the tags it uses start empty every time the menu
		// opens.
		final PopupMenuHelper popup = new PopupMenuHelper();
		PopupSize dropSize = new PopupSize(activity, 300, 240);
		View view = popup.createView(activity,R.layout.create_ps_layout,anchor,dropSize);
		// Centers the popup over the anchor. For example, a 600 px popup over a 200 px anchor gets
		// an x offset of -(600-200)/2 = -200, so 200 px stick out on each side. The y offset
		// raises it by 4 dp.
		popup.show(-((dropSize.getWidth() - anchor.getWidth()) / 2), -DensityUtils.dp2px(activity, 4));//显示出弹窗
		
		RelativeLayout menuLayout1 = (RelativeLayout) view.findViewById(R.id.ps_menu_layout1);
		RelativeLayout menuLayout2 = (RelativeLayout) view.findViewById(R.id.ps_menu_layout2);
		RelativeLayout menuLayout3 = (RelativeLayout) view.findViewById(R.id.ps_menu_layout3);

		final TabButton settings1 = (TabButton) view.findViewById(R.id.ps_menu_settings1);
		final TabButton settings2 = (TabButton) view.findViewById(R.id.ps_menu_settings2);
		
		/*
		 * 第一个菜单项
		 */
		menuLayout1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popup.dismiss();
				
				//判断是否设置过图片，如果设置过，则直接进入编辑，否则，进入相册
				if(settings1.getTag() != null){
					Intent intent = new Intent();
					intent.setData(Uri.fromFile(new File(settings1.getTag().toString())));
					intent.setClass(activity, PsEditActivity.class);
					activity.startActivity(intent);
				}else{
					
					//启动图片选择器
					Intent intent = createImagePickerIntent(activity);
					activity.startActivityWithCallback(intent,new ActivityResultListener() {

						@Override
						public void onResult(Intent data) {
							// The picker is single-select, so the first path is the only one.
							ArrayList<String> paths = data.getStringArrayListExtra("selectItems");
							String filePath = paths.get(0);	//获取第一个选中的文件的原始路径
							
							
							//启动图片裁剪程序
							Intent intent = new Intent();
							intent.setClass(activity, CropImageActivity.class);
							intent.putExtra("filePath", filePath);
							
							Bundle bundle = new Bundle();
							// Entry one hands the photo size to the cropper under "size"; entry
							// two sends only the path.
							bundle.putSerializable("size",size);
							intent.putExtras(bundle);
							
							activity.startActivityWithCallback(intent,new ActivityResultListener() {
								@Override
								public void onResult(Intent data) {
									// A null result leaves the user on the current screen.
									if(data != null){
										Intent intent = new Intent();
										intent.setData(data.getData());
										intent.setClass(activity, PsEditActivity.class);
										activity.startActivity(intent);
									}
								}
								
								@Override
								public void onCancel() {
							
								}
							});
						}
					
					@Override
					public void onCancel() {
					}
				});
				}
			}
		});
		
		/*
		 * 第二个菜单项
		 */
		menuLayout2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
				
				//如果没有设置过图片，则启动相册选择图片，如果有的话，则直接进入涂鸦编辑
				if(settings2.getTag() == null){
					Intent intent = createImagePickerIntent(activity);
					activity.startActivityWithCallback(intent,new ActivityResultListener() {
						
						@Override
						public void onResult(Intent data) {
							ArrayList<String> paths = data.getStringArrayListExtra("selectItems");
							String filePath = paths.get(0);	//获取第一个选中的文件的原始路径
							
							//启动图片裁剪程序
							Intent intent = new Intent();
							intent.setClass(activity, CropImageActivity.class);
							intent.putExtra("filePath", filePath);
							
							activity.startActivityWithCallback(intent,new ActivityResultListener() {
								@Override
								public void onResult(Intent data) {
									// Takes the file path from the cropper's returned data URI.
									String filePath = data.getData().getPath();
									openDoodleEditor(activity, filePath);
								}
								
								@Override
								public void onCancel() {
								}
							});
						}
						
						@Override
						public void onCancel() {
						}
					});
				}else{
					String filePath = settings2.getTag().toString();
					openDoodleEditor(activity, filePath);
				}
			}
		});

		menuLayout3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popup.dismiss();
				Intent intent = new Intent();
				intent.setClass(activity, PuzzleMainActivity.class);
				activity.startActivity(intent);
			}
		});
		
		settings1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startImageSettings(activity,size,false,settings1);
			}
		});
		
		settings2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startImageSettings(activity,size,true,settings2);
			}
		});
		
	}
	
	/**
	 * Single selection with the camera enabled. The picker's own crop is off because
	 * CropImageActivity does the cropping afterwards.
	 */
	private static Intent createImagePickerIntent(Activity activity){
		return com.imagepicker.ImagePicker.getInstance().title("选择一张图片").showCamera(true).singleSelect(true).crop(false)
				.imageLoader(new com.imagepicker.ImageLoader()).createIntent(activity);
	}
	
	/**
	 * 打开涂鸦编辑器
	 * @param activity
	 * @param filePath
	 */
	private static void openDoodleEditor(Activity activity,String filePath){
		DoodleParams params = new DoodleParams();
		params.mImagePath = filePath;
		params.mSavePath = AppConfig.doodleDir;
		// The save path is a directory, so the doodle editor chooses the file name inside it.
		params.mSavePathIsDir = true;
		
		DoodleActivity.startActivityForResult(activity, params, 123);
	}
	
	/**
	 * 启动ImageSettingsActivity
	 * @param activity
	 * @param size
	 * @param customizeSize
	 * @param tabButton
	 */
	private static void startImageSettings(final BaseActivity activity,Size size,boolean customizeSize,final TabButton tabButton){
		
		Intent intent = createImageSettingsIntent(activity, size, customizeSize, tabButton);
		
		// On a result with a "filePath" extra, the path is stored in the button's tag and the
		// button is switched to its enabled text and icon.
		activity.startActivityWithCallback(intent, new ActivityResultListener() {
			
			@Override
			public void onResult(Intent data) {
				if(data != null && data.getStringExtra("filePath") != null){
					tabButton.setTag(data.getStringExtra("filePath"));//把生成的文件的路径写入标签值
					tabButton.setTextColorStatus(true);//设置文字颜色为可用状态
					tabButton.setIconStatus(true);//设置图标为可用状态
				}
			}
			
			@Override
			public void onCancel() {
			}
		});
		// Called right after the launch so the push-up animation applies to the settings screen
		// entering; 0 means the current screen has no exit animation.
		activity.overridePendingTransition(R.anim.activity_push_up, 0);
	}
	
	
	private static Intent createImageSettingsIntent(BaseActivity activity,Size size,boolean customizeSize,TabButton tabButton){
		String filePath = null;
		
		// A path produced earlier is passed back in; when there is none, the "filePath" extra is
		// null.
		if(tabButton.getTag() != null){
			filePath = tabButton.getTag().toString();
		}
		
		Intent intent = IntentUtils.newIntent(activity,ImageSettingsActivity.class);
		intent.putExtra("filePath", filePath);
		intent.putExtra("isCustomizeSize", customizeSize);
		
		Bundle bundle = new Bundle();
		bundle.putSerializable("size",size);
		intent.putExtras(bundle);
		
		return intent;
	}
	
}
