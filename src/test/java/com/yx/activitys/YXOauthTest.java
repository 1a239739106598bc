package com.yx.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import payment.base.wx.WxPayConfig;
import payment.qq.pay.QqPayConfig;
import payment.sdk.R;
import sdk.login.callback.LoginCallback;
import sdk.login.type.AgreementType;
import sdk.login.type.LoginType;
import sdk.pay.channel.PayChannel;

@RunWith(RobolectricTestRunner.class)
public class YXOauthTest {

    private final List<String> errors = new ArrayList<>();

    /** Started as a sign-in caller starts it: callback set, configs from their create methods. */
    private YXOauthActivity start() {
        YXOauthActivity.callback = new LoginCallback() {
            @Override
            public void onError(String reason) {
                errors.add(reason);
            }

            @Override
            public void onAgreementClick(AgreementType type) {
            }
        };
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), YXOauthActivity.class);
        intent.putExtra("wxConfig", WxPayConfig.create(RuntimeEnvironment.getApplication(), "登录", 0f));
        intent.putExtra("qqConfig", QqPayConfig.create(RuntimeEnvironment.getApplication(), "登录", 0f));
        intent.putExtra("secret", "wx-secret");
        intent.putExtra("loginStyle", 0);
        return Robolectric.buildActivity(YXOauthActivity.class, intent).setup().get();
    }

    private static void assertCancelResult(YXOauthActivity activity, PayChannel channel) {
        activity.findViewById(R.id.wx_oauth_close).performClick();
        YXPreviewPayTest.idle(0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(LoginType.cancel, result.getSerializableExtra("loginType"));
        assertEquals(channel, result.getSerializableExtra("payType"));
        assertNull(result.getSerializableExtra("oauth2Token"));
    }

    @Test
    public void agreementMustBeTicked() {
        YXOauthActivity activity = start();
        activity.findViewById(R.id.wx_oauth_weixin_button).performClick();
        assertEquals("请阅读并勾选下方协议", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.wx_oauth_qq_button).performClick();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void qqSignInCancelledThenCloseReturnsCancel() {
        YXOauthActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.wx_oauth_agree_checkBox)).setChecked(true);
        activity.findViewById(R.id.wx_oauth_qq_button).performClick();
        YXPreviewPayTest.idle(100);
        assertEquals("登录取消：-1", ShadowToast.getTextOfLatestToast());
        assertEquals("[Click qq cancel]", errors.toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertCancelResult(activity, PayChannel.qq);
    }

    @Test
    public void weChatSignInWithoutWeChatFailsThenCloseReturnsCancel() {
        YXOauthActivity activity = start();
        ((CheckBox) activity.findViewById(R.id.wx_oauth_agree_checkBox)).setChecked(true);
        activity.findViewById(R.id.wx_oauth_weixin_button).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        YXPreviewPayTest.idle(3500);
        assertFalse(progress.isShowing());
        assertEquals("[WX oauth failed]", errors.toString());
        assertCancelResult(activity, PayChannel.wx);
    }
}
