/*
 * Maps each share target to the Umeng SHARE_MEDIA constant of the same name, so every name here
 * must also exist there.
 */
package com.aldenex.share;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * The platforms callers share to, without naming the Umeng types.
 */

public enum PlatformType {
    WEIXIN, WEIXIN_CIRCLE, QQ;

    public static SHARE_MEDIA convertToEnum(PlatformType platformType) {
        return SHARE_MEDIA.valueOf(platformType.name());
    }
}
