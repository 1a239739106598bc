// Stand-in for the sign-in SDK's QQ user: the nickname from get_user_info and the ids from the union-id
// reply; null when either is not JSON.
package sdk.qq.auth;

import org.json.JSONObject;

import sdk.login.model.LoginUserInfo;

public class QqUnionInfo extends LoginUserInfo {

    public static LoginUserInfo parse(String userInfoJson, String unionJson) {
        try {
            JSONObject user = new JSONObject(userInfoJson);
            JSONObject union = new JSONObject(unionJson);
            QqUnionInfo info = new QqUnionInfo();
            info.nickname = user.optString("nickname");
            info.unionId = union.optString("unionid");
            info.openId = union.optString("openid");
            return info;
        } catch (Exception e) {
            return null;
        }
    }
}
