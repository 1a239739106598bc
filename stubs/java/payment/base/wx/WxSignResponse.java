// Stand-in for the pay SDK's reply of the vendor's WeChat sign server: JSON with "code" (0 = signed) and
// the prepay order in "data". The QQ wallet sign server answers the same way (QqSignResponse).
package payment.base.wx;

import org.json.JSONObject;

public class WxSignResponse {

    public int code = -1;
    public JSONObject data;

    public static WxSignResponse parse(String body) {
        return read(new WxSignResponse(), body);
    }

    /** Fills the response from the body; null when the body is not JSON. */
    protected static <T extends WxSignResponse> T read(T response, String body) {
        try {
            JSONObject json = new JSONObject(body);
            response.code = json.optInt("code", -1);
            response.data = json.optJSONObject("data");
            return response;
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isSuccess(WxSignResponse response) {
        return response != null && response.code == 0 && response.data != null;
    }
}
