// Stand-in for the sign-in SDK's token: open id and access token (WeChat and QQ tokens extend it).
package sdk.login.model;

import java.io.Serializable;

public class OAuth2Token implements Serializable {

    protected String openId;
    protected String accessToken;

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
