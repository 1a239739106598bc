/*
 * Shares images and web pages through the Umeng social SDK. initPlatforms registers the app keys
 * of each platform that has them. shareImage and shareWeb wrap the content in a UMImage or UMWeb
 * and open ShareBoardDialog, while shareImageWithPlatform sends straight to one platform. Every
 * share reports back through ShareResultListener, which shows a toast and, on success, runs the
 * caller's optional ShareCallback.
 */
package com.aldenex.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Toast;

import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import com.aldenex.smartps.R;

public class ShareHelper {

    public interface ShareCallback {
        void onShared();
    }

    /**
     * Only onResult and onError act; start and cancel are ignored, so a cancelled share never
     * reaches the callback.
     */
    public static class ShareResultListener implements UMShareListener {
        private Activity activity;
        private ShareCallback callback;

        public ShareResultListener(Activity activity, ShareCallback callback) {
            this.activity = activity;
            this.callback = callback;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(activity,"分享成功", Toast.LENGTH_LONG).show();
            // callback may be null, as on the shareImage and shareMedia paths; the toast shows
            // either way.
            if (callback != null) callback.onShared();
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            String name = "微信";
            // Picks the app name for the failure toast: Weixin variants and any platform not
            // matched keep the first name, QQ and QZONE get "QQ", and MORE gets its own name.
            if (share_media == SHARE_MEDIA.WEIXIN || share_media == SHARE_MEDIA.WEIXIN_CIRCLE || share_media == SHARE_MEDIA.WEIXIN_FAVORITE) {
                name = "微信";
            } else if (share_media == SHARE_MEDIA.QQ || share_media == SHARE_MEDIA.QZONE) {
                name = "QQ";
            } else if (share_media == SHARE_MEDIA.MORE) {
                name = "新浪微博";
            }
            Toast.makeText(activity, "分享失败，没安装【" + name + "】", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    }

    public static void shareImage(Activity activity, Bitmap bitmap) {
        UMImage umImage = new UMImage(activity, bitmap);
        // SCALE compression is set before the image is handed on, on both image paths.
        umImage.compressStyle = UMImage.CompressStyle.SCALE;

        showShareBoard(activity, umImage, null);
    }

    public static void shareImageWithPlatform(Activity activity, Bitmap bitmap, PlatformType platformType) {
        UMImage umImage = new UMImage(activity, bitmap);
        umImage.compressStyle = UMImage.CompressStyle.SCALE;

        // Skips the board, so no installed-app check is made for this platform.
        shareMedia(activity, umImage, platformType);
    }

    private static void shareMedia(Activity activity, final BaseMediaObject object, PlatformType platformType) {
        SHARE_MEDIA share_media = PlatformType.convertToEnum(platformType);

        ShareAction shareAction = new ShareAction(activity).setPlatform(share_media)
                .setCallback(new ShareResultListener(activity, null));
        // Only UMWeb and UMImage are attached; any other BaseMediaObject type goes out with no
        // media.
        if (object instanceof UMWeb) {
            UMWeb umWeb = (UMWeb) object;
            shareAction.withMedia(umWeb);
        } else if (object instanceof UMImage) {
            UMImage umImage = (UMImage) object;
            shareAction.withMedia(umImage);
        }

        shareAction.share();
    }

    private static void showShareBoard(final Activity activity, final BaseMediaObject object, final ShareCallback callback) {
        ShareBoardDialog dialog = new ShareBoardDialog(activity);
        dialog.openBoard(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.MORE);
        dialog.setShareBoardlistener(new ShareBoardlistener() {
            @Override
            public void onclick(SnsPlatform platform, SHARE_MEDIA share_media) {
                // The board reports (null, null) when dismissed without a pick, and nothing is
                // shared then.
                if (platform == null || share_media == null) {
                    return;
                }

                if (share_media == SHARE_MEDIA.MORE) {
                    // MORE uses the system chooser with plain text joined without separators:
                    // title "T", description "D" and URL "u" give "TDu".
                    String shareContent = object.getTitle() + object.getDescription() + object.toUrl();
                    CommonUtils.shareText(activity, "分享给好友", object.getTitle(), shareContent, null);
                    return;
                }

                ShareAction shareAction = new ShareAction(activity).setPlatform(share_media)
                        .setCallback(new ShareResultListener(activity, callback));
                if (object instanceof UMWeb) {
                    UMWeb umWeb = (UMWeb) object;
                    shareAction.withMedia(umWeb);
                } else if (object instanceof UMImage) {
                    UMImage umImage = (UMImage) object;
                    shareAction.withMedia(umImage);
                }

                shareAction.share();
            }
        });

        dialog.display();
    }

    public static void shareWeb(final Activity activity, String pageUrl, final ShareCallback callback) {
        // The thumbnail comes from the app's share_icon_all drawable; the title and description
        // are fixed texts.
        UMImage umImage = new UMImage(activity, R.drawable.share_icon_all);
        UMWeb umWeb = new UMWeb(pageUrl);
        umWeb.setTitle( "AI人工智能帮您设计创意图片");
        umWeb.setThumb(umImage);
        umWeb.setDescription( "不会P图也能设计出漂亮的图片，海报图片，婚纱照，等等。");

        showShareBoard(activity, umWeb, callback);
    }

    public static void initPlatforms(Context context, String weixinAppID, String weixinAppKey, String qqAppID, String qqAppKey, String weiboAppKey, String weiboAppSecret, String weiboCallback) {
        // Each platform is configured only when all of its values are non-null and non-empty;
        // platforms without values are skipped without any error.
        if (weixinAppID != null && weixinAppKey != null && weixinAppID.length() > 0 && weixinAppKey.length() > 0) {
            PlatformConfig.setWeixin(weixinAppID, weixinAppKey);
        }

        if (qqAppID != null && qqAppKey != null && qqAppID.length() > 0 && qqAppKey.length() > 0) {
            PlatformConfig.setQQZone(qqAppID, qqAppKey);
        }

        if (weiboAppKey != null && weiboAppSecret != null && weiboCallback != null && weiboAppKey.length() > 0 && weiboAppSecret.length() > 0 && weiboCallback.length() > 0) {
            PlatformConfig.setSinaWeibo(weiboAppKey, weiboAppSecret, weiboCallback);
        }

        // Called last, after the PlatformConfig values are set.
        UMShareAPI.get(context);
    }
}
