/*
 * Builds an image-editing screen where a background picture is overlaid with movable stickers made
 * from pictures, styled text and accessory art, then saved or shared. Menu items start flows that
 * open other screens through startActivityWithCallback, passing a PsInfo in a Bundle under
 * "psInfo" and reading an edited PsInfo back from the result. Each result becomes a
 * DrawableSticker or TextSticker that is either added to the StickerView or replaces the current
 * sticker. A null PsInfo means a new sticker, and a non-null one means editing; the info icon on a
 * selected sticker reopens its editor with that sticker's PsInfo. Saving renders the StickerView
 * into one lazily created file on a worker thread, then shows the path or shares the decoded
 * image.
 */
package com.aldenex.smartps.activitys;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.IntentUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.base.BaseActivity;
import com.renbera.libs.beans.Size;
import com.renbera.libs.callback.ActivityResultListener;
import com.renbera.libs.callback.PermissionCallback;
import com.imagepicker.ImagePicker;
import com.imagepicker.ImageLoader;
import com.evlalor.activitys.AccessoriesActivity;
import com.evlalor.activitys.AddPictureActivity;
import com.evlalor.activitys.AddTextActivity;
import com.evlalor.activitys.CropImageActivity;
import com.evlalor.lib.DeleteIconEvent;
import com.evlalor.lib.DrawableSticker;
import com.evlalor.lib.RotateIconEvent;
import com.evlalor.lib.ScaleIconEvent;
import com.evlalor.lib.Sticker;
import com.evlalor.lib.StickerIcon;
import com.evlalor.lib.StickerIconListener;
import com.evlalor.lib.StickerView;
import com.evlalor.lib.TextSticker;
import com.evlalor.transform.BitmapShaper;
import com.evlalor.transform.model.PsInfo;
import com.evlalor.transform.model.PsType;
import com.aldenex.share.Analytics;
import com.aldenex.share.ShareHelper;
import com.aldenex.smartps.R;
import com.aldenex.smartps.menus.RightSlidingMenu;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.util.FilterFactory;
import com.xiaopo.flying.photolayout.FileUtils;

import java.io.File;
import java.util.Arrays;

/**
 * 在线PS主页
 *
 */
public class PsEditActivity extends BaseActivity {

    /**
     * 右侧滑动菜单
     */
    private RightSlidingMenu slidingMenu;

    /**
     * 输出文件
     */
    private File outputFile;

    /**
     * 背景
     */
    private ImageView backgroundView;

    /**
     * 内容区域
     */
    private ConstraintLayout contentLayout;

    /**
     * 贴纸管理器
     */
    private StickerView stickerView;

    /**
     * 权限
     */
    private String[] permissions = new String[]{
            Manifest.permission.CAMERA,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};// 写入权限

    /**
     * 创建一个包含贴纸信息的意图
     *
     * @param psInfo 贴纸信息
     * @param target 目标意图
     * @return 意图
     */
    private Intent createIntent(PsInfo psInfo, Class<?> target) {
        // The PsInfo goes under the key "psInfo", the same key every result handler reads back; in
        // add mode psInfo is null and the extra is stored as null.
        Intent result = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable("psInfo", psInfo);
        result.putExtras(bundle);
        result.setClass(activity, target);
        return result;
    }

