// Stand-in for the sign-in SDK's QQ token, read from the QQ login JSON; null for anything else.
package sdk.qq.auth;

import org.json.JSONObject;

import sdk.login.model.OAuth2Token;

public class QqAuthToken extends OAuth2Token {

    private long expiresIn;

    public long getExpiresIn() {
        return expiresIn;
    }

    public static QqAuthToken parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            QqAuthToken token = new QqAuthToken();
            token.openId = object.optString("openid");
            token.accessToken = object.optString("access_token");
            token.expiresIn = object.optLong("expires_in");
            return token;
        } catch (Exception e) {
            return null;
        }
    }
}
