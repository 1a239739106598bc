// Stand-in for the pay SDK's form builder: turns the JSON params made by PayUtils into a form body.
package payment.base.util;

import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Iterator;

public class ParamUtils {

    public static String toParamString(String param, boolean encode) {
        StringBuilder form = new StringBuilder();
        try {
            JSONObject json = new JSONObject(param);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String value = json.getString(key);
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(key).append('=').append(encode ? URLEncoder.encode(value, "UTF-8") : value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return form.toString();
    }
}
