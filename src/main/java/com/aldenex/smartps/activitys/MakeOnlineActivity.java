/*
 * Takes a name from the user, obtains a generated picture for it from a remote template service or
 * from a cached file, and composites that picture with the template image before opening a
 * preview. initTitleBar reads the template data, fills the views, prepares the WebView that
 * gathers cookies and builds the progress dialog; it depends on getFileInfo having run first,
 * because fileInfo2 is assigned only there. On submit, validateAndSubmit checks the name and
 * entitlement. requestDesign then works on a background thread while runProgressLoop animates a
 * horizontal dialog; they share requestDone, cancelled, response and outputPath. When the loop
 * ends, handleResult loads the output file and renderPicture merges it with the template and saves
 * a PNG.
 */
package com.aldenex.smartps.activitys;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.customer.controllers.EditTextWithClear;
import com.renbera.libs.beans.Size;
import com.renbera.libs.LogUtils;
import com.renbera.libs.DensityUtils;
import com.renbera.libs.net.HttpUtils;
import com.renbera.libs.RandomUtils;
import com.renbera.libs.VersionStore;
import com.renbera.libs.media.ImageUtils;
import com.aldenex.smartps.R;
import com.aldenex.smartps.base.BaseMakeActivity;
import com.aldenex.smartps.util.LinkUtils;
import com.aldenex.smartps.util.ImageComposer;
import com.aldenex.smartps.util.AppConfig;
import com.aldenex.smartps.enums.HttpMethod;
import com.aldenex.smartps.dialogs.ImageDialog;
import com.aldenex.smartps.javabeans.AppInfo;
import com.aldenex.smartps.javabeans.MakeFileInfo;
import com.aldenex.smartps.javabeans.MakeOnlineInfo;
import com.aldenex.share.Analytics;

import java.io.File;

public class MakeOnlineActivity extends BaseMakeActivity {
    /**
     * Path of the downloaded or cached result image; set on the worker thread in requestDesign and
     * read by handleResult.
     */
    private String outputPath;

    private MakeFileInfo fileInfo2;

    private Size dialogSize;
    /**
     * Parsed from fileInfo2.allText; supplies the request URL, method, parameter template,
     * referer, domain, success marker, picture regex, name length limit, mosaic rectangle and
     * transparency option.
     */
    private MakeOnlineInfo onlineInfo;

    /**
     * True while free trials remain (AppConfig.unusedFlag > 0); re-read on every submit and also
     * set from the GetVipActivity result.
     */
    private boolean tryOut;
    /**
     * Set in onDestroy so the delayed sample load is skipped once the activity is gone.
     */
    private boolean destroyed;

    private EditTextWithClear nameEdit;
    private ImageView sampleView;
    private TextView titleView;
    private TextView descriptionView;
    private TextView vipTipsView, vipLogoView;
    private Button submitButton;

    private WebView webView;
    /**
     * Shared cookie store; the WebView fills it by loading the referer page, and requestDesign
     * reads it on the worker thread.
     */
    private CookieManager cookieManager;

    //进度条
    int fastDelay;              //快进延时
    /**
     * Together with fastDelay, the per-step sleep in milliseconds used by runProgressLoop;
     * requestDesign lowers them to 10 and 20 when a cached file is found, so the bar finishes
     * sooner.
     */
    int slowDelay;              //慢进延时
    /**
     * Set by the worker when requestDesign finishes; it speeds up the progress loop and stops the
     * extra one-second pauses after step 80.
     */
    private boolean requestDone;
    /**
     * Holds either the horizontal progress dialog or the indeterminate one created in
     * handleResult; each dismiss call acts on whichever is current.
     */
    private ProgressDialog progressDialog;

