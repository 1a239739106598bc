/*
 * Provides the fixed list of six member benefits, each pairing a label with a drawable, in display
 * order.
 */
package com.aldenex.smartps.javabeans;

import com.aldenex.smartps.R;

import java.util.ArrayList;
import java.util.List;

public class IconItem {
    public String title;
    public int resId;

    public IconItem() {
    }

    public IconItem(String title, int resId) {
        this.title = title;
        this.resId = resId;
    }

    public static List<IconItem> getIconItem() {
        List<IconItem> iconItems = new ArrayList<>();
        int[] ids = new int[]{
            R.drawable.vip_icon, R.drawable.remove_ad_icon,
            R.drawable.fast_make_icon, R.drawable.one_to_one_icon,
            R.drawable.priority_icon, R.drawable.suggest_icon};
        String[] names = new String[]{"VIP专属模版", "去广告无水印", "高速制作通道",
            "私人专属客服", "免费更新素材", "模版修改建议"};
        // ids and names are parallel arrays matched by index; the loop length comes from ids.
        for (int i = 0; i < ids.length; i++) {
            iconItems.add(new IconItem(names[i], ids[i]));
        }
        return iconItems;
    }
}
