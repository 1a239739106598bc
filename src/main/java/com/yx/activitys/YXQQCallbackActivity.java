/*
 * Receives QQ wallet payment callbacks through the open pay SDK and broadcasts the result inside
 * this app. The broadcast uses the QQ app id as its action, with code and message extras. The
 * launching Intent and any new Intent are passed to handleIntent, and onOpenResponse broadcasts
 * and finishes. If no response arrives, onResume finishes after one second.
 */
package com.yx.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.IOpenApiListener;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.base.BaseResponse;

import payment.qq.pay.QqAppConfig;

public class YXQQCallbackActivity extends Activity implements IOpenApiListener {

    private String appId;
    private IOpenApi openApi;

    private Handler handler = new Handler();
    private boolean finished;

    private void initQqApi() {
        appId = QqAppConfig.get().appId;
        // The SDK instance is looked up by appKey while the broadcasts use appId; both come from
        // QqAppConfig.
        openApi = OpenApiFactory.getInstance(this, QqAppConfig.get().appKey);
        openApi.handleIntent(getIntent(), this);
    }

    private void sendResultBroadcast(int code, String message) {
        Intent intent = new Intent();
        intent.putExtra("code", code);
        intent.putExtra("message", message);
        intent.setAction(appId);
        // Limited to this package, so only receivers inside this app get the result.
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initQqApi();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        openApi.handleIntent(intent, this);
    }

    @Override
    public void onOpenResponse(BaseResponse baseResponse) {
        // Success passes retCode through, while a failed or null response becomes -2, whatever
        // retCode it had. The message is retMsg, or null when there is no response.
        int code = baseResponse != null && baseResponse.isSuccess() ? baseResponse.retCode : -2;
        sendResultBroadcast(code, baseResponse != null ? baseResponse.retMsg : null);
        finished = true;
        finish();
    }

    private final Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            // Guarded by finished, so it does nothing once onOpenResponse has finished the
            // activity.
            if (!finished) {
                finish();
            }
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (!finished) {
            handler.postDelayed(finishRunnable, 1000);
        }
    }

}
