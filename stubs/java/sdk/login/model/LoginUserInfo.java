// Stand-in for the sign-in SDK's user: union id, nickname, open id.
package sdk.login.model;

import java.io.Serializable;

public class LoginUserInfo implements Serializable {

    protected String unionId;
    protected String nickname;
    protected String openId;

    public String getUnionId() {
        return unionId;
    }

    public String getNickname() {
        return nickname;
    }

    public String getOpenId() {
        return openId;
    }
}
