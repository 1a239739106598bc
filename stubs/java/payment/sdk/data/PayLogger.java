// Stand-in for the pay SDK's local pay log: records kept as JSON in the app's settings, one per order
// number, newest first. These are the records the record screen lists.
package payment.sdk.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class PayLogger {

    private static final String PREFS = "pay_records";

    /** status 1: the order finished (paid, found or redeemed); 0: created. */
    public static PayReporter createEntry(Context context, String outTradeNo, int status, float amount,
                                          String productName, String channelName) {
        return PayReporter.create(context, outTradeNo, status == 1, amount, productName, channelName);
    }

    public static synchronized void save(PayReporter entry) {
        List<PayReporter> records = load(entry.context);
        for (int i = 0; i < records.size(); i++) {
            if (records.get(i).orderNo.equals(entry.orderNo)) {
                entry.orderTime = records.get(i).orderTime;
                records.remove(i);
                break;
            }
        }
        records.add(0, entry);
        try {
            JSONArray array = new JSONArray();
            for (PayReporter record : records) {
                array.put(record.toJson());
            }
            prefs(entry.context).edit().putString("records", array.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static synchronized List<PayReporter> load(Context context) {
        List<PayReporter> records = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(prefs(context).getString("records", "[]"));
            for (int i = 0; i < array.length(); i++) {
                records.add(PayReporter.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return records;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
