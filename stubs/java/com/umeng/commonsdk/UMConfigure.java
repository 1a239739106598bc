// Stands in for Umeng's common SDK (com.umeng.commonsdk.UMConfigure): no analytics service is here, so
// init only accepts the call.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
