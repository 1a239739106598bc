// Stands in for iAppPay's IAppPayOrderUtils: builds the order ("transdata") the cashier takes, a JSON order
// signed with the merchant's RSA private key (PKCS#8, Base64); a key that can't be used leaves the sign empty.
package com.iapppay.sdk.main;

import android.util.Base64;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class IAppPayOrderUtils {
    private String appid;
    private int waresid;
    private String cporderid;
    private String appuserid;
    private float price;
    private String waresname;
    private String cpprivateinfo;

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public void setWaresid(int waresid) {
        this.waresid = waresid;
    }

    public void setCporderid(String cporderid) {
        this.cporderid = cporderid;
    }

    public void setAppuserid(String appuserid) {
        this.appuserid = appuserid;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public void setWaresname(String waresname) {
        this.waresname = waresname;
    }

    public void setCpprivateinfo(String cpprivateinfo) {
        this.cpprivateinfo = cpprivateinfo;
    }

    public String getTransdata(String privateKey) {
        try {
            String order = new JSONObject().put("appid", appid).put("waresid", waresid).put("cporderid", cporderid)
                    .put("price", price).put("currency", "RMB").put("appuserid", appuserid)
                    .put("waresname", waresname).put("cpprivateinfo", cpprivateinfo).toString();
            return "transdata=" + URLEncoder.encode(order, "UTF-8") + "&sign="
                    + URLEncoder.encode(sign(order, privateKey), "UTF-8") + "&signtype=RSA";
        } catch (JSONException | UnsupportedEncodingException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String sign(String order, String privateKey) {
        if (privateKey == null) {
            return "";
        }
        try {
            byte[] key = Base64.decode(privateKey, Base64.DEFAULT);
            Signature signature = Signature.getInstance("MD5withRSA");
            signature.initSign(KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key)));
            signature.update(order.getBytes("UTF-8"));
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException | IllegalArgumentException | UnsupportedEncodingException e) {
            return "";
        }
    }
}
