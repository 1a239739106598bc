// Stands in for Umeng share's ShareAction. No share SDK or platform client is here, so share() writes what it
// would share to the log (tag "ShareAction") and answers that the app is not installed
// (UMShareListener.onError). Only a test's own call to answerSharedNext makes shares report success.
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private static int sharedAnswers;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private BaseMediaObject media;

    /**
     * The activity is dropped here, unlike Umeng's ShareAction, which keeps it to open the
     * platform's share screen.
     */
    public ShareAction(Activity activity) {
    }

    /** For tests only: the next {@code count} shares report success. */
    public static void answerSharedNext(int count) {
        sharedAnswers = count;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        media = web;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        media = image;
        return this;
    }

    public void share() {
        Log.i("ShareAction", platform + " " + media);
        boolean shared = sharedAnswers > 0;
        if (shared) {
            sharedAnswers--;
        }
        if (listener == null) {
            return;
        }
        listener.onStart(platform);
        if (shared) {
            listener.onResult(platform);
        } else {
            listener.onError(platform, new IllegalStateException("没有安装应用"));
        }
    }
}
