/*
 * Checks the toast from ShareHelper.shareImageWithPlatform when the target app is absent. It also
 * checks that CommonUtils.shareText hands a picture file to other apps through a readable content
 * URI.
 */
package com.aldenex.share;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ShareToPlatformTest {

    @Test
    public void sharingAPictureToAMissingAppToastsWhichAppIsMissing() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.WEIXIN);
        // No package is installed in this test, so each platform fails with its app's name.
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.QQ);
        assertEquals("分享失败，没安装【QQ】", ShadowToast.getTextOfLatestToast());

        ShareHelper.shareImageWithPlatform(activity, picture, PlatformType.WEIXIN_CIRCLE);
        // WEIXIN_CIRCLE needs the WeChat app, so its toast names 微信 too.
        assertEquals("分享失败，没安装【微信】", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sharingAPictureFileHandsItOnAsContentTheOtherAppCanRead() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File picture = new File(activity.getFilesDir(), "share.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write("PNG".getBytes());
        }

        // What the platform turns on for an app targeting API 24 or newer (the manifest targets 34).
        StrictMode.enableDeathOnFileUriExposure();
        try {
            CommonUtils.shareText(activity, "分享给好友", "标题", "正文", picture.getPath());
        } finally {
            StrictMode.disableDeathOnFileUriExposure();
        }
        // The started activity is a chooser; the send intent and its stream sit inside it.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = activity.getContentResolver().openInputStream(stream)) {
            // Reading the first written byte through the resolver shows the URI leads to the
            // file's contents.
            assertEquals('P', in.read());
        }
    }
}
