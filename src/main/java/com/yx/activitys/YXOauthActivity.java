/*
 * Hosts a login screen offering WeChat and QQ sign-in, and finishes with a result Intent carrying
 * the channel, token, user info and outcome. onCreate reads the configs and secret from the
 * launching Intent, builds the views, and registers a receiver for a broadcast action built from
 * the secret. WeChat delivers its authorization code through that broadcast, and a worker thread
 * exchanges it over HTTP for a token and then for user info. QQ login runs through Tencent SDK
 * listeners that fetch the token, then user info, then the union id, each step posted 500 ms later
 * on the main handler. Failures show a toast and report to the static callback; only success,
 * close and back finish the screen.
 */
package com.yx.activitys;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.connect.UnionInfo;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import sdk.qq.auth.QqAuthToken;
import payment.qq.pay.QqPayConfig;
import sdk.qq.auth.QqUnionInfo;
import payment.base.wx.AppConfig;
import sdk.wx.auth.WxAccessToken;
import payment.base.wx.WxPayConfig;
import sdk.wx.auth.WxUserInfo;
import payment.base.util.ActivityUtils;
import payment.sdk.R;
import sdk.login.type.AgreementType;
import sdk.login.type.LoginType;
import sdk.pay.channel.PayChannel;
import sdk.login.model.LoginUserInfo;
import sdk.login.model.OAuth2Token;
import sdk.login.callback.LoginCallback;
import payment.sdk.helper.ToastUtils;

public class YXOauthActivity extends AppCompatActivity {

    /**
     * Static and shared across instances: whoever assigns it receives errors and agreement clicks.
     * onDestroy nulls it, so each launch needs it assigned again.
     */
    public static LoginCallback callback;

    /**
     * Set to this in readIntentExtras and used as the Context for toasts and the UnionInfo
     * request, so it must be assigned before any click handler runs.
     */
    private AppCompatActivity activity;

    private WxPayConfig wxConfig;
    private QqPayConfig qqConfig;

    private TextView appNameView;
    private ImageView appIcon;
    private ImageButton closeButton;
    private ConstraintLayout weixinButton;
    private ConstraintLayout qqButton;
    private CheckBox agreeCheckBox;
    private TextView privacyView;
    private TextView protocolView;

    /**
     * Channel written into the result. It defaults to WeChat, so a close or back before choosing
     * returns wx; each login button overwrites it before starting.
     */
    private PayChannel payType = PayChannel.wx;

    /**
     * Comes from the launching Intent. It names the broadcast action the WeChat receiver listens
     * on and is also sent as the secret in the token exchange.
     */
    private String secret;

    private Tencent tencent;
    private QQLoginListener qqListener;

    private ProgressDialog progressDialog;

    private WXLoginReceiver wxLoginReceiver;

    /**
     * Built with no Looper argument while the activity is constructed on the main thread, so every
     * posted runnable runs on the UI thread.
     */
    Handler handler = new Handler();
    /**
     * Starts true and is toggled by onPause and onResume; the delayed checks in onResume skip
     * their work while the screen is not in the foreground.
     */
    private boolean paused = true;

    public class WXLoginReceiver extends BroadcastReceiver {

