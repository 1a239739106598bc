package com.aldenex.share;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformTest {

    @Test
    public void sharingAPictureToAMissingAppToastsWhichAppIsMissing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.WEIXIN);
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.QQ);
        assertEquals("分享失败，没安装【QQ】", ShadowToast.getTextOfLatestToast());

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.WEIXIN_CIRCLE);
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());
    }
}
