// Stand-in for the pay SDK's pay restriction: a flag stored in the app's settings
// (PaySupportHelper.removeRestriction lifts it).
package payment.sdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class PayRestrictionUtils {

    public static final String PREFS = "pay_restriction";
    public static final String KEY_RESTRICTED = "restricted";

    public static boolean isRestricted(Activity activity) {
        return prefs(activity).getBoolean(KEY_RESTRICTED, false);
    }

    public static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
