// Stands in for Umeng analytics (com.umeng.analytics.MobclickAgent): no analytics service is here, so each
// event is written to the log (tag "MobclickAgent") instead of being sent.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public enum EScenarioType { E_UM_NORMAL }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onEvent(Context context, String eventId, String label) {
        Log.i("MobclickAgent", eventId + " " + label);
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
