// Stand-in for the pay SDK's activity-result callback.
package sdk.pay.callback;

import android.content.Intent;

public interface ResultCallback {
    void onResult(int resultCode, Intent data);
}
