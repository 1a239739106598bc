/*
 * Receives WeChat SDK callbacks and relays them as broadcasts limited to this app's package.
 * Payment results go out with the app id as the action, and login responses with the wx_login_
 * action the login screen listens on. The SDK handles the launching Intent in onCreate and any new
 * Intent in onNewIntent, and onResp finishes the activity. If no response arrives, onResume
 * schedules finish after one second.
 */
package com.yx.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import payment.base.wx.AppConfig;

public class YXPayCallbackActivity extends Activity implements IWXAPIEventHandler {

    private String appId;
    private IWXAPI wxApi;

    private Handler handler = new Handler();
    private boolean finished;

    private void initWxApi() {
        appId = AppConfig.get().appId;
        wxApi = WXAPIFactory.createWXAPI(this, appId);
        wxApi.registerApp(appId);
        wxApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWxApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        wxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp != null && resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            Intent intent = new Intent();
            intent.putExtra("code", resp.errCode);
            intent.putExtra("message", resp.errStr);
            // Payment listeners filter on the app id as the action; code and message carry the
            // SDK's errCode and errStr.
            intent.setAction(appId);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        } else if (resp instanceof SendAuth.Resp) {
            // 微信登录的授权码交给登录界面
            Intent intent = new Intent("wx_login_" + AppConfig.get().appSecret);
            // The action must match YXOauthActivity's filter, so appSecret has to equal the secret
            // extra given to the login screen.
            intent.putExtra("code", ((SendAuth.Resp) resp).code);
            intent.setPackage(getPackageName());
            sendBroadcast(intent);
        }
        // Setting finished stops finishRunnable from finishing again.
        finished = true;
        finish();
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Closes the screen one second after resuming if no response has come by then.
        if (!finished) {
            handler.postDelayed(finishRunnable, 1000);
        }
    }

}
