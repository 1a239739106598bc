/*
 * Lets the user fill in a design template and renders it to a PNG file. The template (fileInfo3)
 * is set only in getFileInfo from the launching Intent, and initTitleBar reads it, so getFileInfo
 * must run before onCreate. Three ListViews show text rows, choice rows and image rows; their
 * adapters hold the template's own lists, so each edit changes the template directly. The make
 * button checks every input, copies text and image values into copy entries, applies the
 * paid-access rule, then makeTexture checks fonts, loads the base picture, draws the layers on a
 * worker thread, saves a PNG and opens ShowPictureActivity. Image rows get their pictures through
 * onActivityResult: request code 1 (camera) or 3 (gallery), then 2 (crop), written into the row at
 * currentFileIndex.
 */
package com.aldenex.smartps.activitys;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.EditTextWithClear;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.LogUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.SoftKeyboardWatcher;
import com.renbera.libs.VersionStore;
import com.renbera.libs.base.ViewUtils;
import com.renbera.libs.media.ImageUtils;
import com.renbera.libs.callback.PermissionCallback;
import com.aldenex.share.Analytics;
import com.aldenex.smartps.R;
import com.aldenex.smartps.base.BaseMakeActivity;
import com.aldenex.smartps.dialogs.ImageDialog;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.InputFileList;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.RectPointList;
import com.aldenex.smartps.javabeans.SelectInfo;
import com.aldenex.smartps.listeners.ValueCallback;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.util.CropHelper;
import com.aldenex.smartps.util.FontUtils;
import com.aldenex.smartps.util.ImageComposer;
import com.aldenex.smartps.util.LinkUtils;

import java.io.File;
import java.util.List;

/**
 * 模板制作
 */
public class MakeTextureActivity extends BaseMakeActivity {
    private TextView titleView;
    private TextView descriptionView;
    private ProgressBar loadingProgress;
    private ImageView sampleView;
    private ScrollView scrollView;

    private ListView inputListView;
    private ListView selectListView;
    private ListView fileListView;

    private TextView vipTipsView;
    private TextView vipLogoView;
    private Button makeButton;
    private ProgressDialog makingDialog;

    /**
     * Set in onDestroy and checked by the delayed sample load, so no Glide load starts after the
     * activity is gone.
     */
    private boolean activityDestroyed;
    /**
     * True while AppConfig.unusedFlag is above zero, or after the membership screen returns
     * "tryout"; it lets a paid template pass the access check in onMakeClicked and be tracked as
     * free.
     */
    private boolean trialActive;
    /**
     * Template being made; the three adapters share its rectPointLists, selectInfos and
     * inputFileLists, so what users type or pick is written straight into it.
     */
    private MakeFileInfo fileInfo3;
    /**
     * The same camera permission is requested by both the gallery button and the camera button of
     * each image row.
     */
    private String[] cameraPermissions = {Manifest.permission.CAMERA};
    private ProgressDialog downloadDialog;
    private InputTextAdapter inputAdapter;
    private InputFileAdapter fileAdapter;
    private SelectInfoAdapter selectAdapter;
    /**
     * File Uri of the pending camera shot; set by takePhoto and read back in onActivityResult case
     * 1 to start the crop.
     */
    private Uri cameraUri;
    /**
     * Index of the image row whose button was last granted permission; onActivityResult writes the
     * picked or cropped image into this row.
     */
    private int currentFileIndex = 0;

