// Stand-in for the pay SDK's toasts (payment.sdk.helper, sdk.login.util and sdk.pay.common ToastUtils made
// one class).
package payment.sdk.helper;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

    public static void show(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
