// Stands in for Umeng share's SHARE_MEDIA: the platforms, each with the icon (a drawable name) and the word the
// share board shows for it.
package com.umeng.socialize.bean;

import com.umeng.socialize.shareboard.SnsPlatform;

public enum SHARE_MEDIA {
    WEIXIN("umeng_socialize_wechat", "微信"),
    WEIXIN_CIRCLE("umeng_socialize_wxcircle", "朋友圈"),
    WEIXIN_FAVORITE("umeng_socialize_wechat", "微信收藏"),
    QQ("umeng_socialize_qq", "QQ"),
    QZONE("umeng_socialize_qzone", "QQ空间"),
    MORE("umeng_socialize_more", "更多");

    private final String icon;
    private final String showWord;

    SHARE_MEDIA(String icon, String showWord) {
        this.icon = icon;
        this.showWord = showWord;
    }

    public SnsPlatform toSnsPlatform() {
        SnsPlatform platform = new SnsPlatform();
        platform.mIcon = icon;
        platform.mShowWord = showWord;
        platform.mPlatform = this;
        return platform;
    }
}
