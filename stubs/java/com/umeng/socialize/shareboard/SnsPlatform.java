// Stands in for Umeng share's SnsPlatform: one entry of a share board.
package com.umeng.socialize.shareboard;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class SnsPlatform {
    public String mIcon;
    public String mShowWord;
    public SHARE_MEDIA mPlatform;
}
