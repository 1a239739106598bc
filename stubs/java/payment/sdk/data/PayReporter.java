// Stand-in for the pay SDK's pay record (sdk.pay.record.PayReporter, the record the pay screen logs, and
// payment.sdk.data.PayReporter made one class). report() keeps the record locally through PayLogger; the
// vendor's report server is not here, so nothing is uploaded.
package payment.sdk.data;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import sdk.pay.channel.PayChannel;

public class PayReporter {

    public String title;
    public float amount;
    public String orderNo;
    public String orderTime;
    public boolean success;
    public String payType;
    transient Context context;

    public static void report(Context context, String productName, int code, String message, float amount,
                              String outTradeNo, boolean isReport, PayChannel payType) {
        PayLogger.save(create(context, outTradeNo, code == 0, amount, productName, payType.name()));
    }

    static PayReporter create(Context context, String orderNo, boolean success, float amount, String title, String payType) {
        PayReporter record = new PayReporter();
        record.context = context.getApplicationContext();
        record.orderNo = orderNo;
        record.success = success;
        record.amount = amount;
        record.title = title;
        record.payType = payType;
        record.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
        return record;
    }

    JSONObject toJson() throws JSONException {
        return new JSONObject().put("title", title).put("amount", (double) amount).put("orderNo", orderNo)
                .put("orderTime", orderTime).put("success", success).put("payType", payType);
    }

    static PayReporter fromJson(JSONObject json) {
        PayReporter record = new PayReporter();
        record.title = json.optString("title");
        record.amount = (float) json.optDouble("amount");
        record.orderNo = json.optString("orderNo");
        record.orderTime = json.optString("orderTime");
        record.success = json.optBoolean("success");
        record.payType = json.optString("payType");
        return record;
    }

    public String toDebugString() {
        try {
            return toJson().toString(2);
        } catch (JSONException e) {
            return String.valueOf(e);
        }
    }
}