    @Override
    public MakeFileInfo getFileInfo() {
        // The only assignment of fileInfo2, read from the "MakeFileInfo" serializable extra of the
        // launching intent.
        fileInfo2 = (MakeFileInfo) getIntent().getSerializableExtra("MakeFileInfo");
        return fileInfo2;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code used when validateAndSubmit opens GetVipActivity; the result
        // carries the "tryout" and "isAllKey" extras.
        if (123 == requestCode) {
            if (data == null) return;
            boolean tryOut = data.getBooleanExtra("tryout", false);
            this.tryOut = tryOut;
            if (this.tryOut) {
                // Granting a trial sets the shared trial counter to 5, which the dialog shows;
                // confirming the dialog stores the rating flag through AppConfig.saveRating.
                AppConfig.unusedFlag = 5;

                createAlertDialog("提示",
                        "已获得" + AppConfig.unusedFlag + "次免费试用", "确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppConfig.saveRating(activity, true);
                            }
                        },
                        null, null).show();
            }
            // VIP text takes priority; otherwise a granted trial shows the remaining count and
            // returns early; otherwise the result is treated as a purchase of this template.
            boolean isAllKey = data.getBooleanExtra("isAllKey", false);
            String text;
            if (isAllKey) {
                text = "您是<font color='#ed1211'>VIP会员</font>，可免费使用此模版。";
            } else if(tryOut){
                {
                    if(this.tryOut) showTrialCount();
                }
                return;
            }else
            {
                text = "您购买了<font color='#ed1211'>此模版</font>，可免费制作";
            }
            // The text is HTML so the highlighted words render in red.
            Spanned note = Html.fromHtml(text);
            vipTipsView.setText(note);

        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_online);
        // All view setup, including the WebView and the progress dialog, happens in initTitleBar.
        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // imagesDir is where renderPicture saves its output PNGs, so results are removed when the
        // activity is destroyed.
        RandomUtils.deleteDir(AppConfig.imagesDir);              //删除目标目录
        RandomUtils.clearTempFiles(activity);                    //清理缓存
        destroyed = true;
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

    private void initTitleBar() {
        setActionBarVisible(true);

        tryOut = AppConfig.unusedFlag>0;
        cookieManager = CookieManager.getInstance();

        // Later code reads onlineInfo fields without null checks, so the parse must yield an
        // object.
        onlineInfo = MakeOnlineInfo.getMakeOnlineInfo(fileInfo2.allText);

        setTitle(fileInfo2.title);
        dialogSize = Size.getSize(activity, fileInfo2.size, 0f, 0.7f);
        titleView = (TextView) findViewById(R.id.make_online_title);
        descriptionView = (TextView) findViewById(R.id.make_online_description);
        vipLogoView = (TextView) findViewById(R.id.make_online_get_vip_text_logo);
        nameEdit = (EditTextWithClear) findViewById(R.id.make_online_edittext);
        sampleView = (ImageView) findViewById(R.id.make_online_sample);
        vipTipsView = (TextView) findViewById(R.id.make_online_get_vip_tips);
        submitButton = (Button) findViewById(R.id.make_online_Button);

        titleView.setText(fileInfo2.longTitle);
        descriptionView.setText(Html.fromHtml(RandomUtils.formatHtml(fileInfo2.description)));
        LinkUtils.linkifyUrls(activity, descriptionView);

        // Caps the sample at half the screen height; for example, a 1920 px tall screen gives a
        // 960 px maximum.
        sampleView.setMaxHeight(DensityUtils.getScreenSize(activity).height / 2);

        // With a limit of 4 the hint reads "姓名(2~4字)"; the length filter stops typing at the same
        // count, and validateAndSubmit enforces the minimum of 2.
        String hint = "姓名(2~" + onlineInfo.length + "字)";
        nameEdit.setHint(hint);
        nameEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(onlineInfo.length)});

        // The last name is saved per length limit, under keys such as "saveName4". Templates with
        // the same limit therefore share a remembered name. requestDesign writes the same
        // key.
        String name = VersionStore.getString(this, "saveName" + onlineInfo.length);
        nameEdit.setText(name);
        // Places the cursor after the restored name.
        nameEdit.setSelection(nameEdit.getText().toString().length());

        // The sample image loads 200 ms later through the handler; the destroyed check skips it if
        // onDestroy ran in the meantime.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!destroyed)
                Glide.with(activity).load(fileInfo2.sample)
                        .listener(new RequestListener<Drawable>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model,
                                                        Target<Drawable> target, boolean isFirstResource) {
                                return false;
                            }
                            @Override
                            public boolean onResourceReady(Drawable resource, Object model,
                                                           Target<Drawable> target,
                                                           DataSource dataSource, boolean isFirstResource) {
                                // Gives the view the drawable's minimum height; returning false
                                // lets Glide set the image on the view itself.
                                sampleView.setMinimumHeight(resource.getMinimumHeight());
                                return false;
                            }
                        })
                        .into(sampleView);
            }
        }, 200);

        sampleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImageDialog.showMakeFile(activity, fileInfo2);
            }
        });

        // The tips are decided in order: price > 0 shows the VIP prompt, a purchase or the all_key
        // flag overwrites the text, a free app or limitFree hides both views, and remaining trials
        // then replace the text, even while the view is hidden.
        vipLogoView.setVisibility(View.GONE);
        if (fileInfo2.price > 0) {
            Spanned note = Html.fromHtml("<font color='#ed1211'>开通会员</font>可免费制作会员专属模版");
            vipTipsView.setText(note);
            vipTipsView.setVisibility(View.VISIBLE);
            vipLogoView.setVisibility(View.VISIBLE);
        }


        if(VersionStore.getBoolean(activity, fileInfo2.id))
        {
            Spanned note = Html.fromHtml("您购买了<font color='#ed1211'>此模版</font>，可免费制作");
            vipTipsView.setText(note);
            vipTipsView.setVisibility(View.VISIBLE);
        }
        if(VersionStore.getBoolean(activity, "all_key"))
        {
            Spanned note = Html.fromHtml("您是<font color='#ed1211'>VIP会员</font>，可免费使用此模版");
            vipTipsView.setText(note);
            vipTipsView.setVisibility(View.VISIBLE);
        }
        if(AppInfo.getAppInfo().isFree || fileInfo2.limitFree){
            vipLogoView.setVisibility(View.GONE);
            vipTipsView.setVisibility(View.GONE);
        }
        if(tryOut) showTrialCount();      //显示免费试用次数

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is re-read on each tap so any change since creation is honored.
                tryOut = AppConfig.unusedFlag>0;
                validateAndSubmit();
            }
        });
        // Both calls need onlineInfo, so they come after it is parsed.
        initWebView();
        initProgressDialog();

    }

    //验证用户输入，并提交
    private void validateAndSubmit()
    {
        // Templates allowing more than 4 characters accept English letters only, with spaces
        // ignored for that check; for example, a limit of 10 accepts "John Smith".
        String text = this.nameEdit.getText().toString().trim();
        if (onlineInfo.length > 4 && !RandomUtils.isEnglishOnly(text.replace(" ", ""))) {
            Toast.makeText(activity, "只能为英文", Toast.LENGTH_LONG).show();
            return;
        }
        // The trimmed text, spaces included, must be between 2 and the limit in length; with a
        // limit of 4, a single character or 5 characters are rejected.
        if (text.length() < 2 || text.length() > onlineInfo.length) {
            Toast.makeText(activity, "输入有误！", Toast.LENGTH_LONG).show();
            return;
        }

        // Use is blocked only for a priced template when none of these hold: VIP key, purchase
        // flag under the template id, free app, remaining trial, or limitFree. The dialog then
        // opens GetVipActivity with title, price and id, expecting result 123.
        if (fileInfo2.price != 0
                && !VersionStore.getBoolean(activity, "all_key")
                && !VersionStore.getBoolean(activity, fileInfo2.id)
                && !AppInfo.getAppInfo().isFree
                && !this.tryOut
                && !fileInfo2.limitFree) {
            createAlertDialog("提示",
                    "该模版为会员专属，需要开通会员才可以使用", "马上开通",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(activity, GetVipActivity.class);
                            intent.putExtra("title", fileInfo2.title);
                            intent.putExtra("price", fileInfo2.price);
                            intent.putExtra("id", fileInfo2.id);
                            startActivityForResult(intent, 123);
                        }
                    },
                    "取消", null).show();
            return;
        }
        // A design is tracked as paid even when the user is VIP or has bought the template; only
        // free app, trial or limitFree count as free.
        if(fileInfo2.price != 0 && !AppInfo.getAppInfo().isFree && !this.tryOut && !fileInfo2.limitFree)
            Analytics.trackPayDesign(activity, fileInfo2.title, fileInfo2.type.name());
        else
            Analytics.trackFreeDesign(activity, fileInfo2.title, fileInfo2.type.name(), fileInfo2.price);
        // Network work and the progress loop start here; the result reaches handleResult when the
        // loop ends.
        requestDesign(text);
    }

    //显示试用次数
    private void showTrialCount() {
        // A counter of 0 still prints, showing "剩余免费试用：0次数".
        if(AppConfig.unusedFlag>=0)
        {
            Spanned note = Html.fromHtml("剩余免费试用：<font color='#ed1211'>" + AppConfig.unusedFlag+"</font>次数");
            vipTipsView.setText(note);
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        this.webView = (WebView) findViewById(R.id.make_online_webview);
        // For cookie templates, the referer page is reloaded at most once every 10 minutes (600 s)
        // per referer. Loading it fills CookieManager with the cookies read in
        // requestDesign. Otherwise a local asset page is loaded.
        if (onlineInfo.isCookies) {
            String currentTime = RandomUtils.currentTime("yyyy-MM-dd HH:mm:ss");         //当前时间
            String lastTime = AppConfig.valueCache.get(onlineInfo.referer);  //最后合法时间
            // With no stored time for this referer, a fixed past date is used, so the difference
            // exceeds 600 seconds and the referer loads.
            if (lastTime == null) {
                lastTime = "2018-06-10 23:59:59";
            }

            // The difference is in seconds; for example, 720 seconds since the last load exceeds
            // 600, so the referer reloads and its time is recorded, while 300 seconds loads the
            // asset page instead.
            long diff = RandomUtils.dateDiffMillis(currentTime, lastTime) / 1000;
            LogUtils.log("相差 ===> " + diff);
            if (diff > 60 * 10) {                                     //合法性过期
                // valueCache lives in AppConfig and is keyed by referer, so the ten-minute window
                // spans activity instances.
                AppConfig.valueCache.put(onlineInfo.referer, currentTime);  //更新合法性时间
                this.webView.loadUrl(onlineInfo.referer);               //重新加载cookies
            } else {
                this.webView.loadUrl("file:///android_asset/sample.html");
            }
        }

        WebSettings webSettings = this.webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Links starting with "http" are loaded in this same WebView; returning true blocks every
        // other scheme.
        this.webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    webView.loadUrl(url);
                }
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!pageLoaded) {
                    pageLoaded = true;
                }
            }
        });

        // Captured so the HTTP calls send the same user agent as the WebView that obtained the
        // cookies.
        userAgent = webSettings.getUserAgentString();
    }

    boolean pageLoaded = false;

    private String userAgent = null;

    private void requestDesign(final String name) {
        RandomUtils.clearTempFiles(activity);             //清理缓存

        // A fresh horizontal dialog is built, and the loop starts before the worker so the bar
        // moves during the network request.
        initProgressDialog();                    //初始化进度条
        runProgressLoop();                       //循环进度条

        // Saved under the same key initTitleBar reads, so the next visit pre-fills this name.
        VersionStore.putString(this, "saveName" + onlineInfo.length, name);

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Null when the referer has no cookies, which selects the cookie-less HTTP
                // overloads below.
                String cookie = cookieManager.getCookie(onlineInfo.referer);

                //防止参数是中文乱码
                String pName = RandomUtils.urlEncode(name);
                //referer以2.htm结尾时，参数末尾追加空格
                if (onlineInfo.referer.endsWith("2.htm")) {
                    pName += " ";
                }

                // For example, a parameter of "n=@{name}&t=@{id}" with the name "Li" and id "7"
                // becomes "n=Li&t=7".
                String params = onlineInfo.parameter
                        .replace("@{name}", pName)
                        .replace("@{id}", onlineInfo.id);

                // The cache file name comes from the hash of the full request, so identical
                // requests find the same file.
                outputPath = buildCachePath(params);

                //如果不存在，则使用临时文件名
                File file = new File(outputPath);
                // If no hashed file exists, the name, id and title path is tried; if that is also
                // missing, a new download is saved under this name-based path.
                if (!file.exists()) {
                    outputPath = buildTempPath(name);
                    file = new File(outputPath);
                }
                if (!file.exists()) {                         //文件不存在,联网生成！
                    LogUtils.log(onlineInfo.method + "->" + onlineInfo.url + "?" + params);
                    LogUtils.log("cookie = " + (cookie != null ? "***" : "null") + "---------------->联网执行" + outputPath);

                    // The response field is what handleResult later receives, so it is cleared
                    // before a new request.
                    response = "";
                    // Four request forms: post or get, each with or without a cookie; the cookie
                    // forms also send the referer and domain.
                    if (onlineInfo.method == HttpMethod.post) {
                        if (cookie == null)
                            response = HttpUtils.post(onlineInfo.url, params, userAgent);             //表格method为post，无需cookie
                        else
                            response = HttpUtils.post(onlineInfo.url, params, onlineInfo.referer, onlineInfo.domain, cookie, userAgent);
                    } else {
                        if (cookie == null)
                            response = HttpUtils.get(onlineInfo.url + "?" + params);                  //表格method为get，无需cookie
                        else
                            response = HttpUtils.get(onlineInfo.url + "?" + params, onlineInfo.referer, onlineInfo.domain, cookie);
                    }
                    // The target marker in the response means success; matchPic group 1 gives the
                    // picture address. "../" is removed and "\/" unescaped, so "../out/a\/b.png"
                    // becomes "out/a/b.png" and, lacking "http", is prefixed with the domain.
                    if (response.contains(onlineInfo.target)) {

                        String makePicture = RandomUtils.getMatch(response, onlineInfo.matchPic, 1);
                        makePicture = makePicture.replace("../", "").replace("\\/", "/");
                        if (!makePicture.startsWith("http")) {
                            makePicture = onlineInfo.domain + makePicture;
                        }
                        LogUtils.log("downloadUrl->" + makePicture);

                        // The download sends the same referer, domain, cookie and user agent as
                        // the request.
                        HttpUtils.download(makePicture, outputPath, onlineInfo.referer, onlineInfo.domain, cookie, userAgent);

                        LogUtils.log(fileInfo2.toString());

                        // Paints a white rectangle of the mosaic size at mosaic.position over the
                        // downloaded image, then rewrites the same file as PNG when transparency
                        // is enabled or as JPG otherwise; skipped if the file cannot be decoded.
                        if (onlineInfo.mosaic != null && onlineInfo.mosaic.width > 0 && onlineInfo.mosaic.height > 0) {
                            Bitmap sourceMap = BitmapFactory.decodeFile(outputPath);
                            if (sourceMap != null) {
                                Bitmap overlay = ImageUtils.createColorBitmap(Color.WHITE, onlineInfo.mosaic.width, onlineInfo.mosaic.height);
                                Bitmap newMap = ImageUtils.overlayAt(sourceMap, overlay, onlineInfo.mosaic.position);

                                if (onlineInfo.isTransparent) {
                                    ImageUtils.saveAsPng(newMap, outputPath);
                                } else {
                                    ImageUtils.saveAsJpg(newMap, outputPath);
                                }
                            }
                        }

                        // Runs after the mosaic step, so background removal also covers the
                        // painted rectangle; the result is always PNG.
                        if (onlineInfo.isTransparent) {
                            Bitmap sourceMap = BitmapFactory.decodeFile(outputPath);
                            if (sourceMap != null) {
                                Bitmap transMap = ImageUtils.removeBackground(sourceMap);
                                ImageUtils.saveAsPng(transMap, outputPath);
                            }
                        }
                    }
                } else {
                    // A cached file skips the network: quicker delays, and the response is set to
                    // the target marker so handleResult treats it as success.
                    fastDelay = 10;
                    slowDelay = 20;
                    LogUtils.log("cookie = " + (cookie != null ? "***" : "null") + "---------------->本地缓存" + outputPath);

                    response = onlineInfo.target;          //文件存在，仿真生成！
                }
                // Set even when the response lacks the target; handleResult then shows the error
                // dialog.
                requestDone = true;
            }
        }).start();
    }

    /**
     * Written by the worker thread and handed to handleResult by the progress thread.
     */
    private String response;

    private void handleResult(final String response) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Cancellation is checked first, so a cancelled run never inspects a response the
                // worker may not have written yet.
                if (cancelled) {
                    Toast.makeText(activity, "取消设计", Toast.LENGTH_LONG).show();
                } else if (response.contains(onlineInfo.target)) {
                    // This replaces the horizontal dialog with an indeterminate one, which
                    // renderPicture dismisses on success or on template failure, and the
                    // listener below on an output file that cannot be loaded.
                    progressDialog = ProgressDialog.show(activity, "", "正在制作...");
                    Glide.with(activity)
                            .asBitmap()
                            .load(new File(outputPath))
                            .listener(new RequestListener<Bitmap>() {
                                @Override
                                public boolean onLoadFailed(GlideException e,
                                                            Object model,
                                                            Target<Bitmap> target,
                                                            boolean isFirstResource) {
                                    // An output file that cannot be decoded closes the dialog and
                                    // shows the error dialog.
                                    progressDialog.dismiss();
                                    showDesignError();
                                    return false;
                                }
                                @Override
                                public boolean onResourceReady(Bitmap resource, Object model,
                                                               Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                    // renderPicture dismisses the dialog once compositing ends.
                                    renderPicture(resource);
                                    return false;
                                }})
                            .preload();
                } else {
                    showDesignError();
                }
            }
        });
    }

    //合成模版与文件
    private void renderPicture(final Bitmap tempBitmap) {
        // Loads the template picture; on failure it dismisses the dialog and shows the exception
        // text. On success it composites on a new thread with fitAndOverlayCentered(generated,
        // template), saves the PNG, then on the UI thread closes the dialog, opens
        // ShowPictureActivity and refreshes the trial text.
        Glide.with(activity)
                .asBitmap()
                .load(fileInfo2.picture)
                .listener(new RequestListener<Bitmap>() {
                    @Override
                    public boolean onLoadFailed(final GlideException e, Object model,
                                                Target<Bitmap> target, boolean isFirstResource) {
                        progressDialog.dismiss();

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                createAlertDialog("设计失败",
                                        "" + (e != null ? e.toString() : null),
                                        "确定",
                                        null,
                                        null, null).show();
                            }
                        });
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(final Bitmap picBitmap, Object model,
                                                   Target<Bitmap> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Bitmap newBitmap = ImageComposer.fitAndOverlayCentered(tempBitmap, picBitmap);

                                // Eight random characters keep each result under a new name;
                                // onDestroy deletes this directory.
                                final String path = AppConfig.imagesDir + "output" + RandomUtils.randomString(8) + ".png";
                                ImageUtils.saveAsPng(newBitmap, path);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressDialog.dismiss();
                                        ShowPictureActivity.start(activity, path, fileInfo2);
                                        showTrialCount();
                                    }
                                });
                            }
                        }).start();
                        return false;
                    }
                }).preload();
    }

    /**
     * 得到联网处理地址
     */
    private String buildCachePath(String params) {
        // Uses the absolute hash of "url?params"; for example, a hash of -123 gives
        // "<files>/tmp/123".
        return getFilesDir()+"/tmp/" + String.valueOf(Math.abs((onlineInfo.url + "?" + params).hashCode()));
    }

    private String buildTempPath(String name) {
        // For example, name "Li", id "7" and title "Sig" give "<files>/tmp/Li-7-Sig.tmp".
        return getFilesDir()+"/tmp/" + toFileNamePart(name) + "-" + toFileNamePart(onlineInfo.id) + "-" + toFileNamePart(onlineInfo.title) + ".tmp";
    }

    private static String toFileNamePart(String part) {
        // String.valueOf turns null into "null"; slashes and the platform separator become '_', so
        // "a/b" yields "a_b" and a part cannot add directory levels.
        return String.valueOf(part).replace('/', '_').replace(File.separatorChar, '_');
    }


    //进度条
    private void initProgressDialog() {
        // Horizontal, 0 to 100, and not closable by back or outside touch; the only way out is the
        // "取消" button, which sets cancelled and closes the dialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setIcon(R.mipmap.ic_launcher);
        progressDialog.setTitle("正在设计");
        progressDialog.setMessage("初始化程序...");
        progressDialog.setMax(100);
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelled = true;
            }
        });
    }

    /**
     * Read by the progress thread and by handleResult; runProgressLoop resets it for each run.
     */
    boolean cancelled = false;

    /**
     * Steps i from 0 to 100. Before the request finishes, each step sleeps slowDelay. After it
     * finishes, steps past 20 sleep fastDelay and steps past 90 sleep 150 ms. If the request ends
     * early, that is 21 × 150 + 70 × 50 + 10 × 150 = 8150 ms, or about 2.6 s with cached delays.
     */
    private void runProgressLoop() {
        fastDelay = 50;
        slowDelay = 150;
        requestDone = false;
        cancelled = false;
        progressDialog.show();
        progressDialog.setProgress(0);

        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                while (i <= 100) {
                    try {
                        if (cancelled) {
                            // Cancelling resets the bar and leaves the loop; handleResult still
                            // runs afterwards and shows the cancel toast.
                            progressDialog.setProgress(0);
                            break;
                        } else {
                            if (requestDone && i > 90) {
                                Thread.sleep(150);
                            } else {
                                Thread.sleep(requestDone && i > 20 ? fastDelay : slowDelay);
                            }
                            updateProgressMessage(i);
                            progressDialog.setProgress(i);
                            // While the request is unfinished, each step past 80 waits an extra
                            // second, slowing the bar near its end.
                            if (!requestDone && i > 80) {
                                Thread.sleep(1000);
                            }
                            i++;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The loop ends at 101 or on cancel; the horizontal dialog closes before the
                // result is handled.
                progressDialog.dismiss();
                handleResult(response);
            }
        }).start();
    }

    // 处理提示信息
    private void updateProgressMessage(final int progress) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Only the listed steps change the text; other steps keep the previous message.
                switch (progress) {
                    case 0:
                        progressDialog.setMessage("初始化程序...");
                        break;
                    case 5:
                        progressDialog.setMessage("分析姓名...");
                        break;
                    case 10:
                        progressDialog.setMessage("开始设计...");
                        break;
                    case 20:
                        progressDialog.setMessage("签名架构已完成...");
                        break;
                    case 40:
                        progressDialog.setMessage("正在调色...");
                        break;
                    case 60:
                        progressDialog.setMessage("校对色彩...");
                        break;
                    case 80:
                        progressDialog.setMessage("细节优化...");
                        break;
                    case 95:
                        progressDialog.setMessage("设计完成...");
                        break;
                }
            }
        });
    }

    //显示设计错误信息
    private void showDesignError() {
        // The second button finishes this activity and relaunches the app's own package through
        // launchApp.
        createAlertDialog("设计失败！",
                "1.请检查您的输入是否有误？\n" +
                        "\n2.多次出现此提示框，可能是签名设计程序出现了故障，请重启软件试试。" +
                        "\n\n3.重启软件也没解决，请联系客服。",
                "取消",
                null, "重启软件", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                        RandomUtils.launchApp(activity, activity.getPackageName());
                    }
                }).show();
    }


}