    /**
     * Sets a fixed list height of heightPer dp times the row count, e.g. 53 dp × 3 rows = 159 dp,
     * converted to pixels. isOnce forces one row, matching InputTextAdapter.getCount for one-line
     * templates. The cast requires the list to sit directly in a ConstraintLayout.
     */
    private void setListHeight(ListView listView, int heightPer, int rowCount, boolean isOnce) {
        if (isOnce)
            rowCount = 1;
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) listView.getLayoutParams();
        params.height = DensityUtils.dp2px(activity, heightPer * rowCount);
        listView.setLayoutParams(params);

    }

    // 生成模板
    private void makeTexture(final List<RectPointList> rectPointLists,
                             final List<SelectInfo> selectInfos) {
        // If the app signature check fails, a broadcast with action "finishReceiver" and extra
        // finish=true is sent and nothing is made.
        if (!AppInfo.checkAppSign(activity, AppInfo.getAppInfo())) {
            //退出系统
            Intent intent = new Intent();
            intent.setAction("finishReceiver");
            intent.putExtra("finish", true);
            sendBroadcast(intent);
            return;
        }

        // Fonts returned here still have to be downloaded; if any, the download prompt is shown
        // and making stops. After a finished download the make button is clicked again, which runs
        // every check from the start.
        List<String> fonts = FontUtils.collectUsedFonts(activity, fileInfo3);

        if (fonts.size() > 0) {
            showDownloadPrompt(fonts);
            return;
        }

        // 根据价格分别统计
        if (fileInfo3.price == 0 || AppInfo.getAppInfo().isFree || trialActive || fileInfo3.limitFree) {
            // 免费模板统计
            Analytics.trackFreeDesign(activity, fileInfo3.title, fileInfo3.type.name(),fileInfo3.price);
        } else {
            // 付费模板统计
            Analytics.trackPayDesign(activity, fileInfo3.title, fileInfo3.type.name());
        }

        // The keyboard is hidden before the modal progress dialog appears; the dialog is dismissed
        // by whichever Glide callback fires.
        RandomUtils.hideKeyboard(activity);
        makingDialog = ProgressDialog.show(activity, "正在制作...", "制作速度与手机性能成正比");

        // submit() loads the picture with no view target, so all work happens in the listener.
        // Returning false from both callbacks leaves Glide's own handling in place.
        Glide.with(activity).asBitmap().load(fileInfo3.picture).listener(new RequestListener<Bitmap>() {
            @Override
            public boolean onResourceReady(final Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                // Drawing and saving run on a new thread; only dismissing the dialog and opening
                // the result screen go back through runOnUiThread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.log("dataSource = " + dataSource + "  w = " + bitmap.getWidth() + " - h = " + bitmap.getHeight());

                        // The base picture is enlarged by AppConfig.pictureLevel on both sides,
                        // e.g. 750×1334 with level 2 becomes 1500×2668, before any layer is drawn.
                        Bitmap scaleBitmap = ImageUtils.scaleBitmap(bitmap, bitmap.getWidth() * AppConfig.pictureLevel, bitmap.getHeight() * AppConfig.pictureLevel);

                        // 贴图
                        scaleBitmap = ImageComposer.applyResources(activity, scaleBitmap, fileInfo3.resourceInfos);
                        // 绘制输入框内容
                        scaleBitmap = ImageComposer.applyRectLayers(activity, scaleBitmap, rectPointLists);
                        // 绘制选择框内容
                        scaleBitmap = ImageComposer.applySelects(activity, scaleBitmap, selectInfos);
                        // Each step draws on the previous step's output, so later layers land on
                        // top: resources, input rows, choices, text lists, copied texts, input
                        // images, copied images. Copy entries carry the values set by
                        // applyTextCopies and applyImageCopies.
                        scaleBitmap = ImageComposer.applyTextLists(activity, scaleBitmap, fileInfo3.textInfoLists);
                        // 复制文字
                        scaleBitmap = ImageComposer.applyCopyTexts(activity, scaleBitmap, fileInfo3.copyTextInfos);
                        // 绘制选择的图片
                        scaleBitmap = ImageComposer.applyInputFiles(activity, scaleBitmap, fileInfo3.inputFileLists);

                        // 复制图片
                        try {
                            // If copying images throws, the stack trace is printed and the bitmap
                            // from the previous step is kept, so making still finishes.
                            scaleBitmap = ImageComposer.applyCopyImages(activity, scaleBitmap, fileInfo3.copyImageInfos);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        //去除透明背景
                        if (!fileInfo3.isSaveTransparent) {
                            // Flattening runs only when the template does not ask to keep
                            // transparency.
                            scaleBitmap = ImageUtils.flattenBitmap(scaleBitmap);
                        }

                        // The file name has 8 random characters under AppConfig.imagesDir;
                        // onDestroy deletes that whole directory.
                        String storePath = AppConfig.imagesDir + "output" + RandomUtils.randomString(8) + ".png";
                        ImageUtils.saveAsPng(scaleBitmap, storePath);

                        // The bitmap is recycled once saved; the result screen gets the file path,
                        // not the bitmap.
                        scaleBitmap.recycle();
                        System.gc();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // 设计成功，跳转
                                makingDialog.dismiss();
                                ShowPictureActivity.start(activity, storePath, fileInfo3);
                                //显示试用提示
                                showTrialTips();
                            }
                        });
                    }
                }).start();
                return false;
            }

            @Override
            public boolean onLoadFailed(final GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                makingDialog.dismiss();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With a null exception the message becomes the text "null", because "" +
                        // null yields that string.
                        AlertDialog.Builder dialog = createAlertDialog("设计失败", "" + (e == null ? null : e.toString()), "确定", null, null, null);
                        dialog.show();
                    }
                });
                return false;
            }
        }).submit();
        
    }

    /**
     * Returns the adapter's list, the same row objects as fileInfo3.rectPointLists. With isOnce,
     * the first row's text is copied into every row first, since only that row is shown. Returns
     * null at the first empty row; rows before it have already saved their records.
     */
    private List<RectPointList> collectInputTexts(boolean isOnce) {
        List<RectPointList> rectPointLists = inputAdapter.getRects();

        // 检查并更新文本
        if (isOnce) {
            // 使用第一个输入框的文字
            String text0 = rectPointLists.get(0).text;
            // 将第一个的文本作为后面的文本
            for (int i = 0; i < rectPointLists.size(); i++)
                rectPointLists.get(i).text = text0;
        }
        // 保存输入记录
        for (int i = 0; i < rectPointLists.size(); i++) {
            RectPointList rect = rectPointLists.get(i);
            if (rect.text.length() == 0) return null;
            rect.saveRecord(activity, rect.text);
        }
        return rectPointLists;
    }

    /**
     * Does all screen setup: loads saved input, binds views, starts the sample load, sizes and
     * fills the three lists, sets the membership tips and wires the make button.
     */
    private void initTitleBar() {
        setActionBarVisible(true);
        setupKeyboardListener();

        // 是否还有免费试用次数
        trialActive = AppConfig.unusedFlag > 0;

        // Saved records are read before the adapters are built, so each row first shows the user's
        // last input.
        loadRecords();

        titleView = findViewById(R.id.title);
        vipLogoView = findViewById(R.id.vip_text_logo);
        descriptionView = findViewById(R.id.description);
        loadingProgress = findViewById(R.id.loadingProgressBar);
        sampleView = findViewById(R.id.sample);
        vipTipsView = findViewById(R.id.get_vip_tips);
        makeButton = findViewById(R.id.makeTextureButton);

        // 初始化界面内容
        titleView.setText(fileInfo3.longTitle);
        // The description is formatted as HTML, and plain URLs in it become links.
        descriptionView.setText(Html.fromHtml(RandomUtils.formatHtml(fileInfo3.description)));
        LinkUtils.linkifyUrls(activity, descriptionView);

        // 延迟加载，优先显示界面
        sampleView.setMaxHeight(DensityUtils.getScreenSize(activity).height / 2);
        // The sample picture loads 200 ms later so the screen appears first; the destroyed check
        // stops a load after the activity is gone.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (activityDestroyed) return;
                Glide.with(activity).load(fileInfo3.sample).listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable drawable, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        loadingProgress.setVisibility(View.GONE);
                        // The view keeps at least the drawable's minimum height once loaded; the
                        // progress bar hides only on success.
                        sampleView.setMinimumHeight(drawable.getMinimumHeight());
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(sampleView);
            }
        }, 200);
        sampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.showMakeFile(activity, fileInfo3);
            }
        });
        scrollView = findViewById(R.id.scrollView);
        inputListView = findViewById(R.id.inputListView);
        selectListView = findViewById(R.id.selectListView);
        fileListView = findViewById(R.id.fileListView);

        // 设置列表长度
        setListHeight(inputListView, 53, fileInfo3.rectPointLists.size(), fileInfo3.isOneLine);
        // Choice rows are 60 dp and image rows 70 dp tall; neither list uses the one-line rule.
        setListHeight(selectListView, 60, fileInfo3.selectInfos.size(), false);
        setListHeight(fileListView, 70, fileInfo3.inputFileLists.size(), false);
        // Each adapter receives the template's own list, not a copy made here.
        inputAdapter = new InputTextAdapter(activity, fileInfo3.rectPointLists, fileInfo3);
        inputListView.setAdapter(inputAdapter);

        selectAdapter = new SelectInfoAdapter(activity, fileInfo3.selectInfos);
        selectListView.setAdapter(selectAdapter);

        fileAdapter = new InputFileAdapter(activity, fileInfo3.inputFileLists);
        fileListView.setAdapter(fileAdapter);

        // The tip blocks below run in order and each later one overwrites the text: price > 0
        // shows the membership prompt and logo, a purchase of this id replaces it, an "all_key"
        // member replaces that, and a free app or limited-free template hides both views.
        vipLogoView.setVisibility(View.GONE);
        // 会员提示
        if (fileInfo3.price > 0) {
            Spanned spanned = Html.fromHtml("<font color='#ed1211'>开通会员</font>可免费制作会员专属模版");
            vipTipsView.setText(spanned);
            vipTipsView.setVisibility(View.VISIBLE);
            vipLogoView.setVisibility(View.VISIBLE);
        }

        // 已经购买此模版时
        if (VersionStore.getBoolean(activity, fileInfo3.id)) {
            Spanned spanned = Html.fromHtml("您购买了<font color='#ed1211'>此模版</font>，可免费制作");
            vipTipsView.setText(spanned);
            vipTipsView.setVisibility(View.VISIBLE);
        }

        // VIP会员时
        if (VersionStore.getBoolean(activity, "all_key")) {
            Spanned spanned = Html.fromHtml("您是<font color='#ed1211'>VIP会员</font>，可免费使用此模版");
            vipTipsView.setText(spanned);
            vipTipsView.setVisibility(View.VISIBLE);
        }

        // 免费开放模板
        if(AppInfo.getAppInfo().isFree || fileInfo3.limitFree){
            vipLogoView.setVisibility(View.GONE);
            vipTipsView.setVisibility(View.GONE);
        }

        // 显示试用提示
        if (trialActive) {
            // With trial uses left, the remaining count replaces whatever tip text was set above.
            showTrialTips();
        }

        makeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trial flag is read again on each click, since the count can change after
                // setup, e.g. after the membership screen returns.
                trialActive = AppConfig.unusedFlag > 0;
                onMakeClicked();
            }
        });
    }

    /**
     * Shows the remaining trial count whenever unusedFlag is zero or more, e.g. 3 gives
     * "剩余免费试用：3次数". It sets only the text, not visibility, so it shows only if vipTipsView was
     * made visible elsewhere.
     */
    private void showTrialTips() {
        if (AppConfig.unusedFlag >= 0) {
            Spanned spanned = Html.fromHtml("剩余免费试用：<font color='#ed1211'>" + AppConfig.unusedFlag + "</font>次数");
            vipTipsView.setText(spanned);
        }
    }

    /**
     * Checks run in a fixed order: text rows, then choices, then images, each ending with a toast
     * on the first failure. Copy entries are filled next, so they are set even when the access
     * check then stops making.
     */
    private void onMakeClicked() {
        // 检查所有输入框是否已经输入
       fileAdapter.notifyDataSetChanged();

        // Null means at least one text row is empty.
        List<RectPointList> rectPointLists = collectInputTexts(fileInfo3.isOneLine);
        if (rectPointLists == null) {
            Toast.makeText(activity, "输入框不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        // 检查输入内容
        List<SelectInfo> selectInfos = collectSelections();
        if (selectInfos == null) {
            Toast.makeText(activity, "选择框不能为空", Toast.LENGTH_LONG).show();
            return;
        }

        if (!allImagesChosen()) {
            Toast.makeText(activity, "未选择图片", Toast.LENGTH_LONG).show();
            return;
        }

        // 处理文字复制
        applyTextCopies();

        // 处理图片复制
        applyImageCopies();

        // Making is blocked only when all six hold: the template has a price, the user is not an
        // "all_key" member, has not bought this id, the app is not free, there is no trial, and
        // the template is not limited-free.
        if (fileInfo3.price != 0 &&
                !VersionStore.getBoolean(activity, "all_key") &&
                !VersionStore.getBoolean(activity, fileInfo3.id) &&
                !AppInfo.getAppInfo().isFree &&
                !trialActive &&
                !fileInfo3.limitFree) {

            createAlertDialog("提示", "该模版为会员专属，需要开通会员才可以使用", "马上开通", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(activity, GetVipActivity.class);
                    intent.putExtra("title", fileInfo3.title);
                    intent.putExtra("price", fileInfo3.price);
                    intent.putExtra("id", fileInfo3.id);
                    // Request code 123 is handled first in onActivityResult, which reads the trial
                    // and membership extras.
                    startActivityForResult(intent, 123);  // 获取跳转结果
                }
            }, "取消", null).show();
            return;
        }

        // 制作模板
        makeTexture(rectPointLists, selectInfos);
    }

    /**
     * Restores each text row and choice row from its own saved record.
     */
    private void loadRecords() {
        // 从本地记录中读取设计输入内容
        for (int i = 0; i < fileInfo3.rectPointLists.size(); i++) {
            RectPointList rect = fileInfo3.rectPointLists.get(i);
            rect.text = rect.readRecord(activity);
        }
        for (int i = 0; i < fileInfo3.selectInfos.size(); i++) {
            SelectInfo select = fileInfo3.selectInfos.get(i);
            select.text = select.readRecord(activity);
        }
    }

    /**
     * Returns the adapter's list of choices, or null at the first empty one; choices before it
     * have already saved their records.
     */
    private List<SelectInfo> collectSelections() {
        List<SelectInfo> infos = selectAdapter.getSelects();

        for (int i = 0; i < infos.size(); i++) {
            SelectInfo select = infos.get(i);
            if (select.text.length() == 0) return null;
            select.saveRecord(activity, select.text);
        }
        return infos;
    }

    /**
     * copyIndex is 1-based: a copy entry with copyIndex 2 gets the text of row index 1, the second
     * text row. An entry whose copyIndex matches no row keeps its old text.
     */
    private void applyTextCopies() {
        List<RectPointList> rects = inputAdapter.getRects();
        // 处理复制
        for (int i = 0; i < rects.size(); i++) {
            for (int j = 0; j < fileInfo3.copyTextInfos.size(); j++) {
                if (i + 1 == fileInfo3.copyTextInfos.get(j).copyIndex) {
                    fileInfo3.copyTextInfos.get(j).text = rects.get(i).text;
                }
            }
        }
    }

    /**
     * Same 1-based matching for images: a copy entry with copyIndex 1 gets the picPath of the
     * first image row.
     */
    private void applyImageCopies() {
        List<InputFileList> files = fileAdapter.getFiles();
        // 处理图片复制
        for (int i = 0; i < files.size(); i++) {
            for (int j = 0; j < fileInfo3.copyImageInfos.size(); j++) {
                if (i + 1 == fileInfo3.copyImageInfos.get(j).copyIndex) {
                    fileInfo3.copyImageInfos.get(j).picPath = files.get(i).picPath;
                }
            }
        }
    }

    /**
     * Returns true when the template has no image rows, and false as soon as one row has an empty
     * picPath.
     */
    private boolean allImagesChosen() {
        List<InputFileList> files = fileAdapter.getFiles();

        // 检查所有图片输入内容
        for (int i = 0; i < files.size(); i++) {
            InputFileList file = files.get(i);
            if (file.picPath.length() == 0) return false;
        }
        return true;
    }

    /**
     * Each time the soft keyboard shows, the page scrolls down by 100 dp so the field being edited
     * stays visible above it.
     */
    private void setupKeyboardListener() {
        SoftKeyboardWatcher watcher = new SoftKeyboardWatcher(activity);
        watcher.addKeyboardListener(new SoftKeyboardWatcher.OnKeyboardListener() {
            @Override
            public void onKeyboardHidden() {
                LogUtils.log("onKeyboardHide-------->");
            }

            @Override
            public void onKeyboardShown(int height) {
                LogUtils.log("onKeyboardShow-------->" + DensityUtils.dp2px(activity, 100.0F));
                scrollView.smoothScrollBy(0, DensityUtils.dp2px(activity, 100.0F));
            }
        });
    }

    /**
     * Progress runs 0 to 100; back and outside touches cannot close the dialog. Its positive
     * button, labelled as cancel, calls FontUtils.cancelDownload. It is built in onCreate, so the
     * download prompt can show it later.
     */
    private void initDownloadDialog() {
        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        downloadDialog.setCancelable(false);
        downloadDialog.setCanceledOnTouchOutside(false);
        downloadDialog.setIcon(R.mipmap.ic_launcher);
        downloadDialog.setTitle("下载提示");
        downloadDialog.setMessage("初始化下载...");
        downloadDialog.setMax(100);
        downloadDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                FontUtils.cancelDownload();
            }
        });
    }

    /**
     * 拍一张图片，留待后面使用
     */
    private void takePhoto() {
        // 清理之前的拍照数据
        File file = new File(AppConfig.takePhotoFile);
        // The old capture is deleted first, so an earlier photo is never taken as the new result.
        if (file.exists()) file.delete();

        // 开始拍照
        Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The Uri is kept in a field because the camera returns no data; case 1 crops from this
        // file.
        cameraUri = Uri.fromFile(file);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
        // 拍照结果保存至指定文件
        startActivityForResult(takePhotoIntent, 1);
    }

    /**
     * 选择一张图片，留待后面使用
     */
    private void pickImage() {
        // Any image type may be picked; the result comes back as request code 3 with the image Uri
        // in the data.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(intent, 3);
    }

    /**
     * Lists the missing fonts and, on "下载", shows the progress dialog and starts the download with
     * callbacks that update its progress and message.
     */
    public void showDownloadPrompt(final List<String> fonts) {
        // 提示下载插件
        AlertDialog.Builder dialog = createAlertDialog("提示", "需要下载插件：\n" + FontUtils.joinFontNames(fonts) + "\n才能完成制作", "下载", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                downloadDialog.show();
                FontUtils.downloadFonts(activity, fonts, new ValueCallback() {
                    @Override
                    public void onProgress(int progress) {
                        downloadDialog.setProgress(progress);
                    }

                    @Override
                    public void onFinish(boolean cancelled) {
                        // onFinish(false) is taken as download finished. The make button is
                        // clicked again so the font check passes and making continues.
                        if (!cancelled) {
                            downloadDialog.dismiss();
                            makeButton.performClick();
                        }
                    }

                    @Override
                    public void onText(String text) {
                        // Status text from the downloader replaces the dialog message while it
                        // runs.
                        downloadDialog.setMessage(text);
                    }
                });
            }
        }, "取消", null);
        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // Deleting AppConfig.imagesDir removes saved outputs and crop temp files, since both are
        // placed there.
        super.onDestroy();

        //清除临时文件
        RandomUtils.deleteDir(AppConfig.imagesDir);

        RandomUtils.hideKeyboard(activity);
        activityDestroyed = true;
    }

    @Override
    public MakeFileInfo getFileInfo() {
        // 从Intent读取模板数据
        fileInfo3 = (MakeFileInfo) getIntent().getSerializableExtra("MakeFileInfo");
        LogUtils.log(fileInfo3.selectInfos.toString());
        return fileInfo3;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 123 comes back from the membership screen; all other codes are photo steps for
        // the image row at currentFileIndex.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 123) {
            // 检查开通会员结果
            if (data != null) {
                // A "tryout" result sets the trial count to 5 and confirms it in a dialog whose
                // button saves the rating flag.
                trialActive = data.getBooleanExtra("tryout", false);
                if (trialActive) {
                    AppConfig.unusedFlag = 5;
                    createAlertDialog("提示", "已获得" + AppConfig.unusedFlag + "次免费试用", "确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AppConfig.saveRating(activity, true);
                        }
                    }, null, null).show();
                }
                // The tip text follows the result: member, remaining trial count, or bought this
                // template.
                boolean isAllKey = data.getBooleanExtra("isAllKey", false);
                if (isAllKey) {
                    Spanned spanned = Html.fromHtml("您是<font color='#ed1211'>VIP会员</font>，可免费使用此模版。");
                    vipTipsView.setText(spanned);
                } else {
                    // 显示免费试用提示
                    if (trialActive) {
                        showTrialTips();
                    } else {
                        Spanned spanned = Html.fromHtml("您购买了<font color='#ed1211'>此模版</font>，可免费制作");
                        vipTipsView.setText(spanned);
                    }
                }
            }
            // Returning here keeps membership results out of the image handling below.
            return;
        }
        // 在此提取用户拍摄图片
        InputFileList file = (InputFileList) fileAdapter.getItem(currentFileIndex);
        switch (requestCode) {
            // After a camera shot, crop cameraUri into the row's tmpPath using its width and
            // height as both aspect and output size; the crop returns as request code 2.
            case 1:
                // 拍照返回
                if (resultCode == Activity.RESULT_OK) {
                    //启动图片裁剪
                    CropHelper.cropImage(activity, cameraUri, file.tmpPath, file.width, file.height, file.width, file.height, 2);
                }
                break;
            case 2:
                // 裁切结束
                if (resultCode == Activity.RESULT_OK) {
                    Bitmap bitmap = BitmapFactory.decodeFile(AppConfig.cropPhotoFile);
                    // Only a successful crop sets picPath to the temp file; a cancelled crop
                    // leaves the row's earlier picture in place.
                    file.picPath = file.tmpPath; // 裁切结束

                    fileAdapter.notifyDataSetChanged();
                }
                break;
            // A gallery pick goes through the same crop as a camera shot.
            case 3:
                if (resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    //启动图片裁剪
                    CropHelper.cropImage(activity, uri, file.tmpPath, file.width, file.height, file.width, file.height, 2);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_texture);

        // Setup runs before the download dialog is built; making can only start after both are
        // ready.
        initTitleBar();
        initDownloadDialog();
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
     * 图片输入列表
     */
    public class InputFileAdapter extends BaseAdapter {
        /**
         * Backs the image rows; the list is the template's inputFileLists.
         */
        private Context context;
        private List<InputFileList> files;

        public InputFileAdapter(Context context, List<InputFileList> files) {
            this.context = context;
            this.files = files;
        }

        public List<InputFileList> getFiles() {
            return files;
        }

        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(context).inflate(R.layout.make_texture_file_item, null);
            // position and item are captured by the click handlers, which need them to mark the
            // row and set its temp path.
            final InputFileList item = files.get(position);
            TextView title = (TextView) ViewUtils.findViewCached(view, R.id.title);
            ImageButton choosePhotoButton = (ImageButton) ViewUtils.findViewCached(view, R.id.choosePhoto);
            ImageButton takePhotoButton = (ImageButton) ViewUtils.findViewCached(view, R.id.takePhoto);
            ImageView showPhotoView = (ImageView) ViewUtils.findViewCached(view, R.id.showPhoto);

            // Disk caching is off, so the preview always reads the file now at picPath; an empty
            // path shows the placeholder drawable.
            if (item.picPath.length() > 0) {
                Glide.with(context).load(item.picPath).diskCacheStrategy(DiskCacheStrategy.NONE).into(showPhotoView);
            } else {
                showPhotoView.setImageResource(R.drawable.choose_no_photo);
            }

            title.setText(item.placeholder);

            // 选择照片
            choosePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Once permission is granted, the row index is saved and a fresh temp path is
                    // set, e.g. imagesDir + 8 random chars + "2.jpg" for row 2; the crop later
                    // writes to it.
                    checkPermissions(cameraPermissions, true, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            currentFileIndex = position;
                            // 准备临时存储文件
                            item.tmpPath = AppConfig.imagesDir + RandomUtils.randomString(8) + position + ".jpg";
                            // 选择图片
                            pickImage();
                        }
                    });
                }
            });
            // 拍照
            takePhotoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    checkPermissions(cameraPermissions, true, new PermissionCallback() {
                        @Override
                        public void onGranted() {
                            currentFileIndex = position;
                            // 准备临时存储文件
                            item.tmpPath = AppConfig.imagesDir + RandomUtils.randomString(8) + position + ".jpg";
                            // 开始拍照
                            takePhoto();
                        }
                    });
                }
            });
            // 将事件拦截，不要直接穿透下去
            view.setOnClickListener(new View.OnClickListener() {
                // This empty listener takes taps on the row itself, so they do not pass through to
                // views behind it.
                @Override
                public void onClick(View v) {

                }
            });
            return view;
        }
    }

    /**
     * 可选文字列表
     */
    public class SelectInfoAdapter extends BaseAdapter {
        /**
         * Backs the choice rows; the list is the template's selectInfos.
         */
        private Context context;
        private List<SelectInfo> selects;

        public SelectInfoAdapter(Context context, List<SelectInfo> selects) {
            this.context = context;
            this.selects = selects;
        }

        /**
         * Asks for custom text limited to info.length characters; the input type comes from
         * customEntry with "自定义内容" removed. An empty entry only shows a toast and keeps the old
         * text.
         */
        private void showInputDialog(final SelectInfo info, String customEntry) {
            View inputView = LayoutInflater.from(context).inflate(R.layout.dialog_input, null);
            String placeholder = "最多（" + info.length + "）字";

            EditText editText = inputView.findViewById(R.id.editText);

            // 限制长度
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(info.length)});
            // 设置提示
            editText.setHint(placeholder);
            // 设置输入类型
            editText.setInputType(RectPointList.getInputType(customEntry.replace("自定义内容", "")));

            AlertDialog.Builder inputDialog = new AlertDialog.Builder(context)
                    .setTitle("自定义内容")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String text = editText.getText().toString();
                            if (text.length() > 0) {
                                info.text = text;
                                SelectInfoAdapter.this.notifyDataSetChanged();
                            } else {
                                Toast.makeText(activity, "输入框不能为空", Toast.LENGTH_LONG).show();
                            }
                        }
                    })
                    .setNegativeButton("取消", null)
                    .setCancelable(false);

            inputDialog.setView(inputView);
            inputDialog.show();
        }

        public List<SelectInfo> getSelects() {
            return selects;
        }

        @Override
        public int getCount() {
            return selects.size();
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
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(context).inflate(R.layout.make_texture_select_item, null);
            final SelectInfo info = selects.get(position);

            // The button shows the title plus the current choice in green, or "未选择" in red when
            // nothing is chosen.
            Button selectText = (Button) ViewUtils.findViewCached(view, R.id.select_text);

            if (info.text.length() == 0)
                selectText.setText(Html.fromHtml(info.selectTitle + "：<font color='#de0000'><b>未选择</b></font>"));
            else
                selectText.setText(Html.fromHtml(info.selectTitle + "：<font color='#008000'><b>" + info.text + "</b></font>"));

            // 选择界面
            selectText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder selectDialog = new AlertDialog.Builder(context);

                    selectDialog.setIcon(R.mipmap.ic_launcher);
                    // The display list is a clone, so replacing "<br/>" and "///" with line
                    // breaks, or renaming the last item, does not change selectList.
                    final String items[] = info.selectList.clone();

                    // 替换默认换行字符(支持多文本)
                    for (int j = 0; j < items.length; j++) {
                        items[j] = items[j].replace("<br/>", "\n").replace("///", "\n");
                    }
                    // For non-default choices the last shown item is renamed to "自定义内容"; it opens
                    // the input dialog only if the original last entry also contains that text.
                    selectDialog.setTitle(info.selectTitle);

                    // 非默认时最后一项显示为自定义内容
                    if (!info.isDefault)
                        items[items.length - 1] = "自定义内容";

                    selectDialog.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The choice is read from the original selectList, so the stored text
                            // keeps any "<br/>" or "///" markers.
                            String select = info.selectList[which];
                            // 检查是否自定义
                            if (select.contains("自定义内容")) {
                                showInputDialog(info, info.selectList[items.length - 1]);
                            } else {
                                info.text = select;
                                // 刷新ListView
                                SelectInfoAdapter.this.notifyDataSetChanged();
                            }
                        }
                    });
                    selectDialog.show();
                }
            });
            return view;
        }
    }

    /**
     * 输入框列表
     */
    public class InputTextAdapter extends BaseAdapter implements View.OnFocusChangeListener, View.OnTouchListener {
        /**
         * Backs the text rows; the list is the template's rectPointLists.
         */
        private Context context;
        private List<RectPointList> rects;
        /**
         * Row whose field has focus, -1 for none; set by onTouch from the field's tag and moved
         * forward by the keyboard's next action.
         */
        private int focusedIndex = -1;
        /**
         * Copies typed text into the focused row. It is attached only while a field has focus, so
         * setText during binding of other rows writes nothing back.
         */
        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (focusedIndex != -1) {
                    RectPointList item = (RectPointList) getItem(focusedIndex);
                    item.text = s.toString();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
        private MakeFileInfo fileInfo;

        public InputTextAdapter(Context context, List<RectPointList> rects, MakeFileInfo fileInfo) {
            this.context = context;
            this.rects = rects;
            this.fileInfo = fileInfo;
        }

        public List<RectPointList> getRects() {
            return rects;
        }

        @Override
        public int getCount() {
            // A one-line template shows only the first row; collectInputTexts later copies its
            // text into the rest.
            if (fileInfo.isOneLine)
                return 1;
            return rects.size();
        }

        @Override
        public Object getItem(int position) {
            return rects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public View getView(int position, View view, ViewGroup parent) {
            if (view == null)
                view = LayoutInflater.from(context).inflate(R.layout.make_texture_input_item, null);
            // With no placeholder the hint is built from the position, e.g. position 1 with length
            // 10 gives "第 2 行 （最多 10 字）".
            RectPointList rect = rects.get(position);
            // 占位符
            String placeholder = rect.placeholder;
            // 显示提示
            if (placeholder.length() == 0)
                placeholder = "第 " + (position + 1) + " 行 （最多 " + rect.length + " 字）";
            else
                placeholder = placeholder + "（最多 " + rect.length + " 字）";

            EditText editText = (EditText) ViewUtils.findViewCached(view, R.id.editText);
            // 限制长度
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(rect.length)});
            // The cast needs the layout's editText view to be an EditTextWithClear.
            EditTextWithClear editTextWithClear = (EditTextWithClear) editText;
            editTextWithClear.setOnTouchListener(this);
            editTextWithClear.setOnFocusChangeListener(this);
            // The tag holds the row position that onTouch parses into focusedIndex.
            editTextWithClear.setTag(position);

            // 恢复当前输入框的焦点
            if (focusedIndex != -1) {
                if (position == focusedIndex) {
                    // Rebinding after notifyDataSetChanged gives focus back to the tracked row and
                    // takes it from every other row.
                    editTextWithClear.requestFocus();
                } else {
                    editTextWithClear.clearFocus();
                }
            } else {
                editTextWithClear.clearFocus();
            }

            editTextWithClear.setHint(placeholder);
            // 设置输入类型
            editTextWithClear.setInputType(rect.inputType);
            // The row's stored text is shown and the cursor placed at its end.
            editTextWithClear.setText(rect.text);

            editTextWithClear.setSelection(rect.text.length());

            // 点击下一项时切换焦点
            editTextWithClear.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // On IME_ACTION_NEXT, moving focusedIndex forward and rebinding
                    // moves focus to the next row. Past the last row no position matches, so every
                    // field loses focus.
                    if (actionId == EditorInfo.IME_ACTION_NEXT) {
                        focusedIndex++;

                        if (getCount() <= focusedIndex) {
                            RandomUtils.hideKeyboard(activity);
                        }
                        notifyDataSetChanged();
                    }
                    return false;
                }
            });
            editTextWithClear.setOnDeleteClickListener(new EditTextWithClear.OnDeleteClickListener() {
                @Override
                public void onDeleteClick() {
                    // The clear button empties the stored text as well, then rebinds so the field
                    // shows it.
                    rect.text = "";
                    notifyDataSetChanged();
                }
            });
            return view;
        }

        /**
         * Adding the watcher on focus and removing it on blur keeps one watcher tied to a single
         * field at a time.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            EditText editText = (EditText) v;
            if (hasFocus) {
                editText.addTextChangedListener(textWatcher);
            } else {
                editText.removeTextChangedListener(textWatcher);
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // On release the touched row becomes the focused one; returning false lets the field
            // still handle the touch and open the keyboard.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                EditText editText = (EditText) v;
                focusedIndex = Integer.parseInt(editText.getTag().toString());
            }
            return false;
        }
    }
}