    /**
     * 从图片资源加入贴纸
     *
     * @param uri    资源
     * @param psInfo 贴纸信息
     * @param isEdit 是否替换当前贴纸
     */
    private void addStickerFromUri(Uri uri, final PsInfo psInfo, final boolean isEdit) {
        // The bitmap is filtered by the filter type and mirror flag from psInfo, with disk caching
        // off so each load decodes the uri again; preload() fetches without a view target, because
        // the sticker is built in the listener instead.
        Glide.with(activity)
                .asBitmap()
                .load(uri)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transform(FilterFactory.createFilters(activity, psInfo.imageInfo.filterType, psInfo.mirrored))
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                        // Returning false leaves failure handling to Glide, so a failed load adds
                        // or replaces nothing.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap res, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                        // The sticker is shaped and inserted through runOnUiThread, so the
                        // StickerView is only changed on the main thread, whichever thread
                        // delivers the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The shape from psInfo is applied after the Glide filters, so it
                                // cuts the already filtered and mirrored bitmap.
                                Bitmap result = BitmapShaper.applyShape(res, psInfo);
                                Drawable drawable = new BitmapDrawable(getResources(), result);
                                final DrawableSticker drawableSticker = new DrawableSticker(drawable, psInfo);
                                // In edit mode replace swaps the new sticker in, and in add mode
                                // addSticker appends it.
                                if (isEdit) {
                                    stickerView.replace(drawableSticker);
                                } else {
                                    stickerView.addSticker(drawableSticker);
                                }
                            }
                        });
                        // Returning false lets Glide still hand the bitmap to the preload target
                        // as usual.
                        return false;
                    }
                })
                .preload();
    }

    /**
     * 跳转至加入文字
     *
     * @param psInfo 贴纸信息（若非空则是编辑状态）
     */
    private void startAddText(PsInfo psInfo) {
        // A non-null psInfo means an existing text sticker is being edited, so the result replaces
        // it instead of adding a new one.
        final boolean isEdit = psInfo != null;
        Intent intent = createIntent(psInfo, AddTextActivity.class);
        startActivityWithCallback(intent, new ActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // A null result intent means the text screen returned nothing, and the stickers
                // stay unchanged.
                if (data != null) {
                    PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
                    TextSticker sticker = createTextSticker(info);
                    if (isEdit) {
                        stickerView.replace(sticker);
                    } else {
                        stickerView.addStickerAt(sticker, 1, info);
                    }
                }
            }

            @Override
            public void onCancel() {
            }
        });
        // Called right after the launch so the push-up animation applies to this transition.
        overridePendingTransition(R.anim.activity_push_up, R.anim.activity_push_transparent);
    }

    /**
     * 创建一个文字贴纸
     *
     * @param info 贴纸信息
     */
    private TextSticker createTextSticker(PsInfo info) {
        // The text sticker's backing shape is a rectangle filled with info.layer, with info's
        // corner radius and stroke and an intrinsic size of info.width by info.height; for example
        // width 300 and height 120 give a 300 by 120 box that TextSticker draws behind the text.
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(info.layer);
        gradientDrawable.setCornerRadius(info.cornerRadius);
        gradientDrawable.setStroke(info.strokeWidth, info.strokeColor);
        gradientDrawable.setGradientType(GradientDrawable.RECTANGLE);
        gradientDrawable.setSize(info.width, info.height);
        return new TextSticker(activity, gradientDrawable, info);
    }

    /**
     * 保存图片
     *
     * @param share: 是否分享
     */
    private void savePicture(final boolean share) {
        // With zero stickers a toast reports blank content, and nothing is written.
        int count = stickerView.getStickerCount();
        if (count == 0) {
            Toast.makeText(activity, "内容空白", Toast.LENGTH_LONG).show();
            return;
        }
        // Rendering and writing the file run on a new thread, away from the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // getOutputFile reuses the file created on the first save, so every save from this
                // screen writes to the same path.
                final File file = getOutputFile();
                stickerView.save(file);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Sharing decodes the saved file on yet another thread, then hands the
                        // bitmap to ShareHelper on the main thread.
                        if (share) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    final Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ShareHelper.shareImage(activity, bitmap);
                                        }
                                    });
                                }
                            }).start();
                        } else {
                            // Without sharing, a dialog shows the saved file's absolute path.
                            createAlertDialog(
                                    getString(R.string.prompt_save_success),
                                    "路径：" + file.getAbsolutePath() + "\n\n可在相册里面查看。",
                                    "确定",
                                    null,
                                    null,
                                    null)
                                    .show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * 跳转至配饰
     *
     * @param psInfo 贴纸信息（若非空则是编辑状态）
     */
    private void addAccessory(final PsInfo psInfo) {
        // As with text, a non-null psInfo means the accessory sticker being edited is replaced
        // when the result comes back.
        final boolean isEdit = psInfo != null;
        Intent intent = createIntent(psInfo, AccessoriesActivity.class);
        startActivityWithCallback(intent, new ActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                // Both the result intent and its data uri must be present; otherwise the result is
                // ignored.
                if (data != null && data.getData() != null) {
                    final PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
                    // Unlike picture stickers, accessories load as a Drawable and get only the
                    // Glide filters, with no BitmapShaper step.
                    Glide.with(activity)
                            .asDrawable()
                            .load(data.getData())
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .transform(FilterFactory.createFilters(activity, info.imageInfo.filterType, info.mirrored))
                            .listener(new RequestListener<Drawable>() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(final Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The sticker keeps the returned info, so a later tap
                                            // on its info icon can reopen the accessories screen
                                            // with it.
                                            DrawableSticker result = new DrawableSticker(drawable, info);
                                            if (isEdit) {
                                                stickerView.replace(result);
                                            } else {
                                                stickerView.addSticker(result);
                                            }
                                        }
                                    });
                                    return false;
                                }
                            })
                            .preload();
                }
            }

            @Override
            public void onCancel() {
            }
        });
        overridePendingTransition(R.anim.activity_push_up, R.anim.activity_push_transparent);
    }

    /**
     * 初始化
     */
    private void initialize() {
        // The ps and doodle directories are prepared before any screen writes into them.
        setTitle("在线PS");
        RandomUtils.prepareDir(AppConfig.psDir);
        RandomUtils.prepareDir(AppConfig.doodleDir);
        setActionBarVisible(true);
        setSwipeEdgeTracking(false);
        // setupStickerIcons looks up views, so it depends on setContentView having run first in
        // onCreate.
        setupStickerIcons();
        slidingMenu = new RightSlidingMenu(activity);
        // The right sliding menu is shown as soon as the screen opens.
        slidingMenu.show();
        // ADJUST_RESIZE resizes the window when the soft keyboard opens, instead of panning it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * 设置贴纸控制
     */
    private void setupStickerIcons() {
        // These lookups fill the fields that pickBackground, the sticker callbacks and savePicture
        // use later.
        contentLayout = findViewById(R.id.ps_main_content);
        backgroundView = findViewById(R.id.bg_imageView);
        stickerView = findViewById(R.id.sticker_view);
        /**创建不同位置的贴纸控制*/
        StickerIcon closeIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_close_white_18dp), StickerIcon.LEFT_TOP);
        // Each selected sticker gets four corner controls: delete at left-top, scale at
        // right-bottom, rotate at right-top and edit info at left-bottom.
        closeIcon.setIconEvent(new DeleteIconEvent());

        StickerIcon scaleIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_scale_white_18dp), StickerIcon.RIGHT_BOTTOM);
        scaleIcon.setIconEvent(new ScaleIconEvent());

        StickerIcon rotateIcon = new StickerIcon(ContextCompat.getDrawable(activity, R.drawable.sticker_ic_rotate_white_18dp), StickerIcon.RIGHT_TOP);
        rotateIcon.setIconEvent(new RotateIconEvent());

        Drawable drawable = ContextCompat.getDrawable(activity, R.drawable.sticker_ic_info_white_18dp);
        StickerIcon infoIcon = new StickerIcon(drawable, StickerIcon.LEFT_BOTTOM);
        // The info icon acts only on finger-up; down and move do nothing.
        infoIcon.setIconEvent(new StickerIconListener() {
            @Override
            public void onActionDown(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionMove(StickerView stickerView, MotionEvent event) {
            }

            @Override
            public void onActionUp(StickerView stickerView, MotionEvent event) {
                // 编辑贴纸
                Sticker sticker = stickerView.getCurrentSticker();
                // A text sticker reopens the text editor with its own PsInfo, which puts
                // startAddText in edit mode.
                if (sticker instanceof TextSticker) {
                    PsInfo psInfo = ((TextSticker) sticker).getPsInfo();
                    // 编辑文字
                    startAddText(psInfo);
                } else if (sticker instanceof DrawableSticker) {
                    PsInfo psInfo = ((DrawableSticker) sticker).getPsInfo();
                    LogUtils.log("psinfo = " + psInfo);
                    // Drawable stickers are routed by psInfo.psType. Picture stickers reopen
                    // AddPictureActivity and art stickers reopen the accessories screen. Any other
                    // type does nothing.
                    if (psInfo.psType == PsType.picture) {
                        addPicture(psInfo);
                    } else if (psInfo.psType == PsType.art) {
                        addAccessory(psInfo);
                    }
                }
            }
        });
        // These four icons are all the StickerView is given for controlling the current sticker.
        stickerView.setIcons(Arrays.asList(closeIcon, scaleIcon, rotateIcon, infoIcon));

        // The initial image is loaded only once the background view has been found above.
        loadInitialImage();
    }

    /**
     * 加载初始的图片
     */
    private void loadInitialImage() {
        // Without intent data the background keeps whatever the layout shows.
        if (getIntent().getData() != null) {
            Glide.with(activity)
                    .load(getIntent().getData())
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .into(backgroundView);
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);
    }

    /**
     * 返回输出文件
     */
    private File getOutputFile() {
        // The file is created on first use with the "Sticker" prefix and JPEG format, then cached
        // in outputFile for the rest of this activity's life.
        if (outputFile == null) {
            outputFile = FileUtils.createImageFile(this, "Sticker", Bitmap.CompressFormat.JPEG);
        }
        return outputFile;
    }

    /**
     * 选择背景
     */
    private void pickBackground() {
        // Picking a background is a two-step chain: a single-select picker with the camera allowed
        // and its own crop off, then CropImageActivity sized to the content area.
        startActivityWithCallback(ImagePicker.getInstance().title("修改背景").showCamera(true).singleSelect(true).crop(false).imageLoader(new ImageLoader()).createIntent(activity), new ActivityResultListener() {
            @Override
            public void onResult(Intent data) {
                if (data != null) {
                    // The picker is single-select, so only the first path in "selectItems" is
                    // used.
                    String path = data.getStringArrayListExtra("selectItems").get(0);
                    Intent i = IntentUtils.newIntent(activity, CropImageActivity.class);
                    i.putExtra("filePath", path);
                    // 背景大小为内容区域
                    int width = contentLayout.getWidth();
                    // The target height is the content area's height minus 40 dp converted by
                    // dp2px; for example a 1080 by 1500 px area with dp2px giving 120 px yields a
                    // 1080 by 1380 crop size.
                    int height = contentLayout.getHeight() - DensityUtils.dp2px(activity, 40);
                    Size size = new Size(width, height);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("size", size);
                    i.putExtras(bundle);
                    startActivityWithCallback(i, new ActivityResultListener() {
                        @Override
                        public void onResult(Intent data) {
                            // The cropped image's uri replaces the background, with disk caching
                            // off so the newly written crop is read again.
                            if (data != null) {
                                Uri uri = data.getData();
                                Glide.with(activity)
                                        .load(uri)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .into(backgroundView);
                            }
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                }
            }

            @Override
            public void onCancel() {
            }
        });
    }

    /**
     * 加入图片
     * psInfo不为空时则是编辑模式
     */
    public void addPicture(final PsInfo psInfo) {
        // In add mode the flow runs through three screens in order: the image picker,
        // CropImageActivity, then AddPictureActivity, whose result becomes a new sticker.
        if (psInfo == null) {
            // 先选择图片源
            startActivityWithCallback(ImagePicker.getInstance().title("选择图片").showCamera(true).singleSelect(true).crop(false).imageLoader(new ImageLoader()).createIntent(activity), new ActivityResultListener() {
                @Override
                public void onResult(Intent data) {
                    if (data != null) {
                        String path = data.getStringArrayListExtra("selectItems").get(0);
                        Intent i = new Intent();
                        i.setClass(activity, CropImageActivity.class);
                        i.putExtra("filePath", path);
                        startActivityWithCallback(i, new ActivityResultListener() {
                            @Override
                            public void onResult(Intent data) {
                                // createIntent gets null here, so AddPictureActivity opens without
                                // a PsInfo, and filePath is the path of the cropped image's uri.
                                Intent intent = createIntent(null, AddPictureActivity.class);
                                intent.putExtra("filePath", data.getData().getPath());
                                startActivityWithCallback(intent, new ActivityResultListener() {
                                    @Override
                                    public void onResult(Intent data) {
                                        if (data != null) {
                                            PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
                                            // false makes addStickerFromUri append the sticker
                                            // instead of replacing the current one.
                                            addStickerFromUri(data.getData(), info, false);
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

                @Override
                public void onCancel() {
                }
            });
        } else {
            // In edit mode the picker and crop are skipped; AddPictureActivity gets the existing
            // PsInfo, and its result replaces the current sticker.
            Intent intent = createIntent(psInfo, AddPictureActivity.class);
            startActivityWithCallback(intent, new ActivityResultListener() {
                @Override
                public void onResult(Intent data) {
                    if (data != null) {
                        PsInfo info = (PsInfo) data.getSerializableExtra("psInfo");
                        addStickerFromUri(data.getData(), info, true);
                    }
                }

                @Override
                public void onCancel() {
                }
            });
            overridePendingTransition(R.anim.activity_push_up, R.anim.activity_push_transparent);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the sliding menu if it is open, and only leaves the screen on a later
        // press.
        if (slidingMenu.isShowing()) {
            slidingMenu.hide();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initialize, because initialize and setupStickerIcons look
        // up views in it.
        setContentView(R.layout.activity_ps_edit);
        initialize();
    }

    /**
     * 添加菜单
     *
     * @param menu 菜单
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ps_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The soft keyboard is hidden when the screen is destroyed.
        RandomUtils.hideKeyboard(activity);
    }

    /**
     * 菜单触发事件
     *
     * @param item 菜单
     * @return 是否处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Only adding a picture asks for camera and storage permissions first, since its
            // picker offers the camera; the other items start their flows directly.
            case R.id.edit_background:
                pickBackground();
                break;
            case R.id.add_picture:
                checkPermissions(permissions, true, new PermissionCallback() {
                    @Override
                    public void onGranted() {
                        addPicture(null);
                    }
                });
                break;
            case R.id.add_text:
                startAddText(null);
                break;
            case R.id.add_accessories:
                addAccessory(null);
                break;
            case R.id.save_picture:
                savePicture(false);
                break;
            case R.id.share_picture:
                savePicture(true);
                break;
        }
        // The superclass result is returned even for items handled above.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Analytics pause and resume calls are paired with the activity's own lifecycle callbacks.
        Analytics.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
