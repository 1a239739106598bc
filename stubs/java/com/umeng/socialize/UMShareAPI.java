// Stands in for Umeng share's UMShareAPI: the one instance that get(Context) hands out.
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {
    private static UMShareAPI instance;

    /**
     * The context is ignored here, unlike Umeng's UMShareAPI, which builds its one instance from
     * it.
     */
    public static UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