        public WXLoginReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Accepts only the action wx_login_ plus secret, the same action registerWxReceiver
            // filters on, and checks for a null action before comparing.
            if (null != action && action.equals("wx_login_" + secret)) {
                String code = intent.getStringExtra("code");
                // Runs on the main thread; handleWxCode moves the blocking network work onto its
                // own thread.
                handleWxCode(code);
            }

        }
    }


    /**
     * Builds the code-exchange URL from the configured app id, the given secret and the
     * URL-encoded code. httpGet blocks, so this must run off the main thread. The caller checks
     * the parsed result for null and for empty fields.
     */
    private WxAccessToken requestWxAccessToken(String secret, String code) {
        String requestUrl = WxPayConfig.accessTokenUrl + "?appid=" + AppConfig.get().appId + "&secret="
                + secret + "&code=" + Uri.encode(code) + "&grant_type=authorization_code";

        String requestResult = ActivityUtils.httpGet(requestUrl);
        return WxAccessToken.parse(requestResult);
    }

    /**
     * Second request of the WeChat flow, using the access token and open id returned by
     * requestWxAccessToken; it also blocks.
     */
    private WxUserInfo requestWxUserInfo(String accessToken, String openId) {
        String requestUrl = WxPayConfig.userInfoUrl + "?access_token=" + accessToken + "&openid=" + openId;
        String requestResult = ActivityUtils.httpGet(requestUrl);
        return WxUserInfo.parse(requestResult);
    }

    private void handleWxCode(final String code) {
        // A null or empty code fails at once with toast -1 and, unlike the later steps, is not
        // reported to callback.
        if (TextUtils.isEmpty(code)) {
            showToast("授权登录失败：-1");
            return;
        }
        // Both HTTP calls block, so they run on a new thread; results reach the UI thread only
        // through showToast or returnLoginResult, which post there.
        new Thread(new Runnable() {
            public void run() {
                // A 500 ms wait before each request adds at least one second before any result.
                ActivityUtils.sleep(500);
                WxAccessToken accessToken = requestWxAccessToken(secret, code);
                // A token missing either the open id or the access token counts the same as a
                // failed request and gives code -2.
                if (accessToken == null || TextUtils.isEmpty(accessToken.getOpenId()) || TextUtils.isEmpty(accessToken.getAccessToken())) {
                    showToast("授权登录失败：-2");
                    reportError("Get wx token failed");
                    return;
                }

                ActivityUtils.sleep(500);
                WxUserInfo userInfo = requestWxUserInfo(accessToken.getAccessToken(), accessToken.getOpenId());
                // Only the open id of the user info is checked; other fields may still be empty.
                if (userInfo == null || TextUtils.isEmpty(userInfo.getOpenId())) {
                    showToast("授权登录失败：-3");
                    reportError("Get wx userInfo failed");
                    return;
                }
                // The token is passed as the OAuth2Token and the user info as the LoginUserInfo,
                // so WxAccessToken and WxUserInfo are subtypes of those.
                returnLoginResult(LoginType.success, accessToken, userInfo);
            }
        }).start();
    }

    /**
     * Runs on the calling thread, which is the worker thread in the WeChat flow and the main
     * thread in the QQ flow.
     */
    private void reportError(String code) {
        if (callback != null) {
            callback.onError(code);
        }
    }

    /**
     * Callable from any thread because it posts to the UI thread. It also hides the progress
     * dialog, so every failure ends the spinner but leaves the screen open for another attempt.
     */
    final void showToast(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                ToastUtils.show(activity, message);
            }
        });
    }

    /**
     * Does nothing if no dialog has been created yet or it is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Shows the host app's own label and icon. If the lookup throws, the views keep their layout
     * defaults and setup still goes on to initViews.
     */
    private void initAppInfo() {
        appIcon = (ImageView) findViewById(R.id.wx_oauth_icon);
        appNameView = (TextView) findViewById(R.id.wx_oauth_appName);
        try {
            PackageManager packageManager = getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            appNameView.setText(packageManager.getApplicationLabel(applicationInfo));
            appIcon.setImageDrawable(packageManager.getApplicationIcon(applicationInfo));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        initViews();
    }

    /**
     * Must run before initViews and registerWxReceiver: the click handlers use activity and the
     * configs, and the receiver's action uses secret.
     */
    private void readIntentExtras() {
        activity = this;
        wxConfig = (WxPayConfig) getIntent().getSerializableExtra("wxConfig");
        secret = getIntent().getStringExtra("secret");
        qqConfig = (QqPayConfig) getIntent().getSerializableExtra("qqConfig");
    }

    private void initViews() {
        // A missing extra reads as 0, which shows both buttons.
        final int loginStyle = getIntent().getIntExtra("loginStyle", 0);
        closeButton = (ImageButton) findViewById(R.id.wx_oauth_close);
        weixinButton = (ConstraintLayout) findViewById(R.id.wx_oauth_weixin_button);
        qqButton = (ConstraintLayout) findViewById(R.id.wx_oauth_qq_button);
        agreeCheckBox = (CheckBox) findViewById(R.id.wx_oauth_agree_checkBox);
        privacyView = (TextView) findViewById(R.id.wx_oauth_privacy);
        protocolView = (TextView) findViewById(R.id.wx_oauth_protocol);

        weixinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both login buttons require the agreement box to be checked; otherwise they only
                // show a prompt toast and start nothing.
                if (agreeCheckBox.isChecked()) {
                    // Set before login starts so the final result carries the channel the user
                    // chose.
                    payType = PayChannel.wx;
                    startWxLogin();
                } else {
                    ToastUtils.show(activity, "请阅读并勾选下方协议");
                }
            }
        });

        qqButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (agreeCheckBox.isChecked()) {
                    payType = PayChannel.qq;
                    startQqLogin();
                } else {
                    ToastUtils.show(activity, "请阅读并勾选下方协议");
                }
            }
        });

        privacyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Agreement links do nothing while callback is null.
                if (callback != null) {
                    callback.onAgreementClick(AgreementType.privacy);
                }
            }
        });

        protocolView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onAgreementClick(AgreementType.protocol);
                }
            }
        });

        // 0 shows both buttons, 1 only WeChat, 2 only QQ. Example: with 1 the first test is false,
        // so WeChat stays, while 1 is neither 0 nor 2, so QQ is hidden; any other value such as 3
        // hides both.
        if (loginStyle != 0 && loginStyle != 1) {
            weixinButton.setVisibility(View.GONE);
        }
        if (loginStyle != 0 && loginStyle != 2) {
            qqButton.setVisibility(View.GONE);
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close finishes with a cancel result, and the token and user info are null.
                returnLoginResult(LoginType.cancel, null, null);
            }
        });
    }

    private void showProgress() {
        // A new dialog is created on each call and replaces the reference. Back presses and
        // outside touches cannot cancel it, so it stays until dismissProgress or the button hides
        // it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("正在授权，请稍等...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setButton(ProgressDialog.BUTTON_POSITIVE, "取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        progressDialog.show();
    }

    /**
     * The callback activity builds its action from AppConfig's appSecret, so the secret extra must
     * equal that value or the code never arrives here.
     */
    private void registerWxReceiver() {
        wxLoginReceiver = new WXLoginReceiver();
        IntentFilter intentFilter = new IntentFilter("wx_login_" + secret);
        // The flag argument exists from API 33. RECEIVER_NOT_EXPORTED lets only broadcasts from
        // this app reach the receiver, which matches the callback activity setting its own
        // package.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(wxLoginReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(wxLoginReceiver, intentFilter);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 11101: request code of the QQ login
        if (requestCode == 11101) {
            // Passes the result to the SDK, which then calls the matching method on qqListener.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * A new Tencent instance and listener are created on every click. qqListener must be assigned
     * before login, because onActivityResult passes that field to the SDK.
     */
    private void startQqLogin() {
        showProgress();
        tencent = Tencent.createInstance(qqConfig.appId, this);
        qqListener = new QQLoginListener();
        tencent.login(this, "get_user_info", qqListener);
    }

    /**
     * Chains the QQ steps: the token from the login response, then user info, then the union id,
     * each started 500 ms later on the main handler. Only the last step finishes the activity, and
     * each failure shows a toast with its own negative code.
     */
    class QQLoginListener implements IUiListener {
        @Override
        public void onComplete(final Object response) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    handleQqToken(response);
                }
            }, 500);
        }

        /**
         * Requests user info with the application context. Cancel and error here only show a
         * toast, while a null response also reports to callback.
         */
        private void fetchQqUserInfo(final QqAuthToken authToken, final QQToken qqToken) {
            UserInfo userInfo = new UserInfo(getApplicationContext(), qqToken);
            userInfo.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    if (response != null) {
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                fetchUnionInfo(response, qqToken, authToken);
                            }
                        }, 500);
                    } else {
                        showToast("授权登录失败：-102");
                        reportError("Get qq userInfo failed");
                    }
                }

                @Override
                public void onCancel() {
                    showToast("登录取消：-2");
                }

                @Override
                public void onError(UiError uiError) {
                    showToast("登录失败：-2");
                }
            });
        }

        /**
         * Combines the user info response and the union id response by their string forms. A
         * result missing the union id, nickname or open id fails with -103.
         */
        final void fetchUnionInfo(final Object userInfo, QQToken qqToken, final QqAuthToken authToken) {
            UnionInfo unionInfo = new UnionInfo(activity, qqToken);
            unionInfo.getUnionId(new IUiListener() {
                @Override
                public void onComplete(final Object response) {
                    LoginUserInfo loginUserInfo = QqUnionInfo.parse(userInfo.toString(), response.toString());
                    if (loginUserInfo == null || TextUtils.isEmpty(loginUserInfo.getUnionId()) || TextUtils.isEmpty(loginUserInfo.getNickname()) || TextUtils.isEmpty(loginUserInfo.getOpenId())) {
                        showToast("授权登录失败：-103");
                        reportError("Get qq unionInfo failed");
                        return;
                    }
                    // Success returns the QQ token as the OAuth2Token together with the merged
                    // LoginUserInfo.
                    returnLoginResult(LoginType.success, authToken, loginUserInfo);
                }

                @Override
                public void onCancel() {
                    showToast("登录取消：-3");
                }

                @Override
                public void onError(UiError uiError) {
                    showToast("登录失败：-3");
                }
            });
        }

        /**
         * Parses the login response, which must contain both an open id and an access token. They
         * are stored on the shared Tencent instance so that getQQToken carries them into the
         * following requests.
         */
        private void handleQqToken(Object response) {
            final QqAuthToken authToken = QqAuthToken.parse(response.toString());
            if (authToken == null || TextUtils.isEmpty(authToken.getOpenId()) || TextUtils.isEmpty(authToken.getAccessToken())) {
                showToast("授权登录失败：-101");
                reportError("Get qq token failed");
                return;
            }

            tencent.setOpenId(authToken.getOpenId());
            // The expiry is converted to text because this setter takes both values as strings.
            tencent.setAccessToken(authToken.getAccessToken(), String.valueOf(authToken.getExpiresIn()));

            final QQToken qqToken = tencent.getQQToken();

            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchQqUserInfo(authToken, qqToken);
                }
            }, 500);
        }

        @Override
        public void onCancel() {
            showToast("登录取消：-1");
            // Login cancel and error are reported to callback; an error reports the SDK's message
            // text.
            reportError("Click qq cancel");
        }

        @Override
        public void onError(UiError uiError) {
            showToast("登录失败：-1");
            reportError(uiError.errorMessage);
        }
    }

    /**
     * Sends the auth request to the WeChat app. The answer comes back later as a broadcast to
     * WXLoginReceiver through YXPayCallbackActivity, not as a return value.
     */
    private void startWxLogin() {
        showProgress();
        IWXAPI wxApi = WXAPIFactory.createWXAPI(this, wxConfig.appId);
        final SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        // The state is set to the same text as the scope.
        req.state = "snsapi_userinfo";
        wxApi.sendReq(req);
    }

    public void setLightStatusBar() {
        // Dark status bar icons are available from API 23; on older devices nothing changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }

    @Override
    public void onBackPressed() {
        // On the main thread runOnUiThread runs at once, so the cancel result is set before the
        // default back handling finishes the activity.
        returnLoginResult(LoginType.cancel, null, null);
        super.onBackPressed();
    }

    /**
     * Posts to the UI thread because the WeChat path calls it from a worker thread. The result
     * code is always RESULT_OK, and the outcome is carried by the loginType extra.
     */
    private void returnLoginResult(final LoginType loginType, final OAuth2Token oauth2Token, final LoginUserInfo userInfo) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("payType", payType);
                // Null on cancel; a token and user info are present only on success.
                bundle.putSerializable("oauth2Token", oauth2Token);
                bundle.putSerializable("userInfo", userInfo);
                bundle.putSerializable("loginType", loginType);
                intent.putExtras(bundle);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout comes before the view lookups, and the extras come before the
        // views and the receiver that use them.
        super.onCreate(savedInstanceState);
        setLightStatusBar();
        setContentView(R.layout.activity_wx_oauth);
        readIntentExtras();
        initAppInfo();
        registerWxReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate and clears the static callback, so the
        // callback is not held after the screen closes.
        if (wxLoginReceiver != null) {
            unregisterReceiver(wxLoginReceiver);
        }
        callback = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        // If the progress dialog is still showing after returning to this screen, the authorization is treated as failed
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Two 1.5 s checks add up to about 3 s after resuming. Example: if the user
                // returns from WeChat with no broadcast and the dialog is still up at 1.5 s and at
                // 3 s, it is dismissed and WX oauth failed is reported. Leaving the foreground in
                // between stops the check.
                if (paused) {
                    return;
                }
                // The dialog shows only during a login attempt, so an ordinary resume skips the
                // second check. The check does not look at payType, so it covers QQ login as well.
                if (progressDialog != null && progressDialog.isShowing()) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (paused) {
                                return;
                            }
                            if (progressDialog != null && progressDialog.isShowing()) {
                                dismissProgress();
                                reportError("WX oauth failed");
                            }
                        }
                    }, 1500);
                }
            }
        }, 1500);
    }
}
