// Stand-in for the pay SDK's counter store: each call hands out the stored number and keeps the next.
package payment.base.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SerialUtils {

    public static synchronized int getInt(Context context, String key, int def) {
        SharedPreferences prefs = context.getSharedPreferences("pay_serial", Context.MODE_PRIVATE);
        int value = prefs.getInt(key, def);
        prefs.edit().putInt(key, value + 1).apply();
        return value;
    }
}
