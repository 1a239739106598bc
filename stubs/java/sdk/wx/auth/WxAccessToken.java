// Stand-in for the sign-in SDK's WeChat token, read from WeChat's token JSON; null for anything else.
package sdk.wx.auth;

import org.json.JSONObject;

import sdk.login.model.OAuth2Token;

public class WxAccessToken extends OAuth2Token {

    public static WxAccessToken parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WxAccessToken token = new WxAccessToken();
            token.openId = object.optString("openid");
            token.accessToken = object.optString("access_token");
            return token;
        } catch (Exception e) {
            return null;
        }
    }
}
