/*
 * Runs PayHelper.startPay under Robolectric and checks what it reports through PayCallback. It
 * also checks the order it logs under the IAppPay tag: the transdata JSON and its RSA signature
 * are parsed back and checked against the key the test generated.
 */
package com.aldenex.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Base64;

import com.iapppay.sdk.main.IAppPay;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PayHelperTest {
    private AppCompatActivity activity;
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each report as "isSuccess price", so the list prints as "[false 6.0]" after an
     * unpaid order.
     */
    private final PayHelper.PayCallback callback = new PayHelper.PayCallback() {
        @Override
        public void onPayFinished(boolean isSuccess, float price) {
            answers.add(isSuccess + " " + price);
        }
    };

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    @Test
    public void startPayBuildsTheSignedOrderAndReportsUnpaid() throws Exception {
        KeyPair keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        // The private key's standard PKCS#8 encoding, in Base64 without line breaks, is what
        // startPay receives.
        String privateKey = Base64.encodeToString(keys.getPrivate().getEncoded(), Base64.NO_WRAP);

        // Android 10+ keeps the IMEI from apps: the order names the user by ANDROID_ID
        shadowOf(activity.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");

        PayHelper.startPay(activity, "3001", privateKey, 6.0f, 2, "VIP会员", callback);

        assertEquals("[false 6.0]", answers.toString());
        // The "?" prefix lets Uri read the logged key=value&... text as a query string.
        Uri order = Uri.parse("?" + ShadowLog.getLogsForTag("IAppPay").get(0).msg);
        JSONObject transdata = new JSONObject(order.getQueryParameter("transdata"));
        assertEquals("3001", transdata.getString("appid"));
        assertEquals(2, transdata.getInt("waresid"));
        assertEquals(6.0, transdata.getDouble("price"), 0);
        assertEquals("VIP会员", transdata.getString("waresname"));
        assertEquals("demovendor", transdata.getString("cpprivateinfo"));
        assertEquals("a1b2c3d4", transdata.getString("appuserid"));
        // The order id must be a positive number, not just any text.
        assertTrue(Long.parseLong(transdata.getString("cporderid")) > 0);
        Signature signature = Signature.getInstance("MD5withRSA");
        signature.initVerify(keys.getPublic());
        // Verifies the exact UTF-8 bytes of transdata with the matching public key, so it passes
        // only if startPay signed that text with MD5withRSA and the given private key.
        signature.update(order.getQueryParameter("transdata").getBytes("UTF-8"));
        assertTrue(signature.verify(Base64.decode(order.getQueryParameter("sign"), Base64.DEFAULT)));
    }

    @Test
    public void paidAnswerReportsSuccess() {
        // Makes the next startPay answer as paid, and a null private key does not stop that
        // report.
        IAppPay.answerPaidNext(1);
        PayHelper.startPay(activity, "3001", null, 12.0f, 1, "全部模版", callback);
        assertEquals("[true 12.0]", answers.toString());
    }
}
