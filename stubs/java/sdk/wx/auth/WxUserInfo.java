// Stand-in for the sign-in SDK's WeChat user, read from WeChat's user-info JSON; null for anything else.
package sdk.wx.auth;

import org.json.JSONObject;

import sdk.login.model.LoginUserInfo;

public class WxUserInfo extends LoginUserInfo {

    public static WxUserInfo parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            WxUserInfo info = new WxUserInfo();
            info.openId = object.optString("openid");
            info.unionId = object.optString("unionid");
            info.nickname = object.optString("nickname");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
